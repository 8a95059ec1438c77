/*
 * Same as the German model, except the first-letter insertion and deletion penalty is 1.3.
 */
package com.id.shared.app.util.editdistance;

public class RealisticCostModelGermanPharma extends RealisticCostModelGerman {

	public RealisticCostModelGermanPharma(KeyboardCostModel keyboard) {
		super(keyboard);
		initialPenalty = 1.3f;
	}

}
