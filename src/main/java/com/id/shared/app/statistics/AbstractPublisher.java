/*
 * Holds the last published value and a subscriber list created on first use. publish stores the
 * value first and then notifies subscribers in registration order; a subscriber added twice is
 * notified twice.
 */
package com.id.shared.app.statistics;

import java.util.ArrayList;
import java.util.List;

public class AbstractPublisher<T> implements Publisher<T> {
	
	private List<Subscriber<T>> subscribers;
	
	private T value;

	public void publish(T newValue) {
		setValue(newValue);
		if(subscribers!=null) {
			for(Subscriber<T> subscriber : subscribers) {
				subscriber.published(this, newValue);
			}
		}
	}
		
	public void addSubscriber(Subscriber<T> subscriber) {
		if(subscribers==null) {
			subscribers = new ArrayList<Subscriber<T>>();
		}
		subscribers.add(subscriber);
	}
	
	public T value() {
		return value;
	}
	
	protected void setValue(T newValue) {
		this.value = newValue;
	}
}
