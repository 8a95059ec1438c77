package com.id.shared.app.util.editdistance;

public class RealisticCostModelFrench extends RealisticCostModel {
	
	private final static float 
	/** Frequent substitutions */
	FREQUENT_SUBSITUTIONS_COST = 0.8f,
	/** Things that are often mixed up */
	MORE_FREQUENT_SUBSITUTIONS_COST = 0.7f,
	/** 'p' and 'b' are often mixed up */
	P_TO_B_COST = MORE_FREQUENT_SUBSITUTIONS_COST,
	/** Frequent substitution of 's' and 'c' */
	S_TO_C_COST = FREQUENT_SUBSITUTIONS_COST,
	/** Frequently confused */
	Y_TO_I_COST = 0.75f,
	/** Frequently confused */
	PH_TO_F_COST = 0.5f,
	/** Often times not said, 'th' sometimes "t"  */
	TH_TO_T_COST = 0.4f,
	/** 'rh' sometimes "r" in Greek-derived words */
	RH_TO_R_COST = 0.4f,
	/** 'ch' sometimes "c" */
	CH_TO_C_COST = 0.4f,
	/** 'sc' sometimes "s" */
	SC_TO_S_COST = 0.4f,
	/** 'sc' sometimes "c" */
	SC_TO_C_COST = 0.4f,
	/** qu sometimes "c" */
	QU_TO_C_COST = 0.4f,
	/** If the same consonant is repeated, then the cost to remove one of them is less */
	DOUBLE_SINGLE_CONSONANT_FACTOR = MORE_FREQUENT_SUBSITUTIONS_COST,
	/** Accent conversions are cheap */
	ACCENT_CONVERSION_COST = 0.1f,
	/** transpositions may take place when writing too fast or while thinking ahead */
	TRANSPOSITION_COST = 0.75f,
	LIGATURE_CONVERSION_COST = 0.5f;
	
	/**
	 * The implicit super() runs first and sets initialPenalty to 1.5 and the keyboard model to
	 * null; this line then replaces the keyboard model.
	 */
	public RealisticCostModelFrench(KeyboardCostModel keyboard) {
		this.keyboardCostModel = keyboard;
	}

	/**
	 * The different of costs is relative to the real life observations of discrepancies 
	 * between how people speak and how they write in French.
	 * <p>
	 * Inserting or deleting the first character is worth more than later characters.
	 */
	@Override
	public float delete(char charBefore, char charCur) {
		// The initial penalty is applied first, then at most one doubled-consonant or digraph
		// discount, e.g. deleting 'h' after 't' costs delete() times 0.4.
		float c = this.delete();
		if (charBefore == 0) c *= initialPenalty;
		if (charBefore == charCur && isConsonant(charCur)) c = c * DOUBLE_SINGLE_CONSONANT_FACTOR;
		else if (charBefore == 't' && charCur == 'h') c = c * TH_TO_T_COST;
		else if (charBefore == 'r' && charCur == 'h') c = c * RH_TO_R_COST;
		else if (charBefore == 'c' && charCur == 'h') c = c * CH_TO_C_COST;
		else if (charBefore == 's' && charCur == 'c') c =  c * SC_TO_C_COST;
		// A split below Float.MAX_VALUE means splitting is enabled; deleting a hyphen then costs
		// exactly split, discarding every factor above.
		if ('-' == charCur && split < Float.MAX_VALUE) c = split;
		return c;
	};
	
	/**
	 * The different of costs is relative to the real life observations of discrepancies 
	 * between how people speak and how they write.
	 * <p>
	 * Inserting the first character is worth more than later characters.
	 */
	@Override
	public float insert(char charBefore, char charCur) {
		float c = this.insert();
		if (charBefore == 0) c *= initialPenalty;
		// Unlike delete, insertion has no digraph discounts, so adding an 'h' after 't' keeps the
		// full cost.
		if (charBefore == charCur && isConsonant(charCur)) c = c * DOUBLE_SINGLE_CONSONANT_FACTOR;
		if ('-' == charCur && split < Float.MAX_VALUE) c =  split;
		return c;
	};

