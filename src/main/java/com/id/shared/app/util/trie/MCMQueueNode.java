package com.id.shared.app.util.trie;

import java.io.Serializable;

class MCMQueueNode<I extends MCMTrieNode> implements Comparable<MCMQueueNode<I>>, Serializable {
	private static final long serialVersionUID = 1694083966303596390L;

	I node;

	/** Distance of the word up to this node. */
	float distance;

	/** Saves the current string up to the actual node. */
	String word;

	/** Whether a word ends at this node. */
	boolean wordExists;
	float wordDistance;

	MCMQueueNode(I node, float distance, String word, boolean wordExists, float wordDistance) {
		this.node = node;
		this.distance = distance;
		this.word = word;
		this.wordExists = wordExists;
		this.wordDistance = wordDistance;
	}

	public int compareTo(MCMQueueNode<I> that) {
		// sort by distance first, then by payload size in descending order
		int cmp = Float.compare(this.distance, that.distance);
		if (cmp == 0) {
			// Ties at equal distance go to the node with more occurrences, because the operands
			// are reversed.
			cmp = that.node.occurrences - this.node.occurrences;
		}
		return cmp;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof MCMQueueNode)) {
			return false;
		}

		@SuppressWarnings("unchecked")
		MCMQueueNode<I> other = (MCMQueueNode<I>) obj;
		// Equality uses only distance and occurrence count, like compareTo, so different words
		// with equal cost and count are equal.
		return this.distance == other.distance && this.node.occurrences == other.node.occurrences;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// The hash uses the same two fields as equals, so equal nodes hash alike.
		int result = (int) (prime + distance * prime);
		result += node.occurrences * prime;
		return result;
	}

	public String toString() {
		return word + ": [" + distance + "," + wordDistance + "]";
	}
}
