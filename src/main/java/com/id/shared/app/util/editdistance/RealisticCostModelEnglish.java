package com.id.shared.app.util.editdistance;

public class RealisticCostModelEnglish extends RealisticCostModel {
	
	/** Cost of confusing 'e' and 'a'. */
	public final static float E_TO_A_COST = 0.5f;

	/** Elements 'z' and 'c' have a similar pronunciation and are occasionally mixed up. */
	public final static float Z_TO_C_COST = 0.75f;

	/** Elements 'c' and 's' have a similar pronunciation and are mixed up in both directions. */
	public final static float C_TO_S_COST = 0.5f;

	public RealisticCostModelEnglish(KeyboardCostModel keyboardModel) {
		super(keyboardModel);
	}

	/**
	 * English version. Favoring 'c' vs 'z' and 'c' vs 's', because
	 * of confusion in usage leading to frequent errors.
	 */
	@Override
	protected float substituteCost(char o, char d) {
		// Only 'c' to 'z', 'c' to 's' and 's' to 'c' are discounted. 'z' to 'c' and every other
		// distinct pair cost 1, and identical characters cost 0.
		if (o!=d) {
			switch(o) {
			case 'c':
				switch (d) {
				case 'z': return Z_TO_C_COST;
				case 's': return C_TO_S_COST;
				}		
				break;
			case 's':
				switch (d) {
				case 'c': return C_TO_S_COST;
				}		
				break;
			}
			return 1;
		}
		else {
			return 0;
		}
	}


}
