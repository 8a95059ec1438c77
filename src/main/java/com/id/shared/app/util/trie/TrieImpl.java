/*
 * A character trie that counts how often each key string was inserted and finds a close stored key
 * by best-first search over prefix edit distance. Keys are lowercased first unless the trie is
 * case-sensitive. Insert, remove and lookup each walk the private TrieNode tree one character at a
 * time. bestMatch explores that tree through a priority queue of DYMNode entries and uses
 * EditDistance to rank prefixes and complete words. Map-style members other than containsKey,
 * isEmpty and clear throw UnsupportedOperationException.
 */
package com.id.shared.app.util.trie;

import com.id.shared.app.util.editdistance.CostModel;
import com.id.shared.app.util.editdistance.EditDistance;
import com.id.shared.visitors.Aggregator;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

public class TrieImpl<T> implements Trie<T> {

    /**
     * The root carries character 0 and never counts as a key end, because TrieNode.insert only
     * increments the count of a child node.
     */
    TrieNode root;

    /**
     * Counts distinct keys with a nonzero count. It rises when a key's count reaches 1 and falls
     * when remove clears a count that was above 0.
     */
    private int size = 0;

    /**
     * When false, every key is lowercased before it is stored, removed, looked up or matched, so
     * "Cat" and "cat" share one node.
     */
    protected boolean caseSensitive;

    public TrieImpl(boolean caseSensitive) {
	this.caseSensitive = caseSensitive;
	root = new TrieNode((char) 0);
    }

    /**
     * Returns the key's new count, so 1 means a new key. A null key returns 0, and so does an
     * empty key, which leaves the trie unchanged.
     */
    public int insert(String key, T value) {
	if (key == null) {
	    return 0;
	}
	int v = root.insert(caseSensitive ? key : key.toLowerCase(), 0);
	if (v == 1) {
	    size++;
	}
	return v;
    }

    public int insert(String key, T value,
	    Aggregator<T, Collection<T>> aggregator) {
	return insert(key, value);
    }

    /**
     * Returns the sum of the counts that each insert returns. For example, two values under a new
     * key "a" give 1 + 2 = 3. A null collection gives 0.
     */
    public int insert(String key, Collection<T> values) {
	int result = 0;
	if (values != null) {
	    for (T t : values) {
		result += insert(key, t);
	    }
	}
	return result;
    }

    /**
     * Clears the whole count rather than decrementing it, so a key inserted three times is gone
     * after one remove.
     */
    public boolean remove(String key) {
	if (key == null) {
	    return false;
	}
	if (root.remove(caseSensitive ? key : key.toLowerCase(), 0)) {
	    size--;
	    return true;
	}
	return false;
    }

    /**
     * The lookup can land on a node that is only a prefix, and such a node reports 0.
     */
    public int frequency(String key) {
	if (key == null) {
	    return 0;
	}
	TrieNode n = root.lookup(caseSensitive ? key : key.toLowerCase(), 0);
	return n == null ? 0 : n.occurances;
    }

    public boolean contains(String key) {
	if (key == null) {
	    return false;
	}
	TrieNode n = root.lookup(caseSensitive ? key : key.toLowerCase(), 0);
	return n != null && n.occurances > 0;
    }

    public int size() {
	return size;
    }

    public String toString() {
	return root.toString();
    }

