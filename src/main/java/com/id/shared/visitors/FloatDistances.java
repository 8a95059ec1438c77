/*
 * Float distance algebra using float addition, Float.compare ordering, and Math max and min for
 * supremum and infimum.
 */
package com.id.shared.visitors;

public class FloatDistances implements Distances<Float> {

	@Override
	public Float zero() {
		return 0.0f;
	}

	@Override
	public Float plus(Float left, Float right) {
		return left + right;
	}
	
	@Override
	public int compare(Float left, Float right) {
		return Float.compare(left, right);
	}

	@Override
	public Float supremum(Float left, Float right) {
		return Math.max(left, right);
	}

	@Override
	public Float infimum(Float left, Float right) {
		return Math.min(left, right);
	}

	@Override
	public int compareWithRadius(Float distance, float radius) {
		return Float.compare(distance, radius);
	}

}
