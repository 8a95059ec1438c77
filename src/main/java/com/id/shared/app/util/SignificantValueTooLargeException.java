/*
 * Checked exception that carries only a message, so callers must declare or catch it.
 */
package com.id.shared.app.util;

public class SignificantValueTooLargeException extends Exception {

    public SignificantValueTooLargeException(String msg) {
        super(msg);
    }
}
