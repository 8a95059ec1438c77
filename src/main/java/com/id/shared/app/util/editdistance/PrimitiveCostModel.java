package com.id.shared.app.util.editdistance;

/**
 * Computes costs for insertion, deletion, substitution, etc. using primitive
 * cost model with a uniform cost of 1 for each operation.
 */

public class PrimitiveCostModel implements CostModel {

	public static final float DEFAULT_INSERTION_COST = 1;
	public static final float DEFAULT_DELETION_COST = 1;
	public static final float DEFAULT_SUBSTITUTION_COST = 1;
	/**
	 * Defaults to 1, so first-position costs are unscaled until setInitialPenalty is called.
	 */
	protected float initialPenalty = DEFAULT_INSERTION_COST; 

	@Override
    public float delete() {
		return DEFAULT_DELETION_COST;
	}

	/**
	 * for override. defaults to delete(), scaled by the initial penalty at
	 * the first position.
	 */
	@Override
    public float delete(final char prevA, final char a) {
		final float me = delete();
		// A previous char of '\0' marks the first position. With a penalty of 2, deleting "ab"
		// costs 2 + 1 = 3.
		return prevA == '\0' ? getInitialPenalty() * me : me;
	}
	
	@Override
    public float insert() {
		return DEFAULT_INSERTION_COST;
	}

	/**
	 * for override. defaults to insert(), scaled by the initial penalty at
	 * the first position.
	 */
	@Override
    public float insert(final char prevA, final char a) {
		final float me = insert();
		return prevA == '\0' ? getInitialPenalty() * me : me;
	}

	@Override
    public float substitute(final char a, final char b) {
		return a == b ? 0 : DEFAULT_SUBSTITUTION_COST;
	}
	
	public float transpose() {
		return 1;
	}

	@Override
    public boolean isCaseSensitive() {
		return false;
	}

	@Override
    public float substitute12(final char a, final char prevB, final char b) {
		// Infinity switches these options off, since computeCost skips any candidate that is not
		// below Float.MAX_VALUE.
		return Float.POSITIVE_INFINITY;
	}

	@Override
    public float substitute21(final char prevA, final char a, final char b) {
		return Float.POSITIVE_INFINITY;
	}

	// transposition of two adjacent characters
	@Override
    public float substitute22(final char prevA, final char a, final char prevB, final char b) {
		// Swapped neighbors cost one transposition, so "ab" against "ba" scores 1 instead of 2.
		if (prevA == b && a == prevB) {
			return transpose();
		}
		return Float.POSITIVE_INFINITY;
	}

	/**
	 * Computes the cost of the cell for source position i and target position j.
	 *
	 * @param a current char of the source string (lower case if the model is case insensitive)
	 * @param b target[j]
	 * @param costs three rows of the cost matrix used in rotation (row index modulo 3)
	 * @return minimal cost for the cell.
	 */
	@Override
    public float computeCost(final int i, final int n, final char prevA, final char a,
			final int j, final int m, final char prevB, final char b,
			final float[][] costs) {
		// '\0' marks the first position, so with assertions on, a '\0' inside either string trips
		// these checks.
		assert (i == 0) == (prevA == '\0');
		assert (j == 0) == (prevB == '\0');
		// i in 0..n, j in 0..m
		final int k_i_last = (i) % 3;
		final int k_i = (i + 1) % 3;
		final int k_i_prev2 = (i + 3 - 1) % 3;
		// deletion or insertion
		final float c1 = completionFactor(i, n, j, m, costs[k_i_prev2][j + 1], costs[k_i_last][j + 1]);
		float cmin = costs[k_i_last][j + 1] + c1 * delete(prevA, a);
		float c = costs[k_i][j] + insert(prevB, b);
		if (c < cmin) {
			cmin = c;
		}
		final float penalty = getInitialPenalty();
		// The initial penalty scales a substitution only when it consumes the first char of both
		// strings.
		final float substInitialPenalty = (i == 0 && j == 0) ? penalty : 1;
		// substitution of a by b
		c = costs[k_i_last][j] + substInitialPenalty * substituteAfter(a, b, prevA, prevB);
		if (c < cmin) {
			cmin = c;
		}
		// one source char for two target chars
		if (j > 0) {
			final float cc = substitute12(a, prevB, b);
			// Comparing against MAX_VALUE before adding keeps disabled options, at infinity or
			// MAX_VALUE, out of the sums.
			if (cc < Float.MAX_VALUE) {
				final float condenseInitialPenalty = (i == 0 && j == 1) ? penalty : 1;
				c = costs[k_i_last][j - 1] + condenseInitialPenalty * cc;
				if (c < cmin) {
					cmin = c;
				}
			}
		}
		if (i > 0) {
			// two source chars for one target char
			float subst = substitute21(prevA, a, b);
			if (subst < Float.MAX_VALUE) {
				final float dissolveInitialPenalty = (i == 1 && j == 0) ? penalty : 1;
				c = costs[k_i_prev2][j] + dissolveInitialPenalty * subst;
				if (c < cmin) {
					cmin = c;
				}
			}
			// two source chars for two target chars
			if (j > 0) {
				subst = substitute22(prevA, a, prevB, b);
				if (subst < Float.MAX_VALUE) {
					final float substMiddleInitialPenalty = (i == 1 && j == 1) ? penalty : 1;
					c = costs[k_i_prev2][j - 1] + substMiddleInitialPenalty * subst;
					if (c < cmin) {
						cmin = c;
					}
				}
			}
		}
		return cmin;
	}

	/**
	 * By default, a factor of 1 is returned.
	 * <p>
	 * Subclasses may return a value between 0 and 1 to discount deletion costs.
	 * </p>
	 *
	 * @param i source position
	 * @param n source length
	 * @param j target position
	 * @param m target length
	 * @param prevAboveCosts costs two rows above
	 * @param aboveCosts costs one row above
	 * @return factor applied to the deletion cost.
	 */
	protected float completionFactor(final int i, final int n, final int j,
			final int m, final float prevAboveCosts,
			final float aboveCosts) {
		return 1;
	}

	@Override
    public boolean isSymmetric() {
		return true;
	}


	public float getInitialPenalty() {
		return initialPenalty;
	}

	public void setInitialPenalty(final float initialPenalty) {
		this.initialPenalty = initialPenalty;
	}

	@Override
	public float split() {
		return Float.MAX_VALUE;
	}

	@Override
	public float complete() {
		return delete();
	}
	
	@Override
	public float getCompletionDiscount() {
		return 1;
	}

	@Override
	public float substituteAfter(final char a, final char b, final char prevA, final char prevB) {
		// Ignores the previous chars by default; subclasses may use them for context.
		return substitute(a, b);
	}

}
