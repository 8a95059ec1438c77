package com.id.shared.app.util.trie;

import java.io.Serializable;

class IntMCMTrieNode extends MCMTrieNode<Integer> implements Serializable {
	private static final long serialVersionUID = -1319019108902420319L;

	/** Startposition des Occurrence-Segments im Payload; {@code -1}, wenn keines belegt ist. */
	int payloadStart;

	public IntMCMTrieNode() {
		super();
		payloadStart = -1;
	}

	@Override
	public boolean invariant() {
		// Invariante 1: occurrences und Occurrence-Segment müssen synchron sein
		boolean check = true;
		// A node with entries must own a segment, and a node without entries must not.
		if ((occurrences <= 0) != (payloadStart < 0)) {
			check = false;
			logger.error("occurrences= " + occurrences + ", but payloadStart= " + payloadStart);
		}

		return super.invariant() && check;
	}
}
