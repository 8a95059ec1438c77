package com.id.shared.app.util.trie;

import java.io.IOException;
import java.io.Serializable;

/**
 * {@link MCMTrieNode} stellt einen Ziel-Knoten dar, indexiert auf Basis von {@link MultiCharMapIndex}.
 *
 * @param <T>
 */
public class MCMTrieNode<T> extends MultiCharMapIndex implements Serializable {
	private static final long serialVersionUID = 7258617962115464494L;

	/**
	 * Anzahl der Payload-Einträge des Knotens.
	 */
	int occurrences;

	/**
	 * Startindex des Segments.
	 */
	int segmentStart;

	/**
	 * Die Länge des Segments.
	 */
	int segmentLength;

	/**
	 * Standard package private Konstruktor, initialisiert {@link #occurrences}, {@link #segmentStart} und {@link #segmentLength}.
	 */
	MCMTrieNode() {
		occurrences = 0;
		// A segment start of -1 marks a node that owns no segment yet.
		segmentStart = -1;
		segmentLength = 0;
	}

	@Override
	public void clear() {
		super.clear();
		occurrences = 0;
		segmentStart = 0;
		segmentLength = 0;
	}

	/**
	 * Setzt die Anzahl der dem Knoten zugeordneten Payload-Einträge auf 0.
	 */
	public void clearPayload() {
		occurrences = 0;
	}

	/**
	 * Liefert die Anzahl der Payload-Einträge des Knotens.
	 */
	public int getPayloadSize() {
		return occurrences;
	}

	/**
	 * Dump des Teilbaums, dessen Wurzel der Knoten bildet.
	 * 
	 * @param showEmpty Angabe, ob auch Knoten angezeigt werden sollen, zu denen kein Occurrence gespeichert ist.
	 * @param a Ziel für den Dump.
	 * @param left Präfix des Knotens.
	 */
	<I extends MCMTrieNode<T>> void dump(MCMTrie<T, I> trie, boolean showEmpty, Appendable a, String left) throws IOException {
		// dieser Knoten ist vom Knotentyp I des Tries
		@SuppressWarnings("unchecked")
		I trieNode = (I) this;

		String segment = trie.getSegment(trieNode);
		// Nodes without occurrences are printed only on request, but their children are always
		// visited.
		if (occurrences > 0 || showEmpty) {
			a.append(left);
			if (segment.length() > 0) {
				a.append("{").append(segment).append("}");
			}

			if (occurrences > 0) {
				a.append(": (").append(Integer.toString(occurrences)).append(") ");
				a.append(String.valueOf(trie.get(trieNode))); 
			}
			a.append("\n");
		}

		// no children, return
		if (size() == 0) {
			return;
		}

		// add to left child by child
		StringBuilder sb = new StringBuilder(left);
		if (segment.length() > 0) {
			sb.append("{").append(segment).append("}");
		}
		int end = sb.length();
		// One placeholder character is appended once and overwritten with each child's key, so the
		// shared prefix is not rebuilt per child.
		sb.append((char) 0);

		for (int i = 0, size = size(); i < size; ++i) {
			// Position i gives both the key and the child reached through it.
			sb.setCharAt(end, trie.getKey(trieNode, i));
			trie.getValue(trieNode, i).dump(trie, showEmpty, a, sb.toString());
		}
	}

	/**
	 * Zählt für den Teilbaum Knoten je Tiefe, je Anzahl Kinder und je Anzahl Occurrences; größere Werte landen im letzten Feld.
	 */
	<I extends MCMTrieNode<T>> void statistics(MCMTrie<T, I> trie, int level, int[] children, int[] depth, int[] occurrences) {
		// Values at or beyond the last index of each histogram are counted in its last field, so
		// every array needs at least one element.
		if (level < depth.length - 1) ++depth[level]; else ++depth[depth.length - 1];
		int size = size();
		if (size < children.length - 1) ++children[size]; else ++children[children.length - 1];
		if (this.occurrences < occurrences.length - 1) ++occurrences[this.occurrences]; else ++occurrences[occurrences.length - 1];

		@SuppressWarnings("unchecked")
		I trieNode = (I) this;
		for (int i = 0; i < size; ++i) {
			trie.getValue(trieNode, i).statistics(trie, level + 1, children, depth, occurrences);
		}
	}
}
