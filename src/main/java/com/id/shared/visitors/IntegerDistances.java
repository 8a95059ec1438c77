/*
 * Integer distance algebra giving zero, sum, ordering, max and min, each boxed through
 * Integer.valueOf.
 */
package com.id.shared.visitors;

public class IntegerDistances implements Distances<Integer> {
	
	@Override
	public Integer zero() {
		return Integer.valueOf(0);
	}

	@Override
	public Integer plus(Integer left, Integer right) {
		// Sums with int arithmetic, so large values wrap around; for example, Integer.MAX_VALUE
		// plus one becomes Integer.MIN_VALUE.
		return Integer.valueOf(left.intValue() + right.intValue());
	}

	@Override
	public int compare(Integer left, Integer right) {
		return Integer.compare(left.intValue(), right.intValue());
	}
	
	@Override
	public Integer supremum(Integer left, Integer right) {
		return Integer.valueOf(Math.max(left.intValue(), right.intValue()));
	}

	@Override
	public Integer infimum(Integer left, Integer right) {
		return Integer.valueOf(Math.min(left.intValue(), right.intValue()));
	}

	@Override
	public int compareWithRadius(Integer distance, float radius) {
		// Widens the distance to float before comparing, so 3 against radius 2.5 gives a positive
		// result.
		return Float.compare(distance.floatValue(), radius);
	}

}
