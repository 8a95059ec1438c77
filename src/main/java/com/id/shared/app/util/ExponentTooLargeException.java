package com.id.shared.app.util;

/**
 * Thrown by algorithms for power calculations, if the exponent
 * is too large.
 * 
 */
public class ExponentTooLargeException extends Exception {

    /**
     * Creates a new instance of ExponentTooLargeException
     * @param message Message to be returned by the getMessage() method
     */
    public ExponentTooLargeException(String message) {
        // Checked exception, so throwing methods must declare it and callers must handle it.
        super(message);
    }
}
