/*
 * Joins several alignments that share one target into a single alignment whose source is their
 * source spans concatenated, with optional separators. Each part is wrapped in an
 * OffsetStringAlignment shifted to its position in the new source, so the inherited binary-search
 * map and project run over these ordered parts. The target range is the union of the parts' target
 * ranges, taken as min start and max end.
 */
package com.id.shared.text;

import java.util.Collection;

public class ConcatenationAlignment extends AbstractPartitionedAlignment {
	private final StringAlignment[] alignments;
	private final String source;
	private final String target;
	private final int targetStart;
	private final int targetEnd;

	public ConcatenationAlignment(Collection<StringAlignment> alignment) {
		// Uses a single space, inserted only where discontinuous asks for it.
		this(alignment, " ", false);
	}

	public ConcatenationAlignment(Collection<StringAlignment> alignment, String separator, boolean alwaysSeparate) {
		if (alignment == null) {
			throw new IllegalArgumentException("alignment == null");
		}
		if (alignment.isEmpty()) {
			throw new IllegalArgumentException("alignment.isEmpty()");
		}

		StringBuilder sourceBuffer = new StringBuilder();
		int n = 0;
		this.alignments = new StringAlignment[alignment.size()];
		int last = -1;
		int targetStart = Integer.MAX_VALUE;
		int targetEnd = 0;
		String target = null;
		for (StringAlignment a : alignment) {
			if (n == 0) {
				target = a.getTarget();
			} else {
				// The target check only runs when the first part's target is non-null.
				if (target != null) {
					if (!target.equals(a.getTarget())) {
						throw new IllegalArgumentException("different target of alignment " + n);
					}
				}

				if (alwaysSeparate || discontinuous(last, a, target)) {
					sourceBuffer.append(separator);
				}
			}
			// The previous part's right target offset, which decides whether the next part needs a
			// separator.
			last = a.getRight();
			// The offset is the buffer length after any separator, so each part's source offsets
			// land on its own text.
			alignments[n++] = new OffsetStringAlignment(a, sourceBuffer.length(), this);
			sourceBuffer.append(a.getSourceSpan());
			targetStart = Math.min(targetStart, a.getTargetStart());
			targetEnd = Math.max(targetEnd, a.getTargetEnd());
		}

		this.target = target;
		this.targetStart = targetStart;
		this.targetEnd = targetEnd;
		this.source = sourceBuffer.toString();
	}

	/**
	 * A separator is needed when the next part does not begin in the target where the previous one
	 * ended. It is also needed when the characters on both sides of the junction are in the same
	 * class (letter, digit or '.' versus anything else). For "ab|cd" the result is true; for
	 * "ab|," it is false.
	 */
	private boolean discontinuous(int last, StringAlignment alignment, String target) {
		if (alignment.getLeft() != last) {
			return true;
		}
		if (last > 0 && last < target.length()) {
			char c = target.charAt(last - 1);
			boolean t = Character.isLetterOrDigit(c) || c == '.';
			c = target.charAt(last);
			if (t == (Character.isLetterOrDigit(c) || c == '.')) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getSource() {
		return source;
	}

	@Override
	public String getTarget() {
		return target;
	}

	@Override
	public int getTargetStart() {
		return targetStart;
	}

	@Override
	public int getTargetEnd() {
		return targetEnd;
	}

	@Override
	public boolean isIdentityAlignment() {
		return false;
	}

	@Override
	public int size() {
		return alignments.length;
	}

	@Override
	public StringAlignment getSubAlignment(int index) {
		if (index >= 0 && index < alignments.length) {
			return alignments[index];
		}
		return null;
	}

	@Override
	protected void appendParameters(StringBuilder buffer) {
		buffer.append(size());
	}
}
