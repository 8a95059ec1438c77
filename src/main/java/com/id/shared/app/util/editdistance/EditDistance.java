package com.id.shared.app.util.editdistance;

import java.util.Arrays;

import org.slf4j.Logger;

/**
 * Implementation and documentation specialized for Levenshtein distance.
 *
 */

public class EditDistance {
	/**
	 * The target is stored in lower case unless the cost model is case sensitive.
	 */
	private String target = "";

	/**
	 * Only three rows of the matrix are kept and reused in rotation, with row i at index i % 3.
	 * Rows can be longer than target length + 1, but only columns 0..m are meaningful.
	 */
	private float[][] costs;

	private CostModel costModel;
	private Logger logger;

	public EditDistance() {
	}

	public EditDistance(final String target) {
		this(target, defaultCostModel());
	}

	public EditDistance(final CostModel costModel) {
		// A null target skips setTarget, so the rows stay unallocated until setTarget is called. A
		// distance cannot be computed before that.
		this(null, costModel);
	}

	public EditDistance(final String target, final CostModel costModel) {
		setCostModel(costModel);
		if (target != null) {
			setTarget(target);
		}
	}

	/**
	 * A null target throws NullPointerException. If no cost model is set yet, the field is null
	 * here and the target is lower-cased.
	 */
	public synchronized void setTarget(String target) {
		if (costModel != null && costModel.isCaseSensitive()) {
			this.target = target;
		} else {
			this.target = target.toLowerCase();
		}
		final int length = 1 + target.length();
		// The rows are reused while they are long enough. With a logger set they are reallocated
		// at exactly target length + 1, so logged rows show only real columns.
		if (costs == null || costs[0] == null || costs[0].length < length
				|| logger != null) {
			costs = new float[3][length];
		}
	}

	public void setCostModel(final CostModel costModel) {
		this.costModel = costModel;
	}

	public CostModel getCostModel() {
		if (costModel == null) {
			costModel = defaultCostModel();
		}
		return costModel;
	}

	public static CostModel defaultCostModel() {
		return new RealisticCostModelGerman();
	}

	public Logger getLogger() {
		return logger;
	}

	public void setLogger(final Logger logger) {
		this.logger = logger;
	}

	// ===============================================================================
	//
	// >>> EDIT DISTANCE >>>
	//
	// ===============================================================================

	/**
	 * Computes the edit distance (Levenshtein distance) for the source string
	 * and the target string using the default cost model.
	 *
	 * @param source
	 *            source string.
	 * @param target
	 *            target string.
	 * @return edit distance.
	 */
	public synchronized float editDistance(final String source,
			final String target) {
		return editDistance(source, target, getCostModel());
	}

	/**
	 * Computes the edit distance (Levenshtein distance) for the source string
	 * and the target string using the given cost model.
	 *
	 * @param source
	 *            source string.
	 * @param target
	 *            target string.
	 * @param costModel
	 *            cost model.
	 * @return edit distance.
	 */
	public synchronized float editDistance(final String source,
			final String target, final CostModel costModel) {
		// The target's casing follows this instance's cost model, while the source's casing
		// follows the model passed in.
		setTarget(target);
		return editDistance(source, costModel);
	}

	/**
	 * Computes the edit distance (Levenshtein distance) for the source string
	 * and the target string (set using {@link #setTarget(String)} using the
	 * default cost model.
	 *
	 * @param source
	 *            source string.
	 * @return edit distance.
	 */
	public synchronized float editDistance(final String source) {
		return editDistance(source, getCostModel());
	}

	/**
	 * Computes the edit distance (Levenshtein distance) for the source string
	 * and the target string (set using {@link #setTarget(String)} using the
	 * given cost model.
	 *
	 * @param source
	 *            source string.
	 * @param costModel
	 *            cost model.
	 * @return edit distance.
	 */
	public synchronized float editDistance(final String source,
			final CostModel costModel) {
		final int n = source.length(), m = target.length();
		computeMatrix(source, n, m, costModel);
		// The last row computed is n, stored at n % 3; for n = 4 that is index 1. With an empty
		// source, row 0 holds the cost of inserting the whole target.
		return costs[n % 3][m];
	}

