/*
 * A BStringList that keeps a count per string in counts, a Vector kept index-aligned with the
 * list. add() increments the string's count when it already has one, and set, insert, remove and
 * clear update both lists in step.
 */
package com.id.shared;

import java.util.Vector;


public class GroupedStringList extends BStringList {
	/**
	 * Holds one _Integer per list position, at the same index as its string.
	 */
	private Vector counts = null;

	public GroupedStringList() {
		super();
		setDuplicates(1);
		counts = new Vector();
	}

	public int getGroupCount(String s) {
		return getGroupCount(indexOf(s));
	}

	public int getGroupCount(int i) {
		return ((_Integer) (counts.get(i))).intValue();
	}


	public void set(int index, String s) {
		// Replacing the string at an index resets its count to 1.
		super.set(index, s);
		counts.set(index, new _Integer(1));
	}

	public void add(String s) throws DuplicateStringException {
		super.add(s);
		// A count is appended when the string's index lies past the end of counts, for example the
		// first string at index 0 with counts empty. Otherwise the existing count at that index
		// goes up by 1.
		int i = indexOf(s);
		if (i > (counts.size() - 1))
			counts.add(new _Integer(1));
		else
			((_Integer) (counts.get(i))).add(1);
	}

	public void remove(int index) {
		super.remove(index);
		counts.remove(index);
	}

	public void remove(String s) {
		remove(indexOf(s));
	}

	public void clear() {
		super.clear();
		counts.clear();
	}

	public void insert(int index, String s) {
		super.insert(index, s);
		counts.insertElementAt(new _Integer(1), index);
	}

	private class _Integer {
		private int value;

		public _Integer(int i) {
			value = i;
		}

		public int intValue() {
			return value;
		}

		public void add(int n) {
			value += n;
		}
	}
}
