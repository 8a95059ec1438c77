/*
 * A collector that keeps only the smallest target start and largest target end of the pieces added
 * to it, to find the target range a projection covers. size is always 0 and done is always false,
 * so callers rely on the return value of project instead.
 */
package com.id.shared.text;

import com.id.shared.visitors.Collector;

public class MinMaxAlignmentCollector implements Collector<AtomicStringAlignment> {
	private int start;
	private int end;

	/**
	 * Callers pass inverted bounds so the added pieces alone define the range.
	 */
	public MinMaxAlignmentCollector(int min, int max) {
		this.start = min;
		this.end = max;
	}

	@Override
	public boolean add(AtomicStringAlignment projection) {
		start = Math.min(start, projection.getTargetStart());
		end = Math.max(end, projection.getTargetEnd());
		return true;
	}

	@Override
	public boolean done() {
		return false;
	}

	@Override
	public int size() {
		return 0;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
