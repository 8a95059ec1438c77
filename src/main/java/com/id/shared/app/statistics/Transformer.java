/*
 * Receives values of type S and publishes derived values of type T.
 */
package com.id.shared.app.statistics;

public interface Transformer<S, T> extends Subscriber<S>, Publisher<T>, Derived<T> {
}
