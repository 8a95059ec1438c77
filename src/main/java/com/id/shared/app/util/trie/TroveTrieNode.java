/*
 * One node of the Trove-backed trie, holding its character, an insertion count and a lazily
 * created short-keyed child map. insert, remove and lookup recurse through the key by index.
 * remove prunes empty branches and sets the map back to null, so a null map marks a leaf.
 */
package com.id.shared.app.util.trie;

import gnu.trove.TShortObjectHashMap;
import gnu.trove.TShortObjectIterator;

import java.io.IOException;

class TroveTrieNode {
    char c;
    int occurances;

    TShortObjectHashMap<TroveTrieNode> children;

    TroveTrieNode(char c) {
	this.c = c;
	this.occurances = 0;
	this.children = null;
    }

    int insert(String s, int i) {
	if (s == null || i >= s.length()) {
	    return 0;
	}
	if (children == null) {
	    children = new TShortObjectHashMap<TroveTrieNode>();
	}
	char ch = s.charAt(i);
	// char and short are both 16 bits, so the cast keeps every character distinct as a key.
	TroveTrieNode child = children.get((short) ch);
	if (child == null) {
	    child = new TroveTrieNode(ch);
	    children.put((short) ch, child);
	}
	// Only the node for the last character counts the key, and the new count is returned.
	if (i == s.length() - 1) {
	    child.occurances++;
	    return child.occurances;
	}
	return child.insert(s, i + 1);
    }

    /**
     * Clears the key's count completely and returns whether it was positive. Missing paths or an
     * empty key return false.
     */
    boolean remove(String s, int i) {
	if (children == null || s == null || i >= s.length()) {
	    return false;
	}
	char ch = s.charAt(i);
	TroveTrieNode child = children.get((short) ch);
	if (child == null) {
	    return false;
	}
	boolean r;
	if (i == s.length() - 1) {
	    int occurances = child.occurances;
	    child.occurances = 0;
	    r = occurances > 0;
	} else {
	    r = child.remove(s, i + 1);
	}
	// Prunes the child once it has no children and no count, and drops the map when it becomes
	// empty.
	if (child.children == null && child.occurances == 0) {
	    children.remove((short) child.c);
	    if (children.size() == 0) {
		children = null;
	    }
	}
	return r;
    }

    TroveTrieNode lookup(String s, int i) {
	if (s == null) {
	    return null;
	}
	if (i >= s.length() || children == null) {
	    return null;
	}
	if (i == s.length() - 1) {
	    return children.get((short) s.charAt(i));
	}
	TroveTrieNode child = children.get((short) s.charAt(i));
	return child == null ? null : child.lookup(s, i + 1);
    }

    /**
     * Each line shows the node's character after the path above it and the count in brackets. The
     * root's zero character is left out of the paths passed to its children.
     */
    void dump(Appendable appendable, String prefix) throws IOException {
	appendable.append(prefix + this.c + "(" + this.occurances + ")" + "\n");
	if (children == null) {
	    return;
	}
	for (TShortObjectIterator i = children.iterator(); i.hasNext();) {
	    i.advance();
	    TroveTrieNode child = (TroveTrieNode) i.value();
	    child.dump(appendable, prefix + (this.c == 0 ? "" : this.c));
	}
    }

}
