/*
 * Base for transformers fed by one publisher. Subscription to that source is deferred until
 * something subscribes downstream or a subclass calls subscribe(), and the flag limits it to one
 * registration. A chain of transformers therefore attaches upstream only once a consumer exists.
 */
package com.id.shared.app.statistics;

public abstract class SingleSourceTransformer<S, T> extends AbstractTransformer<S,T> {

    private Publisher<S> source;
    private boolean subscribed;

    public SingleSourceTransformer(Publisher<S> source) {
        this.source = source;
    }

    public Publisher<S> getSource() {
        return source;
    }

    @Override
    public void addSubscriber(Subscriber<T> subscriber) {
        subscribe();
        super.addSubscriber(subscriber);
    }

    protected void subscribe() {
        if ( !subscribed && source!=null ) {
            source.addSubscriber(this);
            subscribed = true;
        }
    }

    @Override
    public void subscribe(Publisher<S> source) {
        super.subscribe(source);
        // Adopts the given publisher only when the constructor set none.
        if ( this.source==null ) {
            this.source = source;
            subscribed = true;
        }
    }
}
