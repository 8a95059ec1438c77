package com.id.shared.app.util.editdistance;

public class RealisticCostModelGerman extends RealisticCostModel {
	
	/** If the same consonant is repeated, then the cost to remove one of them is less */
	public final static float DOUBLE_SINGLE_CONSONANT_FACTOR = 0.7f,
	/** If the same consonant is repeated, then the cost to substitute one of them is higher */
	DOUBLE_CONSONANT_SUBSTITUTION_FACTOR = 2,
	/** transpositions may take place when writing too fast or while thinking ahead */
	TRANSPOSITION_COST = 0.75f,
	/** Cost of a case conversion */
	CASE_CONVERSION_COST = 0,
	/** Cost of a case conversion of the first letter */
	INITIAL_CASE_CONVERSION_COST = 0,
	/** Cost of dropping the umlaut, e.g. 'ö' written as 'o' */
	UMLAUT_CONVERSION_COST = 0.5f,
	/** Accent conversions are "wild" i.e. various accent are equally confused, and as they generally do not affect the interpretation of meaning,
	 * they are just random noise. */
	ACCENT_CONVERSION_COST = 0.1f,
	/** Ligatures and umlauts written as two letters, e.g. 'ß' and 'ss' */
	LIGATURE_CONVERSION_COST = 0.5f,

	/* Many spellings aren't clearly distinguished in pronunciation */

	TH_TO_T_COST = 0.5f, PH_TO_F_COST = 0.5f,
	RH_TO_R_COST = 0.3f, CH_TO_C_COST = 0.75f, SC_TO_S_COST = 0.75f,
	Z_TO_C_COST = 0.75f, K_TO_C_COST = 0.75f, Y_TO_I_COST = 0.75f,
	Y_TO_U_UMLAUT_COST = 0.9f;

	/**
	 * Without an argument the keyboard model is the German layout, so substitutions take the lower
	 * of the language cost and the key-neighbour cost.
	 */
	public RealisticCostModelGerman() {
		this(new KeyboardCostModel_DE()); // default is a German keyboard
	}
	
	public RealisticCostModelGerman(KeyboardCostModel keyboard) {
		super(keyboard);
	}

	
	/**
	 * The different of costs is relative to the real life observations of discrepancies 
	 * between how people speak and how they write.
	 * <p>
	 * Deleting the first character is worth more than deleting the next characters, thus
	 * the initial penalty.
	 */
	@Override
	public float delete(char charBefore, char charCur) {
		float c = this.delete();
		// This is applied before the rules below. With charBefore 0 only the hyphen rules can
		// still match, because every other rule needs a real preceding letter.
		if (charBefore == 0) c *= initialPenalty;
		
		if (charBefore == charCur && isConsonant(charCur)) {
			c = c * DOUBLE_SINGLE_CONSONANT_FACTOR; // duplicate consonants: double discount
		} else if (charBefore == 't' && charCur == 'h') {
			c = c * TH_TO_T_COST;
		} else if (charBefore == 'r' && charCur == 'h') {
			c = c * RH_TO_R_COST;
		} else if (charBefore == 'c' && charCur == 'h') {
			c = c * CH_TO_C_COST;
		} else if (charBefore == 's' && charCur == 'c') {
			c = c * SC_TO_S_COST;
		} else if (charCur == '-') { // hyphenation with loss of an hyphen
			c = c * HYPHENATION_COST;
		} else if (charCur == '\u00ad' && split < Float.MAX_VALUE) { // hyphenation with conservation of the soft hyphen
			c = split;
		}
		return c;
	}
	
	
	/**
	 * The different of costs is relative to the real life observations of discrepancies 
	 * between how people speak and how they write.
	 * <p>
	 * Inserting or deleting the first character is worth more than later characters.
	 */
	@Override
	public float insert(char charBefore, char charCur) {
		float c = this.insert();
		if (charBefore == 0) c *= initialPenalty;
		// Insertion lacks the 'ch' and 'sc' rules of delete, so inserting an 'h' after 'c' costs
		// the full insert().
		if (charBefore == charCur && isConsonant(charCur)) {
			c = c * DOUBLE_SINGLE_CONSONANT_FACTOR; 
		} else if (charBefore == 't' && charCur == 'h') {
			c = c * TH_TO_T_COST;
		} else if (charBefore == 'r' && charCur == 'h') {
			c = c * RH_TO_R_COST;
		} else if ('-' == charCur) {
			c = c * HYPHENATION_COST;
		} else if (charCur == '\u00ad' && split < Float.MAX_VALUE) { // hyphenation with conservation of the soft hyphen
			c = split;
		}
		return c;
	}
	
