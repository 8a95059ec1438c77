/*
 * Receives value triples and reports whether it is done and its size.
 */
package com.id.shared.visitors;

public interface TriCollector<S, T, U> {
	
	public void add(S first, T second, U third);
	
	public boolean done();
	
	public int size();

}