	/**
	 * Computes the costs Matrix using costs[Row][Col].
	 */
	protected void computeMatrix(final CharSequence source, final int n,
			final int m, final CostModel costModel) {
		// The target was already lower-cased in setTarget, so only source chars are folded here.
		final boolean lowerCase = !costModel.isCaseSensitive();
		float c;
		char prev, current, cur;

		// matrix: three rows used in rotation (row index modulo 3), j=0..m
		// set initial edit costs for the target string and initialize line 0.
		c = 0;
		// A previous char of '\0' marks the first position, where the cost model applies its
		// initial penalty.
		prev = '\0';
		costs[0][0] = c;
		// Row 0 holds cumulative insertion costs. Target "ab" at a cost of 1 each gives [0, 1, 2].
		for (int j = 1; j <= m; ++j) {
			cur = target.charAt(j - 1);
			c += costModel.insert(prev, cur);
			costs[0][j] = c;
			prev = cur;
		}
		if (logger != null) {
			logger.info("target: " + Arrays.toString(target.toCharArray()));
			logger.info("'\0': costs[0]=" + Arrays.toString(costs[0]));
		}

		// Column 0 of each row is the cumulative deletion cost of the source prefix.
		c = 0;
		prev = '\0';
		// compute the costs for each subsequent row (i.e. by size of the source
		// substring).
		for (int i = 0; i < n; ++i) {
			// Three rows are needed because computeCost also reads two rows above, for
			// transpositions and two-char substitutions.
			final int cur_row = (i + 1) % 3;
			current = source.charAt(i);
			if (lowerCase) {
				current = Character.toLowerCase(current);
			}
			c += costModel.delete(prev, current);
			costs[cur_row][0] = c;
			// prevB is '\0' for the first target column, matching the assertion in
			// PrimitiveCostModel.computeCost.
			cur = '\0';
			for (int j = 0; j < m; ++j) {
				final char cc = cur;
				cur = target.charAt(j);
				costs[cur_row][j + 1] = costModel.computeCost(i, n, prev,
						current, j, m, cc, cur, costs);
			}
			if (logger != null) {
				logger.info("'" + current + "': costs[" + (i + 1) + "]="
						+ Arrays.toString(costs[cur_row]));
			}
			prev = current;
		}

	}

	// ===============================================================================
	//
	// >>> PREFIX EDIT DISTANCE >>>
	//
	// ===============================================================================

	/**
	 * Computes the prefix edit distance for the source string and the target
	 * string using the default cost model.
	 *
	 * @param source
	 *            source string.
	 * @param target
	 *            target string.
	 * @return prefix edit distance.
	 */
	public synchronized float prefixEditDistance(final String source, final String target) {
		setTarget(target);
		return prefixEditDistance(source, getCostModel());
	}

	/**
	 * Computes the prefix edit distance for the source string and the target
	 * string (set using {@link #setTarget(String)} using the default cost
	 * model.
	 *
	 * @param source
	 *            source string.
	 * @return prefix edit distance.
	 */

	public float prefixEditDistance(final String source) {
		return prefixEditDistance(source, getCostModel());
	}

	/**
	 * Computes the prefix edit distance for the source string
	 * and the target string (set using {@link #setTarget(String)} using the
	 * given cost model.
	 * <p>
	 * In contrast to the regular edit distance, the prefix edit distance does
	 * not compute the difference between entire target and source string, but
	 * rather takes the minimal cost of all prefixes of the target string. In
	 * that way, one can choose to compare the source string against a target
	 * phrase, depending on the minimal edit distance for some prefix.
	 *
	 * @param source
	 *            source string.
	 * @param costModel
	 *            cost model.
	 * @return prefix edit distance.
	 */
	public synchronized float prefixEditDistance(final String source,
			final CostModel costModel) {
		final int n = source.length(), m = target.length();
		computeMatrix(source, n, m, costModel);
		// This is the minimum over columns 0..m of the last row. Source "ab" against target "abc"
		// gives the row [2, 1, 0, 1], so the result is 0, while the full distance is 1.
		return minCosts(costs[n % 3], m);
	}

	/**
	 * Computes a range of costs for a cost model that includes a completion
	 * cost.
	 * The upper bound costs[1] is the cost for the entire target.
	 * The lower bound costs[0] is the min cost over all prefixes of the target.
	 */
	public synchronized float[] editDistanceInterval(
			final CharSequence charSequence, final CostModel costModel,
			final float[] costs/* out */) {
		// The costs parameter shadows the field. It must hold at least two entries and is filled
		// and returned.
		final int n = charSequence.length();
		final int m = target.length();
		computeMatrix(charSequence, n, m, costModel);
		final float[] costs_n = this.costs[n % 3];
		costs[0] = minCosts(costs_n, m);
		costs[1] = costs_n[m];
		return costs;
	}

	protected float minCosts(final float[] costs_i, final int m) {
		float c;
		// Column 0, the empty prefix, is included, so the result never exceeds the cost of
		// deleting the whole source.
		float cmin = costs_i[0];
		for (int j = 1; j <= m; ++j) {
			if ((c = costs_i[j]) < cmin) {
				cmin = c;
			}
		}
		return cmin;
	}

	/**
	 * After clear, setTarget must run before the next computation, since both the target and the
	 * rows are dropped.
	 */
	public synchronized void clear() {
		if (costs != null) {
			costs = null;
			target = null;
		}
	}

}
