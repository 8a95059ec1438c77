/*
 * Checks KeySetMapImpl, which maps sets of keys to values: exact lookup by key set, the smallest
 * stored key set containing given keys, and replacing a value.
 */
package com.id.shared.app.util.setmap;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.Test;

class KeySetMapImplTest
{
	@Test
	void findsTheSmallestKeySetHoldingTheKeys()
	{
		KeySetMapImpl<String, String> map = new KeySetMapImpl<>();
		map.put(Set.of("ass"), "Analgetikum");
		map.put(Set.of("ass", "clopidogrel"), "duale Plättchenhemmung");
		map.put(Set.of("ass", "clopidogrel", "heparin"), "Triple");
		map.put(Set.of("heparin"), "Antikoagulans");

		assertEquals(4, map.size());
		// Exact lookup ignores order within the set, but a single key of a stored set finds
		// nothing.
		assertEquals("duale Plättchenhemmung", map.get(Set.of("clopidogrel", "ass")));
		assertNull(map.get(Set.of("clopidogrel")));
		// the least key set containing the keys asked for
		assertEquals("duale Plättchenhemmung", map.getMin("clopidogrel").getValue());
		// Only the triple holds both clopidogrel and heparin.
		assertEquals("Triple", map.getMin("clopidogrel", "heparin").getValue());
		// An empty query yields the entry for the empty key set rather than null.
		assertEquals(Set.of(), map.getMin(Set.of()).getKeys());
		assertNull(map.getMin("marcumar"));
		// put returns the value it replaces.
		assertEquals("Analgetikum", map.put(Set.of("ass"), "ASS"));
		assertEquals("ASS", map.getNode("ass").getValue());
	}
}
