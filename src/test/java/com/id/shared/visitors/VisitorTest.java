/*
 * Tests Visitor.getDistances, which collects the keys reachable from a start key through the
 * overridable neighbourhood method, each with its step count. The second argument is the maximum
 * step count and the third a key limit, where -1 sets none. One test backs neighbourhood with
 * fuzzy matches from an IntMCMTrie whose payloads an Aggregator merges and a Selector filters. The
 * other uses a fixed star of three leaves.
 */
package com.id.shared.visitors;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import com.id.shared.app.util.trie.IntMCMTrie;

class VisitorTest
{
	@Test
	void neighbourhoodSearchOverATrie()
	{
		IntMCMTrie trie = new IntMCMTrie(false, 16);
		// the aggregator keeps the largest payload of a key
		Aggregator<Integer, Collection<Integer>> max = (value, values) -> value > values.iterator().next() ? List.of(value) : null;
		for (String word : new String[] { "haus", "maus", "laus", "lauf", "kauf", "kaufen" }) {
			trie.insert(word, word.length(), max);
		}
		// 3 is not above the stored 4, so the aggregator returns null and 4 stays.
		trie.insert("haus", 3, max);
		assertEquals(List.of(4), List.copyOf(trie.get("haus")));
		trie.insert("haus", 9, max);
		assertEquals(List.of(9), List.copyOf(trie.get("haus")));

		// one step: the words one edit away; the selector keeps payloads below 9
		Selector<Integer> small = new CachingSelector<>(new Excluder<>(List.of(9)), 8);
		Visitor<String, Integer> visitor = new Visitor<>(new IntegerDistances()) {
			@Override
			protected Map<String, Integer> neighbourhood(String key, Integer distance, float radius, Map<String, Integer> result) {
				Map<String, Integer> map = result == null ? new LinkedHashMap<>() : result;
				// Every match other than the key itself lies one step beyond the key; when a
				// result map is passed in, the matches are added to it.
				for (String word : trie.bestMatches(key, null, 20, 1000, 1.5f, 2f, 1f, 100, small)) {
					if (!word.equals(key)) {
						map.put(word, distance + 1);
					}
				}
				return map;
			}
		};
		// Tracing it: maus is 0, laus is 1 because haus is excluded, and lauf is 2; anything
		// further would need a third step.
		Map<String, Integer> distances = visitor.getDistances("maus", 2, -1);
		// haus is held back by the selector; kauf is two steps away, kaufen three
		assertEquals(Map.of("maus", 0, "laus", 1, "lauf", 2), distances);
		// The key limit 2 keeps the first two keys in insertion order, the start key and then
		// laus.
		assertEquals(List.of("maus", "laus"), List.copyOf(visitor.getDistances("maus", 2, 2).keySet()));
		// Allowing three steps adds kauf to the set.
		assertEquals(new TreeSet<>(List.of("maus", "laus", "lauf", "kauf")), new TreeSet<>(visitor.getDistances("maus", 3, -1).keySet()));
	}

	@Test
	void neighboursOnTheRadiusKeepTheSizeLimit()
	{
		Visitor<String, Integer> star = new Visitor<>(new IntegerDistances()) {
			@Override
			protected Map<String, Integer> neighbourhood(String key, Integer distance, float radius, Map<String, Integer> result) {
				Map<String, Integer> map = result == null ? new LinkedHashMap<>() : result;
				for (String leaf : List.of("a", "b", "c")) {
					map.put(leaf, distance + 1);
				}
				return map;
			}
		};
		// One neighbourhood call adds three leaves at step 1, yet the limit of 2 leaves only the
		// start key and one leaf.
		assertEquals(2, star.getDistances("o", 1, 2).size());
		// Without a limit, the start key and all three leaves are kept.
		assertEquals(Set.of("o", "a", "b", "c"), star.getDistances("o", 1, -1).keySet());
	}
}
