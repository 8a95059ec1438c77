/*
 * Markup is an annotated character span over a text, with half-open offsets [startOffset,
 * endOffset), a type string, an optional attribute map and an owner. It supports span geometry
 * (containment, overlap, sub-spans), a total ordering, and serialisation as a markup element in
 * XML, CSV or toString form. The covered text is attached separately with setText, and getContent
 * lazily cuts the substring from it. The shared comparator orders spans by position first;
 * compareTo then breaks ties by runtime class and by attribute maps, so sorted collections can
 * hold spans that share offsets and type.
 */
package com.id.shared.xml;

import com.id.shared.app.util.TextUtils;
import com.id.shared.text.Span;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;


public class Markup implements Span {
	private static final int MAX_DISPLAY_LENGTH = 80;
	/**
	 * Orders by ascending left offset, then by descending right offset, then by shorter type name,
	 * then by type alphabetically. For example, (2,8,"a") sorts before (2,5,"a") because it ends
	 * later, so enclosing spans come before the spans they enclose. Types are dereferenced, so
	 * null types are not allowed here.
	 */
	protected static final Comparator<Span> defaultComparator = new Comparator<Span>() {
		@Override
		public int compare(final Span first, final Span second) {
			int secondLeft = second.getLeft();
			int firstLeft = first.getLeft();
			if (secondLeft < firstLeft)
				return 1;
			if (secondLeft > firstLeft)
				return -1;
			int secondRight = second.getRight();
			int firstRight = first.getRight();
			if (firstRight < secondRight)
				return 1;
			if (firstRight > secondRight)
				return -1;
			int secondTypeLength = second.getType().length();
			int firstTypeLength = first.getType().length();
			if (firstTypeLength != secondTypeLength)
				return firstTypeLength - secondTypeLength;
			if (!second.getType().equals(first.getType()))
				return first.getType().compareTo(second.getType());
			return 0;
		}
	};
	/**
	 * Kept as Integer so that equals and hashCode can treat them as possibly null, but the
	 * constructor unboxes both, so a null offset fails there.
	 */
	protected Integer startOffset;
	protected Integer endOffset;
	protected String type;
	protected Map<String, Object> attrs;
	/**
	 * Cached or explicitly set covered text, which takes precedence over cutting it from text in
	 * getContent.
	 */
	protected String content;
	private String text;
	/**
	 * Parent object, such as the markup a sub-span was cut from; equals compares it by identity.
	 */
	private Object owner;

	public static final String STYLE_BRIGHTER = ".brighter";
	public static final String STYLE_DARKER = ".darker";
	public static final String ATTR_STYLE = "style";
	public static final String ATTR_CLASS = "class";
	public static final String ATTR_COLOR = "color";

	private static final String MARKUP_TAG = "markup";

	public Markup(final Integer startOffset, final Integer endOffset, final String type, final Map<String, Object> attrs, final Object owner) {
		// An empty span, where start equals end, is allowed.
		if (startOffset > endOffset)
			throw new IllegalArgumentException("startOffset muss kleiner oder gleich dem endOffset Parameter sein");
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.type = type;
		this.attrs = attrs;
		this.owner = owner;
	}

	public Markup(final String text, final Integer startOffset, final Integer endOffset, final String type, final Map<String, Object> attrs, final Object owner)
			throws IllegalArgumentException {
		this(startOffset, endOffset, type, attrs, owner);
		setText(text);
	}

	public XMLAttributes getXMLAttributes() {
		XMLAttributes a = new XMLAttributes();
		if (this.attrs != null) {
			for (String key : this.attrs.keySet()) {
				a.addAttribute(key, this.attrs.get(key));
			}
		}
		return a;
	}

