/*
 * Maps offsets, projects ranges and prints for an alignment made of ordered sub-alignments, using
 * a binary search over their source ranges. Subclasses supply size and getSubAlignment, and both
 * searches assume the parts are sorted by source start and overlap at most at shared boundaries.
 * map hands one offset to the part that covers it. project walks from the first part enclosing the
 * clamped start and collects atomic pieces until a part begins at or after the clamped end.
 */
package com.id.shared.text;

import com.id.shared.visitors.Collector;

public abstract class AbstractPartitionedAlignment extends AbstractStringAlignment implements PartitionedStringAlignment {
	public AbstractPartitionedAlignment() {
		super();
	}

	@Override
	public abstract int size();

	@Override
	public abstract StringAlignment getSubAlignment(int index);

	@Override
	public int map(int offset) {
		if (offset < getSourceStart()) {
			return -1;
		}
		if (offset > getSourceEnd()) {
			return -1;
		}

		int start = 0;
		int end = size();
		// With a single part the search is skipped, and that part decides the result, including -1
		// for offsets it cannot map.
		if (end == 1) {
			return getSubAlignment(0).map(offset);
		}

		while (start < end) {
			int mid = (start + end) >>> 1;
			StringAlignment sub = getSubAlignment(mid);
			if (offset < sub.getSourceStart()) {
				end = mid;
				continue;
			}
			if (offset > sub.getSourceEnd()) {
				start = mid + 1;
				continue;
			}

			// An offset on a shared boundary goes to the following part. For parts [0,3) and
			// [3,6), offset 3 is mapped by the second part, not the first.
			if (offset == sub.getSourceEnd() && mid + 1 < end) {
				StringAlignment subNext = getSubAlignment(mid + 1);
				if (offset == subNext.getSourceStart()) {
					return subNext.map(offset);
				}
			}
			return sub.map(offset);
		}
		return -1;
	}

	@Override
	public void appendTo(int indent, StringBuilder buffer) {
		appendSummary(buffer);
		int size = size();
		for (int index = 0; index < size; ++index) {
			if (index > 0) {
				tab(indent, buffer);
				buffer.append("+");
			}

			tab(indent + 1, buffer);
			getSubAlignment(index).appendTo(indent + 1, buffer);
		}
	}

	/**
	 * Binary search for the part with start <= index < end, so the end is exclusive here, unlike
	 * in map. Returns -1 when no part holds index, e.g. when index equals the last part's source
	 * end.
	 */
	public int indexOfFirstEnclosingSubAlignment(int index) {
		int start = 0;
		int end = size();
		while (start < end) {
			int mid = (start + end) >>> 1;
			StringAlignment sub = getSubAlignment(mid);
			if (index < sub.getSourceStart()) {
				end = mid;
				continue;
			}

			if (index < sub.getSourceEnd()) {
				return mid;
			}

			start = mid + 1;
		}
		return -1;
	}

	@Override
	public int project(final int start, final int end, Collector<AtomicStringAlignment> collector) {
		final int safeStart = Math.max(start, getSourceStart());
		final int safeEnd = Math.min(end, getSourceEnd());
		// Empty or inverted ranges, and ranges wholly outside this alignment's source range,
		// report nothing.
		if (safeStart >= safeEnd) {
			return 0;
		}

		int first = indexOfFirstEnclosingSubAlignment(safeStart);
		int count = 0;
		if (first > -1) {
			int size = size();
			for (int index = first; index < size; ++index) {
				StringAlignment sub = getSubAlignment(index);
				if (sub.getSourceStart() >= safeEnd) {
					break;
				}
				count += sub.project(safeStart, safeEnd, collector);
			}
		}
		return count;
	}

	@Override
	public boolean isIdentityAlignment() {
		// Only a single part that is itself identity and spans exactly the same source and target
		// bounds makes the whole an identity.
		if (size() == 1) {
			StringAlignment sub = getSubAlignment(0);
			return sub.isIdentityAlignment() && sub.getSourceStart() == getSourceStart() && sub.getSourceEnd() == getSourceEnd() && sub.getTargetStart() == getTargetStart() && sub.getTargetEnd() == getTargetEnd();
		}
		return false;
	}
}
