/*
 * Declares a view that notifies action listeners, shows commands addressed by id and returns
 * values by id.
 */
package com.id.shared.gui;

import java.awt.event.ActionListener;

public interface View {
    void addActionListener(ActionListener actionListener);

    void removeActionListener(ActionListener actionListener);

    void show(int id, Object cmd);

    void show(int parentId, Object[] cmd);

    Object get(int id);
}
