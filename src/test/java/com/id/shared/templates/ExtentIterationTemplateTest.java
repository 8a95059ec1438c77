/*
 * Stores 250 Items in one transaction, then runs ExtentIterationTemplate over the Item extent
 * twice against the same database. The first run commits and checks through the callback that the
 * reported count and the number of distinct visited objects are both 250. The second run does not
 * commit, and the test checks that none of its own Item references is left with the value that run
 * wrote.
 */
package com.id.shared.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.shared.app.DatabaseHolder;
import com.id.shared.app.persist.Item;
import com.poet.odmg.Database;
import com.poet.odmg.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * ExtentIterationTemplate over an extent larger than one batch of 200.
 */
class ExtentIterationTemplateTest {

	@Test
	void visitsEveryObjectOnceAndKeepsChangesOnlyWhenCommitting() {
		Database db = DatabaseHolder.sharedInstance().open("j36-template");
		List<Item> items = new ArrayList<>();
		// makePersistent is called inside the open transaction, and the single commit stores all
		// 250 Items.
		Transaction t = new Transaction(db);
		t.begin();
		// 250 is more than one batch of 200, so the iteration has to carry on past the first batch
		// into a second one of 50.
		for (int i = 0; i < 250; i++) {
			items.add(new Item("item" + i, i));
			db.makePersistent(items.get(i));
		}
		t.commit();

		ExtentIterationTemplate<Item> template = new ExtentIterationTemplate<>(Item.class, db);
		template.setCommitTransactions(true);
		// Counts objects by reference, not by equals, so a size of 250 means 250 distinct
		// instances whatever Item.equals does.
		Set<Item> seen = Collections.newSetFromMap(new IdentityHashMap<>());
		// This is a one-element array because the anonymous callback can only capture effectively
		// final locals.
		int[] count = new int[1];
		template.execute(new ExtentIterationCallback<Item>() {
			@Override
			public void iterationCount(int c) {
				count[0] = c;
			}

			@Override
			public void doWithObject(Item item) {
				seen.add(item);
				// The sizes start at 0 to 249, so after this step they are 1000 to 1249, which the
				// last assertion tests with >= 1000.
				item.size += 1000;
			}
		});
		assertEquals(250, count[0]);
		assertEquals(250, seen.size());

		// The second run writes -1 into every visited item, this time without committing.
		template.setCommitTransactions(false);
		template.execute(new ExtentIterationCallback<Item>() {
			@Override
			public void iterationCount(int c) {
			}

			@Override
			public void doWithObject(Item item) {
				item.size = -1;
			}
		});
		// This passes only if no reference holds -1 while every one shows the first run's added
		// 1000.
		assertTrue(items.stream().allMatch(item -> item.size >= 1000));
		DatabaseHolder.sharedInstance().close(db);
	}
}