    /**
     * Finds the stored key with the lowest edit distance to key, breaking ties by the higher
     * count. It searches within maxEditDistance and until timeLimitMillis runs out. A null result
     * means no word was reached.
     */
    public String bestMatch(String key, long timeLimitMillis,
	    float maxEditDistance) {
	if (!caseSensitive) {
	    key = key.toLowerCase();
	}
	PriorityQueue<DYMNode> q = new PriorityQueue<DYMNode>();
	EditDistance ed = new EditDistance(key);
	CostModel costModel = ed.getCostModel();
	// A sentinel at the root with no word. It is replaced by the first word found, and its NaN
	// word distance is never compared.
	DYMNode min = new DYMNode(root, ed.prefixEditDistance("", costModel),
		"", false, Float.NaN);
	DYMNode current = min;

	int spins = 0;
	// the clock is only checked every 1000 iterations
	for (long start = System.currentTimeMillis(); spins++ % 1000 != 0
		|| System.currentTimeMillis() - start <= timeLimitMillis;) {
	    if (current.node.children != null) {
		Set<Character> children = current.node.children.keySet();
		for (char x : children) {
		    TrieNode child = current.node.children.get(x);
		    String candidateString = current.word + x;
		    float ped = ed.prefixEditDistance(candidateString,
			    costModel);
		    // Prunes every subtree whose prefix distance exceeds the current bound, and that bound
		    // shrinks as better words are found.
		    if (ped <= maxEditDistance) {
			boolean wordExists = child.occurances > 0;
			float wordDistance = wordExists ? ed.editDistance(
				candidateString, costModel) : Float.NaN;
			q.add(new DYMNode(child, ped, candidateString,
				wordExists, wordDistance));
		    }
		}
	    }
	    // The queue yields the lowest prefix distance first. An empty queue means the search space
	    // is exhausted.
	    current = q.poll();
	    if (current == null) {
		break;
	    }
	    if (current.wordExists) {
		if (!min.wordExists) {
		    min = current;
		} else {
		    float deltaDistance = current.wordDistance
			    - min.wordDistance;
		    if (deltaDistance < 0) {
			min = current;
		    } else if (deltaDistance == 0
			    && current.node.occurances > min.node.occurances) {
			min = current;
		    }

		}
		// Tightens the bound to the best word's distance. For example, with a bound of 2 and a
		// word found at distance 1, later prefixes must be within 1.
		if (min.wordDistance < maxEditDistance) {
		    maxEditDistance = min.wordDistance;
		}
	    }
	}
	return min.wordExists ? min.word : null;
    }

    public void dump(Appendable appendable) throws IOException {
	root.dump(appendable, "");
    }

    public void shrink() {
    }

    /**
     * Builds percentage histograms of child counts and depths over all nodes. Both arrays sum to
     * the node count, because each node adds one to each array.
     */
    public void statistics(StringBuilder s) {
	int[] children = new int[256];
	int[] depth = new int[256];
	root.statistics(0, children, depth);
	int total = 0;
	for (int i : children) {
	    total += i;
	}
	s.append("size: " + size + "\n");
	s.append("children.size()\tcount(*)\n");

	for (int i = 0; i < children.length; i++) {
	    // The integer division runs first. For example, with 1 of 3 nodes, 1000 * 1 / 3 = 333 and
	    // 333 / 10f = 33.3.
	    float pct = 1000 * children[i] / total / 10f;
	    if (pct > 0) {
		s.append(i + "\t" + pct + "%\n");
	    }
	}
	s.append("depth\tcount(*)\n");
	for (int i = 0; i < depth.length; i++) {
	    float pct = 1000 * depth[i] / total / 10f;
	    if (pct > 0) {
		s.append(i + "\t" + pct + "%\n");
	    }
	}

    }

    /**
     * Children are created lazily and set back to null when empty, so a null map marks a leaf.
     * occurances is nonzero only where an inserted key ends.
     */
    private static class TrieNode {
	char c;
	int occurances;

	Map<Character, TrieNode> children;

	TrieNode(char c) {
	    this.c = c;
	    this.occurances = 0;
	    this.children = null;
	}

	/**
	 * Creates any missing nodes along the path. On the last character it increments that child's
	 * count and returns the new value.
	 */
	int insert(String s, int i) {
	    if (s == null || i >= s.length()) {
		return 0;
	    }
	    if (children == null) {
		children = new HashMap<Character, TrieNode>();
	    }
	    char ch = s.charAt(i);
	    TrieNode child = children.get(ch);
	    if (child == null) {
		child = new TrieNode(ch);
		children.put(ch, child);
	    }
	    if (i == s.length() - 1) {
		child.occurances++;
		return child.occurances;
	    }
	    return child.insert(s, i + 1);
	}

	/**
	 * Returns true only if the key's end node had a positive count.
	 */
	boolean remove(String s, int i) {
	    if (children == null || s == null || i >= s.length()) {
		return false;
	    }
	    char ch = s.charAt(i);
	    TrieNode child = children.get(ch);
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
	    // Prunes the child on the way back up once it has no children and no count, so a removed
	    // key leaves no dead branch.
	    if (child.children == null && child.occurances == 0) {
		children.remove(child.c);
		if (children.size() == 0) {
		    children = null;
		}
	    }
	    return r;
	}

	/**
	 * Returns the node for the key's last character, or null when the path breaks or the key is
	 * empty.
	 */
	TrieNode lookup(String s, int i) {
	    if (s == null) {
		return null;
	    }
	    if (i >= s.length() || children == null) {
		return null;
	    }
	    if (i == s.length() - 1) {
		return children.get(s.charAt(i));
	    }
	    TrieNode child = children.get(s.charAt(i));
	    return child == null ? null : child.lookup(s, i + 1);
	}

