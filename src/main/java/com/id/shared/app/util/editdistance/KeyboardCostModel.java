/*
 * Makes substitution cost depend on key position: subclasses answer isNeighbor for two characters,
 * and substitute maps that answer to one of two fixed costs.
 */
package com.id.shared.app.util.editdistance;

/**
 * model for keyboard-sensitve cost models.
 * 
 * 
 */

public abstract class KeyboardCostModel extends PrimitiveCostModel {

	private static final float KEYBOARD_NEIGHBOR_SUBSTITUTION_COST = 0.85f;
	private static final float KEYBOARD_DEFAULT_SUBSTITUTION_COST = 100.0f;

	protected abstract boolean isNeighbor(final char a, final char b);

	//conditional/keyboard dependent substitution cost
	@Override
    public float substitute(final char a, final char b) {
        // Any pair isNeighbor rejects costs 100, far above the 0.85 charged for a neighbor pair.
        return isNeighbor(a, b) ? KEYBOARD_NEIGHBOR_SUBSTITUTION_COST
                : KEYBOARD_DEFAULT_SUBSTITUTION_COST;
	}

}
