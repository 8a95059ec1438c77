/*
 * Extends the German typing cost model with cheaper substitutions for characters that optical text
 * recognition tends to confuse. substituteCost first takes the German cost and returns 0 at once
 * for identical characters. Otherwise it checks a per-character table of specific confusions and,
 * only if none matches, the static groups of similar-looking characters; the cheaper of the typing
 * and OCR cost wins. substitute12 adds OCR readings of one character as two, while substitute21
 * just passes on the German cost. The groups are filled once in the static initializer and shared
 * by every instance.
 */
package com.id.shared.app.util.editdistance;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class RealisticCostModelGermanOCR extends RealisticCostModelGerman {
	
	/** If two letters are substitutable with a frequent substitution, then the cost is lower */
	private final static float COST_FREQUENT = 0.2f;
	/** If two letters may be substitutable with a rare substitution, then the cost is lower */
	private final static float COST_RARE = 0.4f;
	/**
	 * A character may sit in several groups ('o' is in three, 'u' in two), and sharing any one
	 * group with the other character is enough for the rare cost.
	 */
	private static Collection<Set<Character>> characterSimilaritySets = new HashSet<>();

	static {
		/*
		 * groups of characters that OCR commonly confuses
		 */
		{
			// Groups are symmetric: any two members match in either direction. The switch in
			// substituteCost is one-directional, so 'l' to 't' and 't' to 'l' are listed
			// separately.
			Set<Character> characterSimilaritySet1 = new HashSet<>();
			characterSimilaritySet1.add('l');
			characterSimilaritySet1.add('1');
			characterSimilaritySet1.add('t');
			characterSimilaritySet1.add('j');
			characterSimilaritySet1.add('i');
			characterSimilaritySet1.add('r');
			characterSimilaritySet1.add('f');
			characterSimilaritySet1.add(')');
			characterSimilaritySet1.add('(');
			characterSimilaritySet1.add('[');
			characterSimilaritySet1.add(']');
			characterSimilaritySet1.add('!');

			Set<Character> characterSimilaritySet2 = new HashSet<>();
			characterSimilaritySet2.add('o');
			characterSimilaritySet2.add('c');
			characterSimilaritySet2.add('d');
			characterSimilaritySet2.add('0');

			Set<Character> characterSimilaritySet3 = new HashSet<>();
			characterSimilaritySet3.add('e');
			characterSimilaritySet3.add('@');
			characterSimilaritySet3.add('a');
			characterSimilaritySet3.add('z');
			characterSimilaritySet3.add('u');
			characterSimilaritySet3.add('ü');

			Set<Character> characterSimilaritySet4 = new HashSet<>();
			characterSimilaritySet4.add('h');
			characterSimilaritySet4.add('b');
			characterSimilaritySet4.add('n');

			Set<Character> characterSimilaritySet5 = new HashSet<>();
			characterSimilaritySet5.add('u');
			characterSimilaritySet5.add('v');
			characterSimilaritySet5.add('y');

			Set<Character> characterSimilaritySet6 = new HashSet<>();
			characterSimilaritySet6.add('q');
			characterSimilaritySet6.add('g');
			characterSimilaritySet6.add('o');

			Set<Character> characterSimilaritySet7 = new HashSet<>();
			characterSimilaritySet7.add('7');
			characterSimilaritySet7.add('z');
			characterSimilaritySet7.add('2');

			Set<Character> characterSimilaritySet7bis = new HashSet<>();
			characterSimilaritySet7bis.add('?');
			characterSimilaritySet7bis.add('ß');

			Set<Character> characterSimilaritySet8 = new HashSet<>();
			characterSimilaritySet8.add('6');
			characterSimilaritySet8.add('ö');
			characterSimilaritySet8.add('o');
			characterSimilaritySet8.add('0');
			
			Set<Character> characterSimilaritySet9 = new HashSet<>();
			characterSimilaritySet9.add('3');
			characterSimilaritySet9.add('b');
			
			Set<Character> characterSimilaritySet10 = new HashSet<>();
			characterSimilaritySet10.add('k');
			characterSimilaritySet10.add('<');
			
			Set<Character> characterSimilaritySet11 = new HashSet<>();
			characterSimilaritySet11.add('3');
			characterSimilaritySet11.add('B');

			characterSimilaritySets.add(characterSimilaritySet1);
			characterSimilaritySets.add(characterSimilaritySet2);
			characterSimilaritySets.add(characterSimilaritySet3);
			characterSimilaritySets.add(characterSimilaritySet4);
			characterSimilaritySets.add(characterSimilaritySet5);
			characterSimilaritySets.add(characterSimilaritySet6);
			characterSimilaritySets.add(characterSimilaritySet7);
			characterSimilaritySets.add(characterSimilaritySet7bis);
			characterSimilaritySets.add(characterSimilaritySet8);
			characterSimilaritySets.add(characterSimilaritySet9);
			characterSimilaritySets.add(characterSimilaritySet10);
			characterSimilaritySets.add(characterSimilaritySet11);
		}
	}
	
	public RealisticCostModelGermanOCR(KeyboardCostModel keyboard) {
		super(keyboard);
	}

	@Override
	protected float substituteCost(char charOrg, char charDest) {
		// standard modification cost calculation:
		final float costTypo = super.substituteCost(charOrg, charDest);
		// Only identical characters give 0 here and skip the OCR lookup. Any nonzero typing cost,
		// including the default 1, still goes through the OCR rules.
		if (costTypo == 0) // no modification
			return costTypo;

		// Float.MAX_VALUE stands for "no OCR rule matched", so it always loses the final minimum
		// against costTypo.
		float costOCRChange = Float.MAX_VALUE;
		// case-specific:
		switch (charOrg) {
		case 'l':
			if (charDest == 'j' || charDest == 't')
				costOCRChange = COST_RARE;
			break;
		// Both checks run, but they cannot both match: 'l' gets the frequent cost and 'f' the rare
		// one.
		case 'i':
			if (charDest == 'f')
				costOCRChange = COST_RARE;
			if (charDest == 'l')
				costOCRChange = COST_FREQUENT;
			break;
		case 't':
			if (charDest == '1' || charDest == 'l')
				costOCRChange = COST_RARE;
			break;
		case 'd':
			if (charDest == 'o')
				costOCRChange = COST_RARE;
			break;
		case 'o':
			// 'o' read as 'g', 'c' or '0' costs the rare amount.
			if ("gc0".indexOf(charDest)>=0) costOCRChange = COST_RARE;
			break;
		case 'g':
			if (charDest == 'a' || charDest=='o')
				costOCRChange = COST_RARE;
			if (charDest == 'q')
				costOCRChange = COST_FREQUENT;
			break;
		case 'h':
			if (charDest == 'n' || charDest=='b')
				costOCRChange = COST_RARE;
			break;
		case 'n':
			if (charDest == 'h')
				costOCRChange = COST_RARE;
			break;
		case 'v':
			if (charDest == 'y' || charDest=='@')
				costOCRChange = COST_RARE;
			break;
		case 'z':
			if (charDest == '@')
				costOCRChange = COST_RARE;
			break;
		case 'f':
			if (charDest == ']')
				costOCRChange = COST_RARE;
			break;
		case 'r':
			if (charDest == 't')
				costOCRChange = COST_RARE;
			break;
		}
		
		// general rule: are the characters in sets that are often confused?
		if (costOCRChange > 10000) {
			for (Set<Character> characterSimilaritySet : characterSimilaritySets) {
				if (characterSimilaritySet.contains(charOrg) && characterSimilaritySet.contains(charDest)) {
					costOCRChange = COST_RARE;
					break;
				}
			}
		}
		// For example, 'ü' to 'u' costs 0.5 as a German umlaut drop but 0.4 through the shared
		// group, so 0.4 is returned. 'c' to 'k' shares no group, so it keeps the German 0.75.
		return costTypo < costOCRChange ? costTypo : costOCRChange;
	};

	@Override
	public float substitute21(char charOrg1, char charOrg2, char charDest) {
		final float costTypo = super.substitute21(charOrg1, charOrg2, charDest);
		
		float costOCRChange = Float.MAX_VALUE;
		
		// No OCR rule is applied here, so the result is always the German ligature cost or
		// Float.MAX_VALUE.
		return costTypo < costOCRChange ? costTypo : costOCRChange;
	};
	
	@Override
	public float substitute12(char charOrg, char charDest1, char charDest2) {
		final float costTypo = super.substitute12(charOrg, charDest1, charDest2);
		
		float costOCRChange = Float.MAX_VALUE;
		// Only the listed one-to-two splits apply. For example, 'm' against "rn" gets 0.2, while
		// the German rules give Float.MAX_VALUE for it, so 0.2 wins.
		switch (charOrg) {
		case 'a':
			if (charDest1 == '1' && charDest2 == '\\') {
				costOCRChange = COST_FREQUENT;
			}
			break;
		case 'm':
			if (charDest1 == 'r' && charDest2 == 'n') {
				costOCRChange = COST_FREQUENT;
			}
			else if (charDest1 == 'h' && charDest2 == 'i') {
				costOCRChange = COST_RARE;
			}
			break;
		case 'n':
			if (charDest1 == 'r' && charDest2 == 'i') {
				costOCRChange = COST_FREQUENT;
			}
			break;
		case 'b':
			if (charDest1 == 'l' && charDest2 == '3') {
				costOCRChange = COST_FREQUENT;
			}
			break;
		case 'k':
			if (charDest1 == '-' && charDest2 == '<') {
				costOCRChange = COST_RARE;
			}
			break;
		}
		return costTypo < costOCRChange ? costTypo : costOCRChange;
	};

}
