/*
 * Bin values readable by index from getMinIndex to getMaxIndex inclusive; the integers it
 * publishes are the indexes of changed bins.
 */
package com.id.shared.app.statistics;

public interface Frequencies extends Transformer<Integer, Integer> {
    int getMinIndex();
    int getMaxIndex();
    double getValue(int index);
}
