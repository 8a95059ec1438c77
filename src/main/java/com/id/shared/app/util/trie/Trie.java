package com.id.shared.app.util.trie;

import com.id.shared.visitors.Aggregator;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;

/**
 * Each string key maps to the collection of all items inserted under it.
 */
public interface Trie<T> extends Map<String, Collection<T>> {

	/**
	 * Best word found in the tree for a given string. If this string is entered on input, it's returned immediately. Else Levenshtein is used.
	 * 
	 * @param str the string to be compared
	 * @param levenshteinSearchLimit limit on number of entries returned from stage one
	 * @param fuzzyness maximal distance
	 * 
	 * @return some string or null if the trie is empty
	 */
	public String bestMatch(String str, long levenshteinSearchLimit, float fuzzyness);

	/**
	 * Returns a collection of strings representing the cheapest words of the trie.
	 * 
	 * @param str the string to be compared
	 * @param k how many solutions you need
	 * @param searchlimit how far the Levenshtein search goes
	 * @param fuzzynessLevel maximal distance
	 * @param fuzzynessThreshold threshold for the fuzzy extension
	 * @return a collection of k (if there were at least k) strings or an empty collection
	 */
	public Collection<String> bestMatches(String str, int k, long searchlimit, float fuzzynessLevel, float fuzzynessThreshold, float fuzzynessMinWeight);

	public boolean contains(String str);

	public int frequency(String str);

	public int insert(String str, T item);

	public int insert(String str, T item, Aggregator<T, Collection<T>> o);

	public int insert(String str, Collection<T> item);

	/**
	 * Returns a collection for entry if present.
	 * 
	 * @param str search string
	 * @return a collection of matches
	 */
	public Collection<T> get(Object str);

	/**
	 * Removes the payload for the given string.
	 * 
	 * @param str search string
	 * @return true if str existed in the tree
	 */
	public boolean remove(String str);

	public int size();
	
	/**
	 * Dump des Tries.
	 * 
	 * @param a Ziel für den Dump.
	 */
	public void dump(Appendable a) throws IOException;

	/**
	 * Displays statistics on the Trie
	 */
	public void statistics(StringBuilder sb);

	/**
	 * Reallocate some sectors in the internal allocation array, which yield more space as their minimum size.
	 */
	public void shrink();

	public void save(String filename) throws IOException;
	
	public void save(File file) throws IOException;
	
	public void save(OutputStream out) throws IOException;
}
