/*
 * Renders every cell of a two-column table as an opaque label whose text and tooltip are the cell
 * value's string form. Unselected odd rows get a light gray background, so the rows alternate in
 * colour.
 */
package com.id.shared.gui.misc;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer für SystemInfoPanel table
 */
class SysInfoTableRenderer extends JLabel implements TableCellRenderer {
  private Color col = Color.lightGray;

  public SysInfoTableRenderer() {
  }

  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column) {
    setText(value.toString());
    setFont(table.getFont());
    setToolTipText(value.toString());
    setOpaque(true);

    if (isSelected) {
      setForeground(table.getSelectionForeground());
      setBackground(table.getSelectionBackground());
    }
    else {
      // For example, rows 1 and 3 use col, while rows 0 and 2 keep the table's own background.
      setBackground(row%2!=0 ? col : table.getBackground());
      setForeground(table.getForeground());
    }

    return this;
  }
}
