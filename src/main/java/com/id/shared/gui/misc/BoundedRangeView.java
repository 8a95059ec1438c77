/*
 * Pairs a JComponent with a BoundedRangeModel that callers may read or replace.
 */
package com.id.shared.gui.misc;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;

public interface BoundedRangeView
{
    BoundedRangeModel getModel();
    void              setModel(BoundedRangeModel m);
    JComponent        getComponent();
}
