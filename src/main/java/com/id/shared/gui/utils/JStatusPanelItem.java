/*
 * Holds a component together with the GridBagConstraints anchor and stretch flag that JStatusPanel
 * reads when it places that component in its row; nothing changes after construction.
 */
package com.id.shared.gui.utils;

import java.awt.Component;
import java.awt.GridBagConstraints;

public class JStatusPanelItem<C extends Component> {

    /**
     * These are GridBagConstraints anchor values, so align passes straight into gbc.anchor.
     */
    public static final int ALIGN_LEFT      = GridBagConstraints.WEST;
    public static final int ALIGN_RIGHT     = GridBagConstraints.EAST;
    public static final int ALIGN_CENTER    = GridBagConstraints.CENTER;

    private int             align           = ALIGN_LEFT;
    private boolean         autoResize      = false;
    private C               component       = null;

    /**
     * align is stored unchecked.
     */
    public JStatusPanelItem( int align, boolean autoResize, C component ) {

        this.align = align;
        this.autoResize = autoResize;
        this.component = component;
    }

    public int getAlign() {
        return align;
    }

    public boolean isAutoResize() {
        return autoResize;
    }

    public C getComponent() {
        return component;
    }
} // class JStatusPanelItem