	/**
	 * This evaluation is done in terms of characters only, so no context. 
	 */
	@Override
	protected float substituteCost(char charOrg, char charDest) {
		if (charOrg != charDest) {
			switch(charOrg) {
			// An umlaut is discounted only against its plain vowel, e.g. 'ä' to 'a' costs 0.5,
			// while 'ä' to 'à' falls to the final cost of 1.
			case 'ä':
				if (charDest == 'a') return UMLAUT_CONVERSION_COST;
				else break;
			case 'ö':
				if (charDest == 'o') return UMLAUT_CONVERSION_COST;
				else break;
			case 'ü':
				if (charDest == 'u') return UMLAUT_CONVERSION_COST;
				else break;
			case 'a':
			case 'à':
			case 'á':
			case 'â':
				if (charDest == 'a' || charDest == 'à' || charDest == 'á' || charDest == 'â') return ACCENT_CONVERSION_COST;
				else break;
			case 'é':
			case 'è':
			case 'ê':
			case 'e':
				if (charDest == 'e' || charDest == 'é' || charDest == 'è' || charDest == 'ê') return ACCENT_CONVERSION_COST;
				else break;
			// Only a plain 'i' gets the 'y' discount; the accented forms reach the same check but
			// fail the charOrg test.
			case 'i':
			case 'ì':
			case 'í':
			case 'î':
			case 'ï':
				if (charDest == 'i' || charDest == 'ì' || charDest == 'í' || charDest == 'î' || charDest == 'ï') return ACCENT_CONVERSION_COST;
				else if (charOrg == 'i' && charDest == 'y') return Y_TO_I_COST;
				else break;
			case 'ó':
			case 'ò':
			case 'ô':
			case 'o':
				if (charDest == 'o' || charDest == 'ò' || charDest == 'ó' || charDest == 'ô') return ACCENT_CONVERSION_COST;
				else break;
			case 'u':
			case 'û':
			case 'ú':
			case 'ù':
				if (charDest == 'u' || charDest == 'ù' || charDest == 'ú' || charDest == 'û') return ACCENT_CONVERSION_COST;
				else break;
			// When the target is not 'ü' this falls through, so 'y' also gets the 'ý' and 'i'
			// discounts.
			case 'y':
				if (charDest == 'ü') return Y_TO_U_UMLAUT_COST;
			case 'ý': 
				if (charDest == 'ý' || charDest == 'y') return ACCENT_CONVERSION_COST;
				else if (charDest == 'i') return Y_TO_I_COST; //TODO: extract to trait to germanic language 
				else break;
			// Swapping a hard and a soft hyphen costs split minus HYPHENATION_COST, which is 1.5 -
			// 0.5 = 1 by default, or 0.5 when splitting is disabled.
			case '-':
				if (charDest == '\u00ad') // word splitting caused by absence of space keyboard 
				{
					if (split < Float.MAX_VALUE) return this.split - HYPHENATION_COST;
					else return HYPHENATION_COST;
				}
				else break;
			// With splitting enabled a soft hyphen may only become a hard hyphen, and any other
			// target costs Float.MAX_VALUE. With splitting disabled other targets cost 1.
			case '\u00ad': // soft hyphen
				if (charDest == '-') // charDest '-' in the middle of a word means a soft-wordsplit.
				{
					if (split < Float.MAX_VALUE) return this.split - HYPHENATION_COST;
					else return HYPHENATION_COST;
				} else if (split < Float.MAX_VALUE) return Float.MAX_VALUE;
				break;
			//Germanic languages
			case 'k':
				if (charDest == 'c') return K_TO_C_COST;
				else break;
			case 'c':
				if (charDest == 'k') return K_TO_C_COST;
				else if (charDest == 'z') return Z_TO_C_COST;
				else break;
			case 'z':
				if (charDest == 'c') return Z_TO_C_COST;
				else break;
			default:
				break;
			}

			return 1;
		}
		return 0;
	}

	/**
	 * Cost of writing one character in place of two, e.g. 'ß' for 'ss' or 'ä' for 'ae'.
	 */
	@Override
	public float substitute21(char charOrg1, char charOrg2, char charDest) {
		// Float.MAX_VALUE marks a combination with no two-to-one rewrite; substitute12 lists the
		// same pairs in the other direction.
		switch (charDest) {
		case 'ß': if (charOrg1 == 's' &&  charOrg2 == 's') return LIGATURE_CONVERSION_COST;
				  else break;
		case 'f': if (charOrg1 == 'p' &&  charOrg2 == 'h') return LIGATURE_CONVERSION_COST;
				  else break;
		case 'ä': if (charOrg1 == 'a' &&  charOrg2 == 'e') return LIGATURE_CONVERSION_COST;
				  else break;
		case 'ö': if (charOrg1 == 'o' &&  charOrg2 == 'e') return LIGATURE_CONVERSION_COST;
				  else break;
		case 'ü': if (charOrg1 == 'u' && charOrg2 == 'e') return LIGATURE_CONVERSION_COST;
				  else break;
	  }
	  return Float.MAX_VALUE;
	};
	
	@Override
	public float substitute12(char charOrg, char charDest1, char charDest2) {
		switch (charOrg) {
		case 'ß': if (charDest1 == 's' &&  charDest2 == 's') return LIGATURE_CONVERSION_COST; 
					else break;
		case 'f': if (charDest1 == 'p' &&  charDest2 == 'h') return LIGATURE_CONVERSION_COST;
					else break;
		case 'ä': if (charDest1 == 'a' && charDest2 == 'e') return LIGATURE_CONVERSION_COST;
					else break;
		case 'ö': if (charDest1 == 'o' && charDest2 == 'e') return LIGATURE_CONVERSION_COST;
					else break;
		case 'ü': if (charDest1 == 'u' && charDest2 == 'e') return LIGATURE_CONVERSION_COST;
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
