/*
 * Holds one ElementType node. The children list is stored as passed and returned directly;
 * ContainerSchema fills it only after constructing this node, so the child nodes can point back to
 * it as their parent.
 */
package com.id.shared.app.epa;

import java.util.List;

class ElementTypeImpl implements ElementType {
    private final String name;
    private final List<ElementType> childElementTypes;
    private final boolean virtual;
    private final ElementType parent;

    public ElementTypeImpl(String name, List<ElementType> childElementTypes, boolean virtual, ElementType parent) {
        this.name = name;
        this.childElementTypes = childElementTypes;
        this.virtual = virtual;
        this.parent = parent;
    }

    @Override
    public String getTagName() {
        return name;
    }

    @Override
    public List<ElementType> getChildren() {
        return childElementTypes;
    }

    @Override
    public boolean isVirtual() {
        return virtual;
    }

    @Override
    public ElementType getParent() {
        return parent;
    }
}
