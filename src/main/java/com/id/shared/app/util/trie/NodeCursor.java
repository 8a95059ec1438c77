package com.id.shared.app.util.trie;

/**
 * Ein {@link NodeCursor} c(n) dient dem Iterieren über den zugeordneten Knoten.
 * 
 * Dazu liefert der Cursor einen kumulierten Prefix der vorherigen Knoten und eine Position im Knoten.
 * 
 * @param <T>
 * @param <I>
 */
class NodeCursor<T, I extends MCMTrieNode<T>> {
	/**
	 * Elterncursor, d.h. n-1.
	 */
	private final NodeCursor<T, I> parent;

	/**
	 * Cursor-Knoten, d.h. n. 
	 */
	private final I node;

	/**
	 * Kumulierter Prefix inkl. dem Segment, welches in {@link #node} gespeichert ist.
	 */
	private final String prefix;

	/**
	 * Position im Knoten n des Cursors c(n).
	 */
	private int position;

	/**
	 * Public Konstruktor für {@link NodeCursor}.
	 * 
	 * Die initiale {@link #position} ist {@code -2}, wenn der Knoten Payload besitzt, sonst {@code -1}.
	 * 
	 * @param parent Cursor auf parent.
	 * @param node Knoten, für den der Cursor definiert wird.
	 * @param prefix Kumulierter Prefix.
	 */
	public NodeCursor(NodeCursor<T, I> parent, I node, String prefix) {
		this.parent = parent;
		this.node = node;
		this.prefix = prefix;
		if (node.getPayloadSize() > 0) {
			// The cursor starts at -2 so the first advance lands on -1, which atEntry reports as
			// the node's own payload before any child.
			position = -2;
		}
		else {
			// Without payload, the first advance goes straight to child 0.
			position = -1;
		}
	}
	
	/**
	 * Liefert n-1.
	 */
	public NodeCursor<T, I> getParent() {
		return parent;
	}

	/**
	 * Liefert die privat gespeicherte Cursor-Position.
	 */
	public int getPosition() {
		return position;
	}
	

	/**
	 * Liefert den gespeicherten Knoten.
	 */
	public I getNode() {
		return node;
	}

	/**
	 * Liefert den gespeicherten Prefix.
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * Liefert {@code true}, wenn der Cursor auf den Eintrag des Knotens selbst zeigt.
	 * 
	 * @return {@code true}, wenn die Position {@code -1} ist und der Knoten Payload besitzt.
	 */
	public boolean atEntry() {
		// Position -1 on a node without payload only means "before the first child".
		return position == -1 && node.getPayloadSize() > 0;
	}

	/**
	 * Liefert {@code true}, wenn es nach der aktuellen Position noch einen Kindknoten von {@link #node} gibt.
	 */
	public boolean hasNext() {
		// From -2 the next step is the entry at -1, so hasNext is true even for a leaf with
		// payload.
		return position + 1 < node.size();
	}

	/**
	 * Setzt die Position auf den nächsten Wert und liefert diesen.
	 * 
	 * @return neue Position.
	 */
	public int advance() {
		++position;
		return position;
	}
}
