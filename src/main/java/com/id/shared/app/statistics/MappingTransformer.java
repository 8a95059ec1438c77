/*
 * Turns each input into an output by delegating to a Mapper, for instance a Discretizer that maps
 * doubles to bin indexes.
 */
package com.id.shared.app.statistics;

import com.id.shared.visitors.Mapper;

public class MappingTransformer<S, T> extends SingleSourceTransformer<S, T> {

    private Mapper<S, T> mapper;

    public MappingTransformer(Publisher<S> source, Mapper<S, T> mapper) {
        super(source);
        this.mapper = mapper;
    }

    @Override
    protected T transform(S input) {
        return mapper.map(input);
    }
}
