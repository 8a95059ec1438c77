/*
 * Runs the same checks on three Trie implementations: case-insensitive counts, fuzzy best matches
 * within a maximum distance, and removal of keys only. The last two tests cover IntMCMTrie alone:
 * its key and value counts after removal, and values kept when a key grows.
 */
package com.id.shared.app.util.trie;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TrieTest
{
	/**
	 * aspirin appears in two spellings, which the trie takes as one key.
	 */
	private static final String[] WORDS = { "aspirin", "Aspirin", "asparagus", "ibuprofen", "insulin", "paracetamol" };

	private static List<Trie<Integer>> tries()
	{
		// Every test builds fresh tries, since entries are inserted into them.
		return List.of(new TrieImpl<>(false), new TroveTrieImpl<>(false), new IntMCMTrie(false, 16));
	}

	@Test
	void caseInsensitiveCountsAndFuzzyLookupWithOneTypo()
	{
		for (Trie<Integer> trie : tries())
		{
			String name = trie.getClass().getSimpleName();
			for (String word : WORDS)
				trie.insert(word, 1);
			// The two spellings of aspirin count as one key with frequency 2, while a prefix
			// counts 0.
			assertEquals(2, trie.frequency("ASPIRIN"), name);
			assertEquals(0, trie.frequency("aspiri"), name);
			assertTrue(trie.contains("Insulin"), name);

			// one typo each: a dropped, a swapped and a replaced letter
			assertEquals("aspirin", trie.bestMatch("asprin", 1000, 2f), name);
			assertEquals("ibuprofen", trie.bestMatch("ibuprofne", 1000, 2f), name);
			assertEquals("paracetamol", trie.bestMatch("Parazetamol", 1000, 2f), name);
			// an exact hit wins, and nothing within the distance gives null
			assertEquals("insulin", trie.bestMatch("insulin", 1000, 2f), name);
			// With distance 1 no word is near enough, so the result is null.
			assertNull(trie.bestMatch("xylometazolin", 1000, 1f), name);
		}
	}

	@Test
	void bestMatchesGivesAnEmptyCollectionWhenNothingIsNearEnough()
	{
		for (Trie<Integer> trie : tries())
		{
			String name = trie.getClass().getSimpleName();
			for (String word : WORDS)
				trie.insert(word, 1);
			// Only aspirin lies within the distance, so the list holds one word.
			assertEquals(List.of("aspirin"), List.copyOf(trie.bestMatches("asprin", 5, 1000, 2f, 2f, 1f)), name);
			assertTrue(trie.bestMatches("xylometazolin", 5, 1000, 1f, 2f, 1f).isEmpty(), name);
		}
	}

	@Test
	void removeDropsOnlyTheKey()
	{
		for (Trie<Integer> trie : tries())
		{
			String name = trie.getClass().getSimpleName();
			for (String word : WORDS)
				trie.insert(word, 1);
			// a prefix of a stored key is neither contained nor removed
			assertFalse(trie.contains("parac"), name);
			// p only begins stored keys, so nothing is removed and paracetamol stays.
			assertFalse(trie.remove("p"), name);
			assertTrue(trie.contains("paracetamol"), name);
			assertTrue(trie.remove("aspirin"), name);
			assertFalse(trie.contains("aspirin"), name);
			// A second removal of the same key returns false.
			assertFalse(trie.remove("aspirin"), name);
			assertTrue(trie.contains("asparagus"), name);
			// With aspirin gone and the distance raised to 3, asparagus is the nearest word left.
			assertEquals("asparagus", trie.bestMatch("asprin", 1000, 3f), name);
		}
	}

	@Test
	void removingAPrefixOfKeysKeepsTheKeyCount()
	{
		IntMCMTrie trie = new IntMCMTrie(false, 16);
		for (String word : List.of("diabetes mellitus", "diabetes insipidus", "insulin"))
			trie.insert(word, 1);
		assertFalse(trie.remove("diabetes "));
		assertFalse(trie.remove("d"));
		// Failed prefix removals leave all three keys in place.
		assertEquals(3, trie.getKeyCount());

		// a removed key lowers size() by all the values it held
		trie.insert("Hypertonie", 3);
		trie.insert("Hypertonie", 4);
		// The three earlier keys hold one value each, and Hypertonie adds two: 3 + 2 = 5.
		assertEquals(5, trie.size());
		assertTrue(trie.remove("Hypertonie"));
		assertEquals(3, trie.size());
		assertEquals(3, trie.getKeyCount());
	}

	@Test
	void aKeyGrowingWhileThePayloadIsCollectedKeepsItsValues()
	{
		// A small capacity, so a's four values and b's growth force the values to be moved.
		IntMCMTrie trie = new IntMCMTrie(false, 8);
		trie.insert("a", List.of(1, 2, 3, 4));
		trie.insert("b", 1);
		trie.insert("a", List.of(1));
		trie.insert("b", 2);
		// b outgrows its bin at the end of the full payload, over half of which is freed
		trie.insert("b", 3);
		// After the move, each key still returns its own values in insertion order.
		assertEquals(List.of(1, 2, 3), new ArrayList<>(trie.get("b")));
		assertEquals(List.of(1), new ArrayList<>(trie.get("a")));
	}
}
