package com.id.shared.kernel;

/**
 * Same mutable boolean holder as Boolean.
 */
public class BBoolean extends Boolean {

    public BBoolean(boolean value) {
        super(value);
    }
}
