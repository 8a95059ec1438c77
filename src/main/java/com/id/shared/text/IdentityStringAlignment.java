/*
 * Aligns a string with itself. map returns the offset unchanged within [0, length], and project
 * reports one identity piece for the clamped range.
 */
package com.id.shared.text;

import com.id.shared.visitors.Collector;

public class IdentityStringAlignment extends AbstractStringAlignment {
	private final String target;

	public IdentityStringAlignment(String target) {
		this.target = target;
	}

	@Override
	public String getSource() {
		return target;
	}

	@Override
	public String getTarget() {
		return target;
	}

	@Override
	public boolean isIdentityAlignment() {
		return true;
	}

	@Override
	public int map(int offset) {
		if (offset < 0) {
			return -1;
		}
		if (offset > target.length()) {
			return -1;
		}
		return offset;
	}

	@Override
	public int project(final int start, final int end, Collector<AtomicStringAlignment> collector) {
		if (start >= end) {
			return 0;
		}

		// Clamps to the string. On "abc", project(-3, 5) reports one piece [0,3)->[0,3) and
		// returns 1.
		int sourceStart = Math.max(start, 0);
		int sourceEnd = Math.min(end, target.length());
		int targetStart = map(sourceStart);
		int targetEnd = map(sourceEnd);
		if (sourceStart >= sourceEnd || targetStart >= targetEnd) {
			return 0;
		}

		collector.add(new SpanAlignment(this, true, false, sourceStart, sourceEnd, targetStart, targetEnd));
		return 1;
	}
}
