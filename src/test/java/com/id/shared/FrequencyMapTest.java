/*
 * Tests two maps from com.id.shared. FrequencyMap counts per key, clamping results at zero unless
 * built with negatives allowed, and lists entries by falling count with ties ordered by key.
 * CollectionMap stores a sorted collection per key and drops null elements.
 */
package com.id.shared;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map.Entry;
import java.util.TreeSet;

import com.id.shared.app.util.IntCounter;

import org.junit.jupiter.api.Test;

class FrequencyMapTest
{
	@Test
	void countsClampAtZeroUnlessNegativesAreAllowed()
	{
		FrequencyMap<String> counts = new FrequencyMap<>();
		counts.inc("b");
		counts.inc("a");
		counts.increment("c", 3);
		// Decrementing a key that is absent returns 0 and does not create it.
		assertEquals(0, counts.dec("missing"));
		assertFalse(counts.containsKey("missing"));
		assertEquals(0, counts.increment("b", -5));
		// Setting -2 stores 0, and d still becomes a key with that count.
		assertEquals(0, counts.setFrequency("d", -2));
		// max keeps the larger of the current count and the argument: 3 rather than 2.
		assertEquals(3, counts.max("c", 2));

		List<String> order = new ArrayList<>();
		for (Entry<String, IntCounter> e : counts.getEntriesByDescendingFrequency())
			order.add(e.getKey());
		// highest first, equal counts by key
		assertEquals(List.of("c", "a", "b", "d"), order);

		FrequencyMap<String> signed = new FrequencyMap<>(true);
		assertEquals(-1, signed.dec("x"));
		assertEquals(-3, signed.increment("x", -2));
	}

	@Test
	void collectionMapDropsNullsUnlessAccepted()
	{
		CollectionMap<String, Integer, TreeSet<Integer>> map = new CollectionMap<>()
		{
			protected TreeSet<Integer> createCollection()
			{
				return new TreeSet<>();
			}
		};
		map.putToCollection("k", 2);
		map.putToCollection("k", 1);
		// The TreeSet already holds 2, so nothing is added and false is returned.
		assertFalse(map.putToCollectionIfAbsent("k", 2));
		assertNull(map.putToCollection("n", null));
		assertFalse(map.containsKey("n"));
		map.putAllToCollection("k", Arrays.asList(3, null));
		// A null collection still creates an empty entry for e, whereas a null single element
		// creates no key.
		map.putAllToCollection("e", null);
		assertEquals(List.of(1, 2, 3), new ArrayList<>(map.get("k")));
		assertTrue(map.get("e").isEmpty());
		// Keys come back in insertion order, k before e, not sorted.
		assertEquals(List.of("k", "e"), new ArrayList<>(map.keySet()));
	}
}
