/*
 * Declares a text span with left and right bounds, type and content, and sub-span and ordering
 * tests.
 */
package com.id.shared.text;

public interface Span extends Comparable<Span>
{
	String getText();
	int getLeft();
	int getRight();
	String getRawContent();
	String getContent();
	String getType();
	Span subSpan(int left, int right);
	Span subSpan(int left, int right, String type);
	int length();
	boolean contains(Span other);
	boolean overlaps(Span other);
	boolean precedes(Span other);
}
