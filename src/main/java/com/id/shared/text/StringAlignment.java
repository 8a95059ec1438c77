package com.id.shared.text;

import com.id.shared.visitors.Collector;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String alignments represent mappings between source and target string
 * positions.
 */
public interface StringAlignment extends Span
{
	/**
	 * Get the source string for this alignment.
	 * @return The source string
	 */
	String getSource();
	
	/**
	 * Get the target string for this alignment.
	 * @return The target string
	 */
	String getTarget();
	
	/**
	 * SpanAlignment answers true exactly for copy spans; OffsetStringAlignment asks its wrapped
	 * alignment.
	 */
	boolean isIdentityAlignment();
	
	/**
	 * Get the target position aligned to a source position, or -1 if
	 * the source position lies outside the alignment.
	 */
	int map(int sourceIndex);

	String map(int start, int end);

	StringAlignment replaceAll(String pattern, String replacement);
	StringAlignment replaceAll(Pattern pattern, String replacement);
	StringAlignment replaceAll(Pattern pattern, Function<Matcher, String> replaceFcn);
	StringAlignment replaceWith(String newtext);
	StringAlignment subst(Map<Character, String> map);

	StringAlignment subAlignment(int startIndex, int endIndex);
	StringAlignment trim();
	
	List<AtomicStringAlignment> project(int sourceStart, int sourceEnd);
	int project(int sourceStart, int sourceEnd, Collector<AtomicStringAlignment> collector);
	
	/**
	 * map accepts sourceEnd itself, so the end boundary of a range has a target position.
	 */
	int getSourceStart();
	int getSourceEnd();
	String getSourceSpan();
	int getTargetStart();
	int getTargetEnd();
	String getTargetSpan();
	
	String printToString();
	void appendTo(int indent, StringBuilder out);
	
	@Override
	StringAlignment subSpan(int left, int right);
	
	@Override
	StringAlignment subSpan(int left, int right, String type);
}
