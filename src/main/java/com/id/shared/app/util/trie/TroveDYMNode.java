/*
 * A priority-queue entry for the best-match search in TroveTrieImpl, holding a trie node, its path
 * string, its prefix distance and, when the path is a stored word, the word's full edit distance.
 */
package com.id.shared.app.util.trie;

class TroveDYMNode implements Comparable<TroveDYMNode> {

    TroveDYMNode(TroveTrieNode node, float distance, String word,
	    boolean wordExists, float wordDistance) {
	this.node = node;
	this.distance = distance;
	this.word = word;
	this.wordExists = wordExists;
	this.wordDistance = wordDistance;
    }

    TroveTrieNode node;
    String word;
    float distance;

    boolean wordExists;
    float wordDistance;

    /**
     * Lower prefix distance sorts first, and ties favor the node with more occurrences. equals and
     * hashCode use the same two fields.
     */
    public int compareTo(TroveDYMNode o) {
	if (distance == o.distance) {
	    return o.node.occurances - node.occurances;
	}
	return distance < o.distance ? -1 : 1;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj) {
	    return true;
	}
	if (obj == null) {
	    return false;
	}
	if (!(obj instanceof TroveDYMNode)) {
	    return false;
	}
	final TroveDYMNode other = (TroveDYMNode) obj;
	return distance == other.distance
		&& other.node.occurances == node.occurances;
    }

    @Override
    public int hashCode() {
	return (int) (31 + distance * 31) + node.occurances * 31;
    }

    @Override
    public String toString() {
	return word + ":" + distance;
    }
}
