/*
 * A node in the element tree built from schema complex types.
 */
package com.id.shared.app.epa;

import java.util.List;

public interface ElementType {
    String getTagName();

    List<ElementType> getChildren();

    boolean isVirtual();

    ElementType getParent();
}
