/*
 * Chains two alignments into one that runs from the first's source to the second's target. The
 * first's target must equal the second's source. map composes the two offset maps. project runs
 * the first projection, and for each piece it projects that piece's target range through the
 * second alignment. It then maps each resulting piece's source offsets back through the first
 * piece's inverseMap. Every emitted piece is a SpanAlignment owned by this compound.
 */
package com.id.shared.text;

import com.id.shared.visitors.Collector;

/**
 * 2 step string alignment that maps or projects string first using mapping or projection of alignmentOne and than uses alignmentTwo for
 * mappings or projections of the result.
 *
 */
public class CompoundStringAlignment extends AbstractStringAlignment {
	private final StringAlignment first;
	private final StringAlignment second;

	public CompoundStringAlignment(StringAlignment alignmentOne, StringAlignment alignmentTwo) {
		if (alignmentOne == null) {
			throw new IllegalArgumentException("first == null");
		}
		if (alignmentTwo == null) {
			throw new IllegalArgumentException("second == null");
		}
		// Content equality is required because offsets reported by the second alignment are read
		// against the first alignment's target.
		if (!alignmentOne.getTarget().equals(alignmentTwo.getSource())) {
			throw new IllegalArgumentException("first.getTarget() != second.getSource()");
		}

		this.first = alignmentOne;
		this.second = alignmentTwo;
	}

	@Override
	public String getSource() {
		return first.getSource();
	}

	@Override
	public int getSourceStart() {
		return first.getSourceStart();
	}

	@Override
	public int getSourceEnd() {
		return first.getSourceEnd();
	}

	@Override
	public String getTarget() {
		return second.getTarget();
	}

	@Override
	public int getTargetStart() {
		return second.getTargetStart();
	}

	@Override
	public int getTargetEnd() {
		return second.getTargetEnd();
	}

	public StringAlignment getFirst() {
		return first;
	}

	public StringAlignment getSecond() {
		return second;
	}

	@Override
	public boolean isIdentityAlignment() {
		return first.isIdentityAlignment() && second.isIdentityAlignment();
	}

	@Override
	public int map(int offset) {
		return second.map(first.map(offset));
	}

	@Override
	public int project(final int start, final int end, Collector<AtomicStringAlignment> projections) {
		// The outer collector totals the inner pieces. Its add always returns true, so it never
		// signals the first alignment to stop.
		Collector<AtomicStringAlignment> c = new Collector<AtomicStringAlignment>() {
			int size;

			@Override
			public boolean add(final AtomicStringAlignment projection1) {
				Collector<AtomicStringAlignment> c = new Collector<AtomicStringAlignment>() {
					int size;

					@Override
					public boolean add(AtomicStringAlignment projection2) {
						boolean fuzzy = projection1.isFuzzy() || projection2.isFuzzy();
						// The inner piece's source offsets lie in the first piece's target, and
						// inverseMap takes them back into the original source.
						int sourceStart = projection1.inverseMap(projection2.getSourceStart());
						int sourceEnd = projection1.inverseMap(projection2.getSourceEnd());
						int targetStart = projection2.getTargetStart();
						int targetEnd = projection2.getTargetEnd();

						// Pieces empty on both sides are dropped. Pieces empty on only one side
						// are kept.
						if (sourceStart >= sourceEnd && targetStart >= targetEnd) {
							return false;
						}

						// Identity also requires that the recombined source and target lengths are
						// equal.
						boolean identity = projection1.isIdentityAlignment() && projection2.isIdentityAlignment() && (sourceEnd - sourceStart) == (targetEnd - targetStart);
						boolean added = projections.add(new SpanAlignment(CompoundStringAlignment.this, identity, fuzzy, sourceStart, sourceEnd, targetStart, targetEnd));
						// Counted even when the caller's collector rejects the piece.
						size++;
						return added;
					}

					@Override
					public boolean done() {
						return false;
					}

					@Override
					public int size() {
						return size;
					}
				};

				size += second.project(projection1.getTargetStart(), projection1.getTargetEnd(), c);
				return true;
			}

			@Override
			public boolean done() {
				return false;
			}

			@Override
			public int size() {
				return size;
			}
		};

		first.project(start, end, c);
		// The count is of inner pieces passed on, not of the pieces from the first projection.
		return c.size();
	}

	@Override
	public void appendTo(int indent, StringBuilder buffer) {
		// Prints the first alignment, an "o" line, then the second, each one level deeper.
		appendSummary(buffer);
		tab(indent + 1, buffer);
		first.appendTo(indent + 1, buffer);
		tab(indent, buffer);
		buffer.append("o");
		tab(indent + 1, buffer);
		second.appendTo(indent + 1, buffer);
	}
}
