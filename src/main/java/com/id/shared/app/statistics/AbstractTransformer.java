/*
 * Receives a value, transforms it, stores the result and republishes it; a null result is stored
 * but not published.
 */
package com.id.shared.app.statistics;

public abstract class AbstractTransformer<S, T> extends AbstractPublisher<T> implements Transformer<S, T> {

	public void subscribe(Publisher<S> publisher) {
		publisher.addSubscriber(this);
	}

	public void published(Publisher<S> publisher, S source) {
		setValue(transform(source));
		T newValue = value();
		if(newValue!=null) {
			publish(newValue);
		}
	}

	protected abstract T transform(S source);
}
