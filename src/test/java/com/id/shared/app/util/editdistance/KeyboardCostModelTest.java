/*
 * Checks the German keyboard cost model: its main method prints two true checks, and with
 * EditDistance a typo on a neighbouring key costs less than one on a distant key, alone and
 * wrapped in RealisticCostModelGerman.
 */
package com.id.shared.app.util.editdistance;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.id.shared.SysInfoDateTimeTest;

class KeyboardCostModelTest
{
	@Test
	void mainChecksThatUmlautKeysAreNeighbours()
	{
		String out = SysInfoDateTimeTest.captureOut(() -> KeyboardCostModel_DE.main(new String[0]));
		// \r is dropped so the check holds with either line ending.
		assertEquals("true\ntrue\n", out.replace("\r", ""));
	}

	@Test
	void neighbourTypoIsCloserThanAFarOne()
	{
		EditDistance keyboard = new EditDistance("hallo", new KeyboardCostModel_DE());
		// On the German layout s lies next to a, while p lies far from it.
		assertTrue(keyboard.editDistance("hsllo") < keyboard.editDistance("hpllo"));

		EditDistance realistic = new EditDistance("hallo", new RealisticCostModelGerman(new KeyboardCostModel_DE()));
		assertTrue(realistic.editDistance("hsllo") < realistic.editDistance("hpllo"));
		assertEquals(0.0f, realistic.editDistance("hallo"));
	}
}