	/**
	 * Writes a markup element with the user attributes first and then the reserved _left, _right
	 * and _type attributes. The element body holds the covered text only when text has been set.
	 */
	public void writeXML(final XMLDocument document) throws SAXException {
		XMLAttributes attributes = getXMLAttributes();
		attributes.addAttribute("_left", this.startOffset);
		attributes.addAttribute("_right", this.endOffset);
		attributes.addAttribute("_type", this.type);
		document.startElement(MARKUP_TAG, attributes);
		if (text != null)
			document.elementData(extractTerm());
		document.endElement(MARKUP_TAG);
	}

	/**
	 * Writes one row with four fields: start, end, the "term" attribute (empty when absent) and
	 * the extracted text. No line terminator is added, so the caller ends the row.
	 */
	public void writeCSV(final StringBuilder output, final char delimiter) {
		output.append(this.startOffset).append(delimiter);
		output.append(this.endOffset).append(delimiter);
		Object term = this.attrs != null ? this.attrs.get("term") : null;
		if (term != null) {
			output.append(term.toString());
		} else {
			output.append("");
		}
		output.append(delimiter);
		output.append(extractTerm());
	}

	/**
	 * Passes the span offsets and the 80-character display limit to TextUtils.limitedSubstring.
	 */
	private String extractTerm() {
		return TextUtils.limitedSubstring(text, this.startOffset, this.endOffset, MAX_DISPLAY_LENGTH);
	}

	@Override
	public String toString() {
		StringBuilder output = new StringBuilder();
		output.append("<").append(MARKUP_TAG);
		appendFields(output);
		appendAttributes(output);
		if (text == null)
			output.append("/>");
		else {
			output.append(">");
			output.append(extractTerm());
			output.append("</").append(MARKUP_TAG).append(">");
		}
		return output.toString();
	}

	protected void appendFields(final StringBuilder s) {
		s.append(" ").append("_left").append("=\"").append(this.startOffset).append("\"");
		s.append(" ").append("_right").append("=\"").append(this.endOffset).append("\"");
		s.append(" ").append("_type").append("=\"").append(this.type).append("\"");
	}

	protected void appendAttributes(final StringBuilder s) {
		if (attrs == null)
			return;
		for (Map.Entry<String, Object> p : attrs.entrySet()) {
			s.append(" ").append(p.getKey()).append("=\"").append(p.getValue()).append("\"");
		}
	}

	@Override
	public int getLeft() {
		return startOffset;
	}

	@Override
	public int getRight() {
		return this.endOffset;
	}

	@Override
	public String getType() {
		return this.type;
	}

	/**
	 * Lazily replaces a null map with an empty HashMap, so callers can add attributes directly;
	 * compareTo triggers this too.
	 */
	public Map<String, Object> getAttrs() {
		if (attrs == null)
			attrs = new HashMap<String, Object>();
		return attrs;
	}

	public void setAttrs(final Map<String, Object> attrs) {
		this.attrs = attrs;
	}

	@Override
	public int compareTo(final Span other) {
		int diff = defaultComparator.compare(this, other);
		if (diff == 0 && (!(other instanceof Markup))) {
			return this.getClass().toString().compareTo(other.getClass().toString());
		}
		if (diff == 0) {
			Map<String, Object> otherAttr = ((Markup) other).getAttrs();
			Map<String, Object> thisAttr = getAttrs();
			if (!thisAttr.equals(otherAttr)) {
				int thisInt = thisAttr.hashCode();
				int otherInt = otherAttr.hashCode();
				if (thisInt > otherInt)
					return 1;
				if (thisInt < otherInt)
					return -1;
			} else {
				return this.getClass().toString().compareTo(other.getClass().toString());
			}
		}
		return diff;
	}

	@Override
	public boolean contains(final Span other) {
		// Inclusive on both ends, so a span contains itself and any empty span at its own
		// boundaries.
		return ((startOffset <= other.getLeft()) && (other.getRight() <= endOffset));
	}

	public boolean hasContent() {
		return content != null;
	}

