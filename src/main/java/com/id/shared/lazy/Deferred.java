/*
 * Computes a value lazily, once: get checks the volatile value, re-checks it under the lock,
 * stores the supplier's result and then drops the supplier, which isInitialized tests.
 */
package com.id.shared.lazy;

import java.util.Objects;
import java.util.function.Supplier;

import javax.annotation.Nonnull;

public class Deferred<T> {

    private Supplier<T> supplier;
    private volatile T value;

    public Deferred(@Nonnull Supplier<T> supplier) {
        this.supplier = Objects.requireNonNull(supplier);
    }

    public T get() {
        T instance = value; // volatile
        if (instance == null && this.supplier != null) {
            synchronized (this) {
                instance = value; // single threaded from here...
                if (instance == null && this.supplier != null) {
                    instance = value = supplier.get();
                    // Dropping the supplier stops any further call, so a null result is kept and
                    // returned from then on.
                    supplier = null;
                }
            }
        }
        return instance;
    }

    public boolean isInitialized() {
        return this.supplier == null;
    }
}
