/*
 * Mutable boolean holder: BlockingComplete uses one as both flag and monitor, which
 * java.lang.Boolean cannot do since its value is fixed. Inside this package, Boolean names this
 * class.
 */
package com.id.shared.kernel;

import java.io.Serializable;

/**
 * Mutable boolean holder.
 */
public class Boolean implements Serializable {

    static final public long serialVersionUID = 20485475281525478L;

    /**
     * The no-argument constructor leaves this false.
     */
    private boolean value = false;

    /**
     *
     * @param value boolean
     */
    public Boolean(boolean value) {
        this.value = value;
    }

    public Boolean() {

    }

    /**
     *
     * @return boolean
     */
    public boolean getValue() {
        return value;
    }

    /**
     *
     * @param value boolean
     */
    public void setValue(boolean value) {
        this.value = value;
    }

}
