/*
 * Maps one int to another through eval, as a single-method function.
 */
package com.id.shared.app.util;

public interface IntTransformation {
    int eval(int x);
}