	/**
	 * This evaluation is done in terms of characters only, so no context. 
	 */
	@Override
	protected float substituteCost(char charOrg, char charDest) {
		if (charOrg != charDest) {
			switch(charOrg) {
			// Unmatched targets break out rather than return, so all of them share the final cost
			// of 1.
			case 's': if (charDest=='c') return S_TO_C_COST; else break;
			case 'b': if (charDest=='p') return P_TO_B_COST; else break;
			case 'p': if (charDest=='b') return P_TO_B_COST; else break;
			case 'y': if (charDest=='i') return Y_TO_I_COST; else break;
			case 'a':
			case 'à':
			case 'á':
			case 'â':
			case 'ä':
				if (charDest == 'a' || charDest == 'à' || charDest == 'á' || charDest == 'â') return ACCENT_CONVERSION_COST;
				else break;
			case 'é':
			case 'è':
			case 'ê':
			case 'ë':
			case 'e':
				if (charDest == 'e' || charDest == 'é' || charDest == 'è' || charDest == 'ê' || charDest == 'ë') return ACCENT_CONVERSION_COST;
				else break;
			// When the target is not 'y' this falls through, so a plain 'i' also gets the accent
			// discount against the accented i forms.
			case 'i':
				if (charDest=='y') return Y_TO_I_COST;
			case 'ì':
			case 'í':
			case 'î':
			case 'ï':
				if (charDest == 'i' || charDest == 'ì' || charDest == 'í' || charDest == 'î' || charDest == 'ï') return ACCENT_CONVERSION_COST;
				else break;
			case 'ô':
			case 'ò':
			case 'ó':
			case 'ö':
			case 'o':
				if (charDest == 'o' || charDest == 'ò' || charDest == 'ó' || charDest == 'ô') return ACCENT_CONVERSION_COST;
				else break;
			case 'û':
			case 'ù':
			case 'ú':
			case 'ü':
			case 'u':
				if (charDest == 'u' || charDest == 'ù' || charDest == 'ú' || charDest == 'û') return ACCENT_CONVERSION_COST;
				else break;
			case 'ý': 
				if (charDest == 'ý' || charDest == 'y') return ACCENT_CONVERSION_COST;
				else if (charDest == 'i') return Y_TO_I_COST;
				else break;
			// With splitting enabled a hyphen can never be substituted; it must be deleted or
			// inserted at the split cost.
			case '-':
				if (split < Float.MAX_VALUE) return Float.MAX_VALUE;
				else break;
			default: 
				break;
			}
			return 1;
		}
		return 0;
	}

	@Override
	/**
	 * Discount when writing one character in place of two, e.g. 'f' for 'ph'
	 */
	public float substitute21(char charOrg1, char charOrg2, char charDest) {
		// Float.MAX_VALUE marks a combination that has no two-to-one rewrite.
		switch (charDest) {
		case 'c': if (charOrg1 == 's' && charOrg2 == 'c') return SC_TO_C_COST;
					else if (charOrg1 == 'q' && charOrg2 == 'u') return  QU_TO_C_COST;
					else break;
		case 'f': if (charOrg1 == 'p' &&  charOrg2 == 'h') return PH_TO_F_COST;
					else break;
		}
		return Float.MAX_VALUE;
	};

	@Override
	/**
	 * Discount when writing two characters in place of one, e.g. 'ph' for 'f' or a ligature spelled out
	 */
	public float substitute12(char charOrg, char charDest1, char charDest2) {
		// This mirrors substitute21 for 'ph' and adds the spelled-out ligatures, e.g. 'œ' to 'oe'
		// costs 0.5.
		switch (charOrg) {
		case 'f': if (charDest1 == 'p' &&  charDest2 == 'h') return PH_TO_F_COST;
					else break;
		case 'Æ':
		case 'æ': if (charDest1 == 'a' &&  charDest2 == 'e') return LIGATURE_CONVERSION_COST;
					else break;
		case 'Œ':
		case 'œ': if (charDest1 == 'o' &&  charDest2 == 'e') return LIGATURE_CONVERSION_COST;
					else break;
		}
		return Float.MAX_VALUE;
	};

	/** A transpostion has a cost */
	@Override
	public float transpose() {
		return TRANSPOSITION_COST;
	}


}
