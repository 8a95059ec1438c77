/*
 * PriorityMarkup is a Markup with an integer priority, which defaults to -1 when not given.
 * Between two PriorityMarkups, compareTo orders by length, then priority, then type, then start
 * offset, and defers to Markup ordering for any other span type. The priority is also written as a
 * _priority field and is included in equals and hashCode.
 */
package com.id.shared.xml;

import com.id.shared.text.Span;

import java.util.Map;

public class PriorityMarkup extends Markup {
	private Integer priority = -1;

	public PriorityMarkup(final Integer startOffset, final Integer endOffset, final String type, final Map<String, Object> attrs, final Integer priority, final Object owner) {
		super(startOffset, endOffset, type, attrs, owner);
		this.priority = priority;
	}

	public PriorityMarkup(final Integer startOffset, final Integer endOffset, final String type, final Map<String, Object> attrs, final Object owner) {
		super(startOffset, endOffset, type, attrs, owner);
	}

	public void setPriority(final Integer priority) {
		this.priority = priority;
	}

	public Integer getPriority() {
		return priority;
	}

	@Override
	public int compareTo(final Span other) {
		if (this == other) {
			return 0;
		}
		// Shorter spans come first; at equal length a higher priority comes first, because the
		// operands are swapped. With lengths 5 and 5 and priorities 2 and 7, the comparison
		// 7.compareTo(2) is positive, so the priority-2 span sorts after the priority-7 span. A
		// null type sorts before a non-null one. Priority is unboxed, so it must not be null.
		if (other instanceof PriorityMarkup) {
			final PriorityMarkup o = (PriorityMarkup) other;
			Integer thisLength = endOffset - startOffset;
			Integer otherLength = o.endOffset - o.startOffset;
			if (!thisLength.equals(otherLength)) {
				return thisLength.compareTo(otherLength);
			} else if (!priority.equals(o.getPriority())) {
				return o.getPriority().compareTo(priority);
			}
			if (type == null) {
				if (o.type != null) return -1;
			} else if (o.type == null) {
				return 1;
			} else if (!type.equals(o.type)) {
				return type.compareTo(o.type);
			}
			if (!startOffset.equals(o.startOffset)) {
				return startOffset.compareTo(o.startOffset);
			}
			return 0;
		}
		return super.compareTo(other);
	}

	@Override
	protected void appendFields(final StringBuilder s) {
		super.appendFields(s);
		s.append(" ").append("_priority").append("=\"").append(this.priority).append("\"");
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((priority == null) ? 0 : priority.hashCode());
		// The super hash is added rather than multiplied in.
		result += super.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) return true;
		if (!super.equals(obj)) return false;
		if (getClass() != obj.getClass()) return false;
		PriorityMarkup o = (PriorityMarkup) obj;
		if (priority == null) {
			if (o.priority != null) return false;
		} else if (!priority.equals(o.priority)) return false;
		return true;
	}

}
