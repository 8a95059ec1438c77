/*
 * Keeps an ordered list of status items and lays them out in one row of a GridBagLayout panel, one
 * column per item. Every add, set or remove rebuilds the whole row from the list. All components
 * are taken off, then each item's component is added back in list order with its anchor and, for
 * auto-resize items, horizontal stretch.
 */
package com.id.shared.gui.utils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class JStatusPanel {

    private JPanel panel       = null;
    /**
     * List order is column order, because each item gets gridx equal to its position.
     */
    private List<JStatusPanelItem> items = new ArrayList<JStatusPanelItem>();


    public JStatusPanel() {

        panel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        panel.setLayout( layout );
    }

    public void addItem( JStatusPanelItem item ) {

        items.add( item );
        alignItems();
    }

    public void setItem( JStatusPanelItem item, int iIndex ) {

        // An index outside 0 to size-1 makes List.set throw before the layout is touched.
        items.set( iIndex, item );
        alignItems();
    }

    public void removeItem( JStatusPanelItem item ) {

        // JStatusPanelItem does not override equals, so only the same instance is removed; if it
        // is absent, the row is still rebuilt unchanged.
        items.remove( item );
        alignItems();
    }

    private void alignItems() {

        // Alle Komponenten entfernen
        for( Component component : panel.getComponents() ) {
            // Clearing first means no component of a replaced or removed item stays on the panel.
            panel.remove(component);
        }

        // Jetzt alle Komponenten wieder hinzufügen
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets( 0, 5, 0, 5 );

        for( JStatusPanelItem item : items ) {

            // Stretching items share the spare width; two items with weightx 1.0 each get half of
            // it.
            if( item.isAutoResize() ) {
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1.0;
            } else {
                gbc.fill = GridBagConstraints.NONE;
                gbc.weightx = 0.0;
            }

            gbc.anchor = item.getAlign();
            panel.add( item.getComponent(), gbc );
            // The same gbc is reused, so fill, weightx and anchor are set again for every item;
            // only gridx moves, and gridy stays 0.
            gbc.gridx++;
        }

        // Needed because components change after the panel may already be on screen.
        panel.revalidate();
        panel.repaint();
    }

    public JPanel getPanel() {
        return panel;
    }
} // class JStatusPanel