	/**
	 * Writes one line per node, with the path from the root and the count. The root's zero
	 * character is left out of the path.
	 */
	private void dump(Appendable appendable, String prefix)
		throws IOException {
	    prefix += this.c == 0 ? "" : this.c;
	    appendable.append(prefix + "(" + this.occurances + ")" + "\n");
	    if (children == null) {
		return;
	    }
	    for (TrieNode child : children.values()) {
		child.dump(appendable, prefix);
	    }
	}

	/**
	 * Depths and child counts at or above 255 are all added to the last bucket.
	 */
	private void statistics(int depth, int[] c, int[] d) {
	    if (depth < d.length - 1) {
		d[depth]++;
	    } else {
		d[d.length - 1]++;
	    }
	    if (children == null) {
		c[0]++;
	    } else {
		int x = children.size();
		if (x < c.length - 1) {
		    c[x]++;
		} else {
		    c[c.length - 1]++;
		}
		for (TrieNode child : children.values()) {
		    child.statistics(depth + 1, c, d);
		}
	    }
	}
    }

    /**
     * A queued search state holding a trie node, its path string, its prefix distance and, when
     * the path is a stored word, that word's full distance.
     */
    private static class DYMNode implements Comparable<DYMNode> {
	DYMNode(TrieNode node, float distance, String word,
		boolean wordExists, float wordDistance) {
	    this.node = node;
	    this.distance = distance;
	    this.word = word;
	    this.wordExists = wordExists;
	    this.wordDistance = wordDistance;
	}

	TrieNode node;
	String word;
	float distance;

	boolean wordExists;
	float wordDistance;

	/**
	 * Orders by prefix distance, and on a tie puts the node with more occurrences first.
	 */
	public int compareTo(DYMNode o) {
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
	    if (!(obj instanceof DYMNode)) {
		return false;
	    }
	    final DYMNode other = (DYMNode) obj;
	    // Compares the same fields as compareTo and hashCode, so equal entries also have equal
	    // hashes.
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

    /**
     * Any key that is not a String gives false, with no exception.
     */
    public boolean containsKey(Object key) {
	return key instanceof String && contains((String) key);
    }

    public boolean containsValue(Object value) {
	throw new java.lang.UnsupportedOperationException();
    }

    public Set<Entry<String, Collection<T>>> entrySet() {
	throw new java.lang.UnsupportedOperationException();
    }

    public Set<T> get(Object key) {
	throw new java.lang.UnsupportedOperationException();
    }

    public boolean isEmpty() {
	return size == 0;
    }

    public Set<String> keySet() {
	throw new java.lang.UnsupportedOperationException();
    }

    public Collection<T> put(String k, Collection<T> v) {
	throw new java.lang.UnsupportedOperationException();
    }

    public void putAll(Map<? extends String, ? extends Collection<T>> m) {
	throw new java.lang.UnsupportedOperationException();
    }

    public Set<T> remove(Object key) {
	throw new java.lang.UnsupportedOperationException();
    }

    public Collection<Collection<T>> values() {
	throw new java.lang.UnsupportedOperationException();
    }

    /**
     * Drops the whole tree at once by replacing the root.
     */
    public void clear() {
	root = new TrieNode((char) 0);
	size = 0;
    }

    public void save(String filename) throws IOException {
	save(new File(filename));
    }

    public void save(File file) throws IOException {
	// save(OutputStream) is not supported, so the file is not opened, which would truncate it.
	throw new java.lang.UnsupportedOperationException();
    }

    public void save(OutputStream out) throws IOException {
	throw new java.lang.UnsupportedOperationException();
    }

    @Override
    public Collection<String> bestMatches(String key, int limit,
	    long timeLimitMilliseconds, float initialMaxEditDistance,
	    float neighborhoodDensity, float maxEditDistance) {
	// Only key, the time limit and initialMaxEditDistance are used. The result holds at most one
	// word, and it is empty when nothing matches.
	String result = bestMatch(key, timeLimitMilliseconds,
		initialMaxEditDistance);
	return result == null ? Collections.emptyList() : Collections.singletonList(result);
    }

    public Collection<T> get(String key) {
	throw new java.lang.UnsupportedOperationException();
    }

}
