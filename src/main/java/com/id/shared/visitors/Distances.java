/*
 * Distance algebra giving zero, addition, ordering, min and max, plus comparison against a float
 * radius.
 */
package com.id.shared.visitors;

public interface Distances<D> extends Monoid<D>, Lattice<D> {
	
	public int compareWithRadius(D distance, float radius);

}
