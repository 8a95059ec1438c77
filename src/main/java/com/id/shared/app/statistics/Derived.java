package com.id.shared.app.statistics;

/** A derived value that may change over time
 * @param <T> The type of value.
 */
public interface Derived<T> {
    T value();
}
