/*
 * Callback contract for walking an and/or tree: atoms are tested directly, while each disjunction
 * and conjunction gets a start hook, one child visitor per branch, a report of each child's
 * result, and an end hook.
 */
package com.id.shared.visitors;

public interface AndOrVisitor<N, V extends AndOrVisitor<N, V>> {

	public boolean visitAtom(N atom);

	public default boolean startDisjunction(N disjunction) {
		return true;
	}

	public V createDisjunctVisitor(N disjunction);

	public boolean returnDisjunctVisitor(V child, boolean isFulfilled);

	/**
	 * By default the combined result passes through unchanged.
	 */
	public default boolean endDisjunction(N disjunction, boolean isFulfilled) {
		return isFulfilled;
	}

	public default boolean startConjunction(N conjunction) {
		return true;
	}

	public V createConjunctVisitor(N conjunction);

	public boolean returnConjunctVisitor(V child, boolean isFulfilled);

	public default boolean endConjunction(N conjunction, boolean isFulfilled) {
		return isFulfilled;
	}
}
