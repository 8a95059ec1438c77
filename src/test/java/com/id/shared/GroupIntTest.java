package com.id.shared;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GroupIntTest
{
	private static GroupInt scores(int... values)
	{
		GroupInt g = new GroupInt(values.length, 10);
		g.clear(0);
		for (int i = 0; i < values.length; i++)
			if (values[i] < 0)
				g.exclude(i, false);
			else
				g.setData(i, values[i]);
		return g;
	}

	@Test
	void includeCountsHitsAndFindsTheBest()
	{
		GroupInt g = new GroupInt(100, 10);
		g.clear(0);
		g.include(new int[] { 1, 3, 5 });
		g.include(new int[] { 3, 5 });
		assertEquals(1, g.include(new int[] { 5, -1 }, 2));
		assertEquals(4, g.getMax());
		assertEquals(1, g.getCount());

		g.setLevel(2);
		assertEquals(3, g.getNext());
		assertEquals(-1, g.getNext());

		// an excluded position stays excluded and is not counted
		assertTrue(g.exclude(3, false));
		assertFalse(g.exclude(100, false));
		assertEquals(1, g.include(new int[] { 3, 7, 200 }));
		// more hits than the index list holds: counting falls back to scanning all positions
		for (int i = 0; i < 5; i++)
			g.include(new int[] { 7 }, 3);
		assertEquals(16, g.getMax());
		assertEquals(1, g.getCount(4));

		g.extractBest();
		assertEquals(16, g.getData(7));
		assertEquals(-1, g.getData(5));
	}

	@Test
	void directChangesAreCountedAgain()
	{
		GroupInt g = new GroupInt(100, 10);
		g.clear(0);
		g.include(new int[] { 1, 3 });
		g.include(new int[] { 3 });
		assertEquals(2, g.getMax());

		g.setData(1, 5);
		assertEquals(5, g.getMax());
		assertEquals(1, g.getCount());

		// scores become flags: present positions 0, all others -1
		g.filterRequired();
		assertEquals(0, g.getMax());
		assertEquals(2, g.getCount());

		// a level above the maximum excludes everything
		g.setData(3, 4);
		assertEquals(4, g.getMax());
		g.extractBest(5);
		assertEquals(0, g.getCount(4));
	}

	@Test
	void combineModes()
	{
		GroupInt and = scores(2, 1, 0, -1);
		assertTrue(and.combine(scores(1, 0, 3, 1), GroupInt.COMBINE_MODE_AND));
		assertArrayEquals(new int[] { 0, -1, -1, -1 }, values(and));

		// normalized or scales both sides to the common weight 12: values *3 and *2
		GroupInt a = scores(2, 1, -1, 4);
		a.setWeight(4);
		GroupInt b = scores(3, 3, 1, -1);
		b.setWeight(6);
		GroupInt soft = new GroupInt(a);
		soft.setWeight(4);
		assertTrue(a.combine(b, GroupInt.COMBINE_MODE_NORMALIZE_OR));
		assertEquals(12, a.getWeight());
		assertArrayEquals(new int[] { 6, 6, -1, -1 }, values(a));
		// the soft filter keeps this side's scaled value where only the other side excludes
		soft.combine(b, GroupInt.COMBINE_MODE_NORMALIZE_OR_SOFT_FILTER);
		assertArrayEquals(new int[] { 6, 6, -1, 12 }, values(soft));

		assertFalse(scores(1, 2).combine(scores(1, 2, 3), GroupInt.COMBINE_MODE_NORMALIZE_OR));
	}

	private static int[] values(GroupInt g)
	{
		int[] v = new int[g.size()];
		for (int i = 0; i < v.length; i++)
			v[i] = g.getData(i);
		return v;
	}
}
