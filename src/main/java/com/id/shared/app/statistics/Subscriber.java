package com.id.shared.app.statistics;

/** Subscribes to a published sequence of values.
 * @param <T> The type of subscribed values.
 */
public interface Subscriber<T> {
    /**
     * Receives each value together with the publisher that sent it.
     */
    void subscribe(Publisher<T> source);
    void published(Publisher<T> source, T value);
}
