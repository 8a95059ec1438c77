/*
 * Base for alignments that map offsets in a source string to offsets in a target string.
 * Subclasses supply getSource, getTarget, map and project, and the range operations here are built
 * on project. Target ranges come from projecting into a MinMaxAlignmentCollector, which finds the
 * smallest target range covering every projected piece. The left/right span is computed lazily
 * once and then cached. Span comparisons test the target strings by reference (==). Printing
 * builds an indented tree through appendTo and appendSummary, which subclasses extend.
 */
package com.id.shared.text;

import com.id.shared.app.util.TextUtils;
import com.id.shared.visitors.ArrayListCollector;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractStringAlignment implements StringAlignment {
	public final String TYPE = "ALIGNMENT";

	/**
	 * Cached target bounds of the whole source range, null until getLeft or getRight first calls
	 * initLeftRight.
	 */
	private Integer spanLeft;
	private Integer spanRight;

	@Override
	public List<AtomicStringAlignment> project(int start, int end) {
		ArrayListCollector<AtomicStringAlignment> collector = new ArrayListCollector<>();
		// The collector's list is returned only when project reported at least one piece;
		// otherwise an immutable empty list is returned.
		if (project(start, end, collector) > 0) {
			return (List<AtomicStringAlignment>) collector.getCollection();
		}
		return Collections.emptyList();
	}

	@Override
	public String map(int start, int end) {
		if (start >= end) {
			return "";
		}

		// The collector is seeded with inverted bounds (start = target end, end = target start),
		// so the added pieces set both min and max. For a target of length 10 with pieces [2,4)
		// and [6,7), ms = 2 and me = 7, giving target.substring(2, 7).
		MinMaxAlignmentCollector collector = new MinMaxAlignmentCollector(getTargetEnd(), getTargetStart());
		if (project(start, end, collector) > 0) {
			int ms = Math.max(collector.getStart(), getTargetStart());
			int me = Math.min(collector.getEnd(), getTargetEnd());
			if (ms < me) {
				String target = getTarget();
				// Avoids a substring copy when the whole target is covered.
				if (ms == 0 && me == target.length()) {
					return target;
				}
				return target.substring(ms, me);
			}
		}
		return "";
	}

	@Override
	public StringAlignment replaceAll(String regex, String replacement) {
		return StringAlignmentUtils.replaceAll(this, regex, replacement);
	}

	@Override
	public StringAlignment replaceAll(Pattern pattern, String replacement) {
		return StringAlignmentUtils.replaceAll(this, pattern, replacement);
	}

	@Override
	public StringAlignment replaceAll(Pattern pattern, Function<Matcher, String> replacementFunc) {
		return StringAlignmentUtils.replaceAll(this, pattern, replacementFunc);
	}

	@Override
	public StringAlignment replaceWith(String replacement) {
		return StringAlignmentUtils.replaceWith(this, replacement);
	}

	@Override
	public StringAlignment subst(Map<Character, String> subst) {
		return StringAlignmentUtils.subst(this, subst);
	}

	@Override
	public StringAlignment subAlignment(int start, int end) {
		// Bad ranges give null instead of throwing. An end beyond the source length is rejected
		// below in the same way.
		if (start < 0 || !(start <= end)) {
			return null;
		}

		int length = getSource().length();
		if (end > length) {
			return null;
		}

		if (start == 0 && end == length) {
			return this;
		}

		return new SubStringAlignment(this, start, end);
	}

	@Override
	public StringAlignment trim() {
		String source = getSource();
		int end = source.length();
		// Strips characters <= ' ' from both ends, as String.trim does, in source coordinates. An
		// all-blank source ends up as subAlignment(0, 0).
		while (end > 0 && source.charAt(end - 1) <= ' ') {
			--end;
		}
		int start = 0;
		while (start < end && source.charAt(start) <= ' ') {
			++start;
		}
		return subAlignment(start, end);
	}

	@Override
	public int getSourceStart() {
		return 0;
	}

	@Override
	public int getSourceEnd() {
		return getSource().length();
	}

	@Override
	public int length() {
		// Length is measured in target coordinates, not source length.
		return getRight() - getLeft();
	}

	@Override
	public String getSourceSpan() {
		String source = getSource();
		if (source == null) {
			return null;
		}
		int sourceStart = getSourceStart();
		int sourceEnd = getSourceEnd();
		return sourceStart == 0 && sourceEnd == source.length() ? source : source.substring(sourceStart, sourceEnd);
	}

	@Override
	public int getTargetStart() {
		return 0;
	}

	@Override
	public int getTargetEnd() {
		String target = getTarget();
		// A null target gives -1 rather than throwing.
		return target == null ? -1 : target.length();
	}

	@Override
	public String getTargetSpan() {
		String target = getTarget();
		if (target == null) {
			return null;
		}
		int targetStart = getTargetStart();
		int targetEnd = getTargetEnd();
		return targetStart == 0 && targetEnd == target.length() ? target : target.substring(targetStart, targetEnd);
	}

	@Override
	public String getText() {
		return getTarget();
	}

	@Override
	public int getLeft() {
		if (spanLeft == null) {
			initLeftRight();
		}
		return spanLeft;
	}

	@Override
	public int getRight() {
		if (spanRight == null) {
			initLeftRight();
		}
		return spanRight;
	}

	private void initLeftRight() {
		MinMaxAlignmentCollector collector = new MinMaxAlignmentCollector(getTargetEnd(), getTargetStart());
		// Prefers the bounds of all projected pieces. If nothing projects, each source endpoint is
		// mapped on its own, which may yield -1.
		if (project(getSourceStart(), getSourceEnd(), collector) > 0) {
			this.spanLeft = Math.max(collector.getStart(), getTargetStart());
			this.spanRight = Math.min(collector.getEnd(), getTargetEnd());
		} else {
			this.spanLeft = map(getSourceStart());
			this.spanRight = map(getSourceEnd());
		}
	}

	@Override
	public String getContent() {
		return getSourceSpan();
	}

	@Override
	public String getRawContent() {
		return map(getSourceStart(), getSourceEnd());
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public StringAlignment subSpan(int start, int end) {
		// Arguments are target offsets relative to the span, and negative ones count back from the
		// right. With left 5 and right 10, subSpan(1, -2) covers target [6,8). For a non-identity
		// alignment, the result is cut from a fresh identity alignment over the target, so its
		// source is target text.
		int left = start < 0 ? getRight() + start : getLeft() + start;
		int right = end < 0 ? getRight() + end : getLeft() + end;
		if (left <= right) {
			return isIdentityAlignment() ? subAlignment(left, right) : new IdentityStringAlignment(getTarget()).subAlignment(left, right);
		}
		return null;
	}

	@Override
	public StringAlignment subSpan(int left, int right, String remark) {
		return subSpan(left, right);
	}

	@Override
	public boolean contains(Span other) {
		// Targets are compared by reference, so spans over equal but distinct string objects never
		// contain or overlap each other.
		return getText() == other.getText() && getLeft() <= other.getLeft() && other.getRight() <= getRight();
	}

	@Override
	public boolean overlaps(Span other) {
		return getText() == other.getText() && getLeft() < other.getRight() && other.getLeft() < getRight();
	}

	@Override
	public boolean precedes(Span other) {
		return other.getText() == getText() && getRight() == other.getLeft();
	}

	/**
	 * Order is by text, then ascending left, then descending right (the wider span first), then
	 * class name. When the text references differ, the string comparison alone decides, even when
	 * it returns 0.
	 */
	@Override
	public int compareTo(Span other) {
		if (other == null) {
			return 1;
		}
		String otherText = other.getText();
		String thisText = getText();
		if (thisText != otherText) {
			return thisText.compareTo(otherText);
		}

		int left = getLeft();
		int rightLeft = other.getLeft();
		if (rightLeft < left) {
			return 1;
		}
		if (rightLeft > left) {
			return -1;
		}

		int right = getRight();
		int rightRight = other.getRight();
		if (right < rightRight) {
			return 1;
		}
		if (right > rightRight) {
			return -1;
		}

		return getClass().getName().compareTo(other.getClass().getName());
	}

	@Override
	public String printToString() {
		StringBuilder buffer = new StringBuilder();
		appendTo(0, buffer);
		return buffer.toString();
	}

	@Override
	public void appendTo(int indent, StringBuilder buffer) {
		appendSummary(buffer);
	}

	protected void appendSummary(StringBuilder buffer) {
		appendBasicInfo(buffer);
		appendMappingSummary(buffer);
	}

	protected void appendBasicInfo(StringBuilder buffer) {
		buffer.append(getClass().getSimpleName());
		buffer.append("(");
		appendParameters(buffer);
		buffer.append(")");
	}

	protected void appendMappingSummary(StringBuilder buffer) {
		// Appends the source span limited to 60 characters with its source bounds, the mapping
		// operator and the target bounds.
		buffer.append(" <").append(TextUtils.limitedSubstring(getSourceSpan(), 0, -1, 60)).append("> (").append(getSourceStart()).append(",").append(getSourceEnd()). append(") ");
		buffer.append(getMappingOperator());
		buffer.append(" (").append(getTargetStart()).append(",").append(getTargetEnd()).append(")");
	}

	protected String getMappingOperator() {
		return "-->";
	}

	protected void appendParameters(StringBuilder buffer) {
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		appendBasicInfo(buffer);
		return buffer.toString();
	}

	/**
	 * Starts a new line and indents two spaces per level.
	 */
	protected void tab(int indent, StringBuilder buffer) {
		buffer.append("\n");
		for (int i = 0; i < indent; ++i) {
			buffer.append("  ");
		}
	}
}
