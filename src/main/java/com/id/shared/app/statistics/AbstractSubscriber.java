/*
 * Registers this subscriber with the given publisher through addSubscriber.
 */
package com.id.shared.app.statistics;

public abstract class AbstractSubscriber<T> implements Subscriber<T> {

	public void subscribe(Publisher<T> publisher) {
		publisher.addSubscriber(this);
	}
	
}
