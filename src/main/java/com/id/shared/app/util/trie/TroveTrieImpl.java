/*
 * A counting character trie that stores each node's children in a Trove map keyed by short instead
 * of a boxed HashMap. Keys are lowercased first unless the trie is case-sensitive. insert, remove
 * and lookup each pass down TroveTrieNode one character at a time. bestMatch does a best-first
 * search with a priority queue of TroveDYMNode ordered by prefix edit distance. statistics and
 * shrink do nothing, and most Map-style members throw UnsupportedOperationException.
 */
package com.id.shared.app.util.trie;

import com.id.shared.app.util.editdistance.CostModel;
import com.id.shared.app.util.editdistance.EditDistance;
import com.id.shared.visitors.Aggregator;

import gnu.trove.TShortObjectIterator;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

public class TroveTrieImpl<T> implements Trie<T> {

    /**
     * The root holds character 0 and is never a key end, because insert only increments counts on
     * child nodes.
     */
    TroveTrieNode root;

    /**
     * The number of distinct keys with a positive count.
     */
    private int size = 0;

    protected boolean caseSensitive;

    public TroveTrieImpl(boolean caseSensitive) {
	this.caseSensitive = caseSensitive;
	root = new TroveTrieNode((char) 0);
    }

    public int insert(String key, T value,
	    Aggregator<T, Collection<T>> aggregator) {
	return insert(key, value);
    }

    public int insert(String key, Collection<T> values) {
	int result = 0;
	if (values != null) {
	    for (T t : values) {
		result += insert(key, t);
	    }
	}
	return result;
    }

    public int insert(String key, T value) {
	if (key == null) {
	    return 0;
	}
	// A result of 1 means the key was not present before, so only that case grows size. An empty
	// key yields 0.
	int v = root.insert(caseSensitive ? key : key.toLowerCase(), 0);
	if (v == 1) {
	    size++;
	}
	return v;
    }

    public boolean remove(String key) {
	if (key == null) {
	    return false;
	}
	// TroveTrieNode.remove zeroes the key's count and reports true only if that count was
	// positive.
	if (root.remove(caseSensitive ? key : key.toLowerCase(), 0)) {
	    size--;
	    return true;
	}
	return false;
    }

    public int frequency(String key) {
	if (key == null) {
	    return 0;
	}
	TroveTrieNode n = root.lookup(caseSensitive ? key : key.toLowerCase(),
		0);
	return n == null ? 0 : n.occurances;
    }

    public boolean contains(String key) {
	if (key == null) {
	    return false;
	}
	TroveTrieNode n = root.lookup(caseSensitive ? key : key.toLowerCase(), 0);
	return n != null && n.occurances > 0;
    }

    public int size() {
	return size;
    }

    public String toString() {
	return root.toString();
    }

    public void shrink() {
	/* noop */
    }

    /**
     * Expands the lowest-prefix-distance node first. It keeps the word with the smallest full edit
     * distance, or on a tie the higher count, and narrows maxEditDistance to that distance. It
     * stops when the queue empties or the time limit is hit, and returns null if no word was
     * reached.
     */
    public String bestMatch(String key, long timeLimitMillis,
	    float maxEditDistance) {
	if (!caseSensitive) {
	    key = key.toLowerCase();
	}
	PriorityQueue<TroveDYMNode> q = new PriorityQueue<TroveDYMNode>();
	EditDistance ed = new EditDistance(key);
	CostModel costModel = ed.getCostModel();
	TroveDYMNode min = new TroveDYMNode(root, ed.prefixEditDistance("",
		costModel), "", false, Float.NaN);
	TroveDYMNode current = min;

	int spins = 0;
	// the clock is only checked every 1000 iterations
	for (long start = System.currentTimeMillis(); spins++ % 1000 != 0
		|| System.currentTimeMillis() - start <= timeLimitMillis;) {
	    if (current.node.children != null) {
		for (TShortObjectIterator i = current.node.children.iterator(); i
			.hasNext();) {
		    // Trove iterators must be advanced before key() and value() are read.
		    i.advance();
		    // Casting the 16-bit short key back to char recovers the character that was stored.
		    char x = (char) i.key();
		    TroveTrieNode child = (TroveTrieNode) i.value();
		    String candidateString = current.word + x;
		    float ped = ed.prefixEditDistance(candidateString,
			    costModel);
		    // Children beyond the current distance bound are never queued, so their whole subtrees
		    // are skipped.
		    if (ped <= maxEditDistance) {
			boolean wordExists = child.occurances > 0;
			float wordDistance = wordExists ? ed.editDistance(
				candidateString, costModel) : Float.NaN;
			q.add(new TroveDYMNode(child, ped, candidateString,
				wordExists, wordDistance));
		    }
		}
	    }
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
		// Only reached when min holds a real word, so its wordDistance is not NaN here.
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

    public void statistics(StringBuilder s) {
	/* noop */
    }

    /**
     * Replacing the root discards every node at once.
     */
    public void clear() {
	root = new TroveTrieNode((char) 0);
	size = 0;
    }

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
	// limit, neighborhoodDensity and maxEditDistance are ignored. At most one result is returned,
	// and none when nothing matches.
	String result = bestMatch(key, timeLimitMilliseconds,
		initialMaxEditDistance);
	return result == null ? Collections.emptyList() : Collections.singletonList(result);
    }

    public Collection<T> get(String key) {
	throw new java.lang.UnsupportedOperationException();
    }

}
