package com.id.shared.app.util.editdistance;

/**
 * Class that provides a better weighting for edit costs based on language specific
 * observations rather than on a naive edit distance which weighs equally substitutions,
 * insertions and deletions.
 * This class provides costs that are language independent. It is intended to be overridden.
 * For example:
 * <ul>
 * <li> Inserting or deleting the first letter costs more than later letters.
 * <li> Double vs single consonants: removing or adding one letter of a doubled consonant is cheaper.
 * </ul>
 * 
 * Modifications can be weighed based on the key the result is typed on.
 * 
 * TODO: should subclasses sets the various costs so that average costs don't accumulate ?
 *  
 */
public abstract class RealisticCostModel extends PrimitiveCostModel {
	// TODO: for early completion, a score inflation may be in order as well
	
	/** Multiplier for an initial letter cost in the case of a deletion or insertion */
	public final static float INITIAL_MODIFICATION_FACTOR = 1.5f;
	
	/** 
	 * Factor for early completion discount, 
	 * for completion not reaching to the end of the input term.
	 */
	public final static float INTERNAL_COMPLETION_DISCOUNT = 0.6f;
	/**
	 * Factor for early completion discount, 
	 * when the whole search term has been included.
	 */
	public final static float TERMINAL_COMPLETION_DISCOUNT = 0.3f;

	
	/** Expected (?) error rate made, in terms of probably category of letters.
	 *  Default value is 25%.
	 *  This caters for that context plays a role in recognizing letters
	 */
	public final static float COMPLETION_ERROR_RATE = 0.25f;

	public final static int COMPLETION_MIN_LEN = 3; // the first 3 characters are more stable, while the next will be less

	public final static float DEFAULT_SPLIT_COST = 1.5f;
	
	/** Cost factor applied when a hyphen is inserted or deleted. */
	public final static float HYPHENATION_COST = 0.5f;
	
	/** The cost applied in case a split is useful */
	protected float split = DEFAULT_SPLIT_COST;

	/**
	 * Optional; when null, substitutions use only the language costs from substituteCost.
	 */
	protected KeyboardCostModel keyboardCostModel;
	
	public RealisticCostModel() {
		this(null);
	}
	
	public RealisticCostModel(KeyboardCostModel keyboardModel) {
		super();
		// Replaces the inherited initial penalty. Subclasses multiply insert and delete costs by
		// it when charBefore is 0, e.g. a base cost of 1 becomes 1.5.
		this.initialPenalty = INITIAL_MODIFICATION_FACTOR;
		this.keyboardCostModel = keyboardModel;
	}

	/**
	 * The cheaper of the language cost and the keyboard cost wins, so a similar sound or a
	 * neighbouring key can lower the price but neither raises it.
	 */
	@Override
	public float substitute(char charOrg, char charDest) {
		final float differenceCost = substituteCost(charOrg, charDest);
		if (this.keyboardCostModel != null) {
			return Math.min(differenceCost, this.keyboardCostModel.substitute(charOrg, charDest));
		}
		else {
			return differenceCost;
		}
	}
	
	protected abstract float substituteCost(char c1, char c2);

	/**
	 * Only these ten lowercase letters count, so a doubled 'bb', 'dd' or uppercase consonant gets
	 * no double-letter discount.
	 */
	protected boolean isConsonant(char c) {
		switch (c) {
		case 's': case 'c': case 'n': case 'r': case 'l': case 't': case 'k': case 'f': case 'm': case 'p': return true;
		default: return false;
		}	
	}

	/** @return false, since the model is not symmetric */
	@Override
	public boolean isSymmetric() {
		// Subclass tables differ by direction, e.g. in English 'c' to 'z' costs 0.75 while 'z' to
		// 'c' costs 1.
		return false;
	}

	/**
	 * The discount applies only when something matched, at least COMPLETION_MIN_LEN characters are
	 * unsplit, and the remaining budget is above zero but within one deletion. With delete() at 1
	 * and costSoFar 2, a costMax of 2.5 qualifies and 3.5 does not. A match covering all unsplit
	 * characters gets the terminal factor 0.3, a shorter one 0.6, and every other case returns 1.
	 */
	@Override
	protected float completionFactor(int fullMatch, int matchPrefixLen, int matchSuffixLen, int unsplit, float costSoFar, float costMax) {
		final float discount = getCompletionDiscount();
		return (discount < 1 && fullMatch > 0  
				&& unsplit >= COMPLETION_MIN_LEN 
				&& costMax > costSoFar 
				&& costMax <= costSoFar + delete()) // we will shorten enough, the smallest cost in a completed string must be to delete a character
				?
				(fullMatch >= unsplit 
					? getTerminalCompletionDiscount()
					: discount)
				: 1;
	}
	
	/** 
	 * Amount by which the cost should be reduced in case of a remainder for completion match. 
	 * @return A factor for adjusting the cost when early completion is adopted.
	 */
	@Override
	public float getCompletionDiscount() {
		return INTERNAL_COMPLETION_DISCOUNT;
	}
	
	public float getTerminalCompletionDiscount() {
		return TERMINAL_COMPLETION_DISCOUNT;
	}

	@Override
	public float split() {
		return this.split;
	}
	
	public float getSplit() {
		return this.split;
	}
	
	/** Defines the cost of a separation, resulting in a "hyphen-ation" or "fugen-laut" ("joint sound"). */
	public void setSplit(float split) {
		this.split = split;
	}

	public void setKeyboardCostModel(KeyboardCostModel keyboardModel) {
		this.keyboardCostModel = keyboardModel;
	}

	
}