	/**
	 * The cache fills only on the first call that finds text set; a content set earlier with
	 * setContent is returned unchanged.
	 */
	@Override
	public String getContent() {
		if (content == null && text != null)
			content = text.substring(startOffset, endOffset);
		return content;
	}

	@Override
	public String getRawContent() {
		return getContent();
	}

	@Override
	public int length() {
		return endOffset - startOffset;
	}

	@Override
	public boolean overlaps(final Span other) {
		// Half-open test, so adjacent spans such as (0,5) and (5,9) do not overlap.
		return ((startOffset < other.getRight()) && (other.getLeft() < endOffset));
	}

	/**
	 * True only for partial overlap, where neither span contains the other.
	 */
	public boolean intersects(final Span other) {
		return overlaps(other) && !contains(other) && !other.contains(this);
	}

	@Override
	public Span subSpan(final int relativ_left, final int relativ_right) {
		return subSpan(relativ_left, relativ_right, type);
	}

	@Override
	public Span subSpan(final int relativ_left, final int relativ_right, final String type) {
		// A negative relative offset counts back from the end, and a non-negative one counts
		// forward from the start. For a span 10..20, subSpan(2,-3) gives 12..17. An inverted
		// result yields null, and the new Markup has no attributes and takes this span as its
		// owner.
		int absLeft = (relativ_left < 0) ? relativ_left + endOffset : relativ_left + startOffset;
		int absRight = (relativ_right < 0) ? relativ_right + endOffset : relativ_right + startOffset;
		if (absLeft > absRight) {
			return null;
		}
		return new Markup(text, absLeft, absRight, type, null, this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((attrs == null) ? 0 : attrs.hashCode());
		result = prime * result + ((endOffset == null) ? 0 : endOffset.hashCode());
		result = prime * result + ((owner == null) ? 0 : owner.hashCode());
		result = prime * result + ((startOffset == null) ? 0 : startOffset.hashCode());
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Markup other = (Markup) obj;
		// text and owner are compared by reference, so two markups over equal but distinct string
		// objects are not equal.
		if (text == null) {
			if (other.text != null)
				return false;
		} else if (text != other.text)
			return false;
		if (startOffset == null) {
			if (other.startOffset != null)
				return false;
		} else if (!startOffset.equals(other.startOffset))
			return false;
		if (endOffset == null) {
			if (other.endOffset != null)
				return false;
		} else if (!endOffset.equals(other.endOffset))
			return false;
		if (owner == null) {
			if (other.owner != null)
				return false;
		} else if (owner != other.owner)
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		if (attrs == null) {
			return other.attrs == null;
		} else if (!attrs.equals(other.attrs)) return false;
		return true;
	}

	public boolean equalsOld(final Object obj) {
		if (this.getClass() != obj.getClass())
			return false;
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Markup other = (Markup) obj;
		if (owner != other.getOwner())
			return false;
		if (this.text != other.getText())
			return false;
		if (this.startOffset != other.getLeft())
			return false;
		if (this.endOffset != other.getRight())
			return false;
		if (this.type == null) {
			if (other.type != null)
				return false;
		} else if (!this.type.equals(other.type))
			return false;
		if (!(this.hasContent() || other.hasContent()) || this.getContent().equals(other.getContent()))
			return true;
		return false;
	}

	@Override
	public String getText() {
		return text;
	}

	public void setText(final String text) {
		this.text = text;
	}

	public void setContent(final String content) {
		this.content = content;
	}

	public Object getOwner() {
		return owner;
	}

	@Override
	public boolean precedes(final Span other) {
		// Requires the other span to have equal text (compared with equals here) and to start at
		// or after this span's end.
		return other.getText() != null && other.getText().equals(this.getText()) && this.getRight() <= other.getLeft();
	}

	public void setType(final String type) {
		this.type = type;

	}

	public static Comparator<Span> getDefaultComparator() {
		return defaultComparator;
	}

}
