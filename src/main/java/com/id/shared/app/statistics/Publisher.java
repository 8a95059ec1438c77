package com.id.shared.app.statistics;

/** Publishes a sequence of values to its subscribers.
 * @param <T> The type of published values.
 */
public interface Publisher<T> extends Derived<T> {
    void addSubscriber(Subscriber<T> subscriber);
    void publish(T value);
}
