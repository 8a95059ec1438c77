/*
 * Lays out a horizontal row of status cells, text labels and progress bars, in one GridBagLayout
 * panel, where the cell named MAIN stretches to take the spare width. Cells are kept in a list
 * that is replaced under a lock whenever one is added, rather than changed in place. Each addition
 * then schedules refreshPanel on the event thread, which re-adds every component in list order.
 * Callers address cells by name to set text, values or visibility. The cell classes fix their own
 * preferred size from font metrics, border insets and either a fixed width or a set of widest
 * sample strings.
 */
package com.id.shared.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class StatusBar extends JPanel {

    /**
     * Name of the stretching cell; the add methods that take no index insert new cells just before
     * it.
     */
    public static final String PANEL_MAIN = "MAIN";

    /**
     * Used in place of border insets when a cell has no border.
     */
    private static final Insets NULL_INSETS = new Insets(0, 0, 0, 0);
    static final Border PANEL_BORDER = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED), BorderFactory.createEmptyBorder(0, 2, 0, 2));
    static final Border PROGRESS_BORDER = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED), BorderFactory.createEmptyBorder(0, 0, 0, 0));

    /**
     * Starts false, so the constructor's setVisible(true) passes the change test and triggers the
     * first refresh; isVisible reports this field rather than the component's own state.
     */
    private boolean visible;

    /**
     * Swapped for a new list on each add, so lookups and refreshPanel iterate over a list that no
     * later add changes.
     */
    private List cellList;

    private final Object cellLock = new Object();

    public StatusBar() {
        super(new GridBagLayout());

        cellList = new ArrayList();

        // panels
        initPanel();

        // show
        setVisible(true);
    }

    /**
     * @see javax.swing.JComponent#isVisible()
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * @see javax.swing.JComponent#setVisible(boolean)
     */
    public void setVisible(boolean v) {
        // Repeated calls with the same value do nothing; becoming visible schedules a relayout of
        // the current cells.
        if (v != visible) {
            visible = v;
            if (visible) {
                refreshPanel();
            }
            super.setVisible(visible);
        }
    }

    protected void initPanel() {
        // The list is still empty here, so the lookup of MAIN inside addCell returns -1 and the
        // cell is appended as the only entry.
        addCell(PANEL_MAIN, null);
    }

    public int getCellCount() {
        return cellList.size();
    }

    public JLabel addCell(String name, String[] widestStrings) {
        // Inserts before MAIN: with cells [A, MAIN], a new cell goes to index 1, giving [A, new,
        // MAIN]. If MAIN is absent, the index is -1 and the cell is appended.
        return addCell(getCellIndexByName(PANEL_MAIN), name, widestStrings);
    }

    public JLabel addCell(int index, String name, String[] widestStrings) {
        JLabel label = new Cell(name, widestStrings);
        addCellImpl(index, label);
        return label;
    }

    public void addCustomCell(int index, JLabel component) {
        addCellImpl(index, component);
    }

    public JProgressBar addProgressCell(String name, int maxWidth) {
        return addProgressCell(getCellIndexByName(PANEL_MAIN), name, maxWidth);
    }

    public JProgressBar addProgressCell(int index, String name, int maxWidth) {
        JProgressBar progressBar = new ProgressCell(name, maxWidth);
        addCellImpl(index, progressBar);
        return progressBar;
    }

    private void addCellImpl(int index, JComponent component) {
        synchronized (cellLock) {
            // Copy, insert, then publish the copy, so a reader holding the old list never sees it
            // change.
            ArrayList list = new ArrayList(cellList);
            int n = list.size();
            // For example, with 3 cells an index of -1 or 7 becomes 3.
            if (index < 0 || index > n) index = n; // add at end for illegal param
            list.add(index, component);
            cellList = list;
        }
        // Runs outside the lock; the relayout itself is queued on the event thread.
        refreshPanel();
    }

    public JComponent getCellByName(String name) {
        // The first match wins when names repeat; a null name throws NullPointerException from
        // equals, while cells with null names are skipped.
        for (Iterator i = cellList.iterator(); i.hasNext();) {
            JComponent c = (JComponent) i.next();
            if (name.equals(c.getName())) {
                return c;
            }
        }
        return null;
    }

    public int getCellIndexByName(String name) {
        int index = 0;
        // The index advances in the loop header, in step with the iterator.
        for (Iterator i = cellList.iterator(); i.hasNext(); index++) {
            JComponent c = (JComponent) i.next();
            if (name.equals(c.getName())) {
                return index;
            }
        }
        return -1;
    }


    public String getCellText(String name) {
        JComponent c = getCellByName(name);
        if (c != null) {
            if (c instanceof JLabel) {
                return ((JLabel) c).getText();
            }
            // A found cell that is not a label, such as a progress cell, has no text to report.
            return null;
        }
        return null;
    }

    public void setCellText(String name, String txt) {
        JComponent c = getCellByName(name);
        if (c != null) {
            // Null or empty text becomes a single space, the same text a Cell starts with.
            if (txt == null) txt = " ";
            if (txt.equals("")) txt = " ";

            // Cells that are not labels ignore the text.
            if (c instanceof JLabel) {
                ((JLabel) c).setText(txt);
            }
        }
    }

    public void setCellValue(String name, int value) {
        JComponent c = getCellByName(name);
        if (c != null) {
            // A progress cell takes the value into its model, while a label shows it as decimal
            // text, so 42 becomes "42"; other component types are left unchanged.
            if (c instanceof JProgressBar) {
                ((JProgressBar) c).setValue(value);
            }
            if (c instanceof JLabel) {
                ((JLabel) c).setText(Integer.toString(value));
            }
        }
    }

    public void setCellVisible(String name, boolean v) {
        JComponent c = getCellByName(name);
        if (c != null) {
            // Unknown names are ignored.
            c.setVisible(v);
        }
    }

    public boolean getCellVisible(String name) {
        JComponent c = getCellByName(name);
        if (c != null) {
            return c.isVisible();
        }
        // An unknown name reads as hidden.
        return false;
    }


    private void refreshPanel() {
        // Deferred to the event thread, where Swing components must be changed; the bar may have
        // been hidden by the time it runs, hence the visibility check.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (isVisible()) {
                    GridBagConstraints gc = new GridBagConstraints();
                    gc.gridx = GridBagConstraints.RELATIVE;
                    gc.gridwidth = 1;
                    gc.gridheight = 1;

                    int fill = GridBagConstraints.HORIZONTAL;

                    // Reads the field once, so the whole pass uses one list even if a cell is
                    // added meanwhile.
                    List cells = cellList;
                    Iterator i = cells.iterator();
                    int n = cells.size();
                    // Adding a component that is already in this panel removes it and appends it
                    // again, so after the loop the children appear in list order, with gridx
                    // RELATIVE placing each one to the right of the previous one.
                    for (int j = 0; j < n; j++) {
                        JComponent component = (JComponent) i.next();
                        // Only the cell named MAIN gets horizontal fill and weight 1, so it alone
                        // absorbs extra width; the constraints are reset afterwards so that later
                        // cells keep their preferred width.
                        boolean last = PANEL_MAIN.equals(component.getName());
                        if (last) {
                            gc.fill = fill;
                            gc.weightx = 1;
                        }
                        add(component, gc);
                        if (last) {
                            gc.fill = GridBagConstraints.NONE;
                            gc.weightx = 0;
                        }
                    }
                }
            }
        });
    }

    /**
     * Progress bar whose preferred width is fixed by maxWidth plus the border insets and whose
     * height follows the font.
     */
    static class ProgressCell extends JProgressBar {
        Dimension maxDimension;
        int maxWidth;

        ProgressCell(String name, int maxWidth) {
            setName(name);
            this.maxWidth = maxWidth;
            // Values are treated as percentages from 0 to 100.
            setMaximum(100);
            setMinimum(0);
            setBorder(PROGRESS_BORDER);
            // Set last because the setFont override recomputes the cached size, which needs
            // maxWidth and the border to be in place already.
            setFont(new Font("SansSerif", Font.PLAIN, 10));
        }

        private void updateSize() {
            Font font = getFont();
            if (maxDimension == null) {
                maxDimension = new Dimension();
            }
            if (font != null) {
                Border border = getBorder();
                // Example: maxWidth 100 with left and right insets of 4 each gives a preferred
                // width of 108.
                Insets insets = (border != null) ? border.getBorderInsets(this) : NULL_INSETS;
                FontMetrics fm = getFontMetrics(font);
                maxDimension.width = maxWidth + insets.left + insets.right;
                maxDimension.height = fm.getHeight() + insets.top + insets.bottom;
            }
        }

        public Dimension getPreferredSize() {
            // The size is normally cached by setFont; this covers the case where it has not been
            // computed yet.
            if (maxDimension == null) {
                updateSize();
            }
            // Returns a copy, so callers cannot alter the cached size.
            return new Dimension(maxDimension);
        }

        public void setFont(Font font) {
            super.setFont(font);
            updateSize();
        }

    }

    /**
     * Label whose preferred size is cached when the font is set, wide enough for its text at that
     * moment or for the widest of the sample strings.
     */
    static class Cell extends JLabel {
        Dimension maxDimension;
        String[] widestStrings;

        Cell(String name, String[] widestStrings) {
            setName(name);
            setBorder(PANEL_BORDER);
            setOpaque(true);
            setText(" ");
            this.widestStrings = widestStrings;
            // Called after the sample strings are stored, so the size computed here already covers
            // them; later setText calls do not recompute it.
            setFont(new Font("SansSerif", Font.PLAIN, 10));
        }


        private void updateSize() {
            Font font = getFont();
            if (maxDimension == null) {
                maxDimension = new Dimension();
            }
            if (font != null) {
                Border border = getBorder();
                Insets insets = (border != null) ? border.getBorderInsets(this) : NULL_INSETS;
                FontMetrics fm = getFontMetrics(font);

                // At construction the text is a single space, so the sample strings normally
                // decide the width.
                int w = fm.stringWidth(getText());
                maxDimension.height = fm.getHeight() + insets.top + insets.bottom;
                if (widestStrings != null) {
                    for (int i = 0; i < widestStrings.length; i++) {
                        // Example: samples {"Ready", "Processing"} give the width of "Processing"
                        // plus the left and right insets; a null array leaves only the width of
                        // the text.
                        w = Math.max(w, fm.stringWidth(widestStrings[i]));
                    }
                }
                maxDimension.width = w + insets.left + insets.right;
            }
        }

        public Dimension getPreferredSize() {
            if (maxDimension == null) {
                updateSize();
            }
            return new Dimension(maxDimension);
        }

        public void setFont(Font font) {
            super.setFont(font);
            updateSize();
        }
    }
}
