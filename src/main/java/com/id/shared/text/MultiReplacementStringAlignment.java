/*
 * Builds an alignment between the text made by replacing regex matches or mapped characters in an
 * input string and that input. The replaced text is the source and the untouched input is the
 * target. When nothing is replaced, a single copy span is stored. Otherwise the matches are
 * walked: the gaps between them are copied into a builder, the replacement text is appended, and
 * SpanAlignment pieces are added in output order. MultiSpanAlignment then maps positions through
 * the finished array.
 */
package com.id.shared.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String alignment created by a multi-replacement.
 */
public class MultiReplacementStringAlignment extends MultiSpanAlignment
{
	/**
	 * Size limit passed to every StringAlignmentUtils.alignStrings call made here.
	 */
	private static final int MAX_ALIGNMENT_SIZE=10000;
	/**
	 * The text after replacement; span source positions count from 0 in it, even when targetStart
	 * is above 0.
	 */
	private final String source;
	/**
	 * The unmodified input; span target positions are absolute indexes into it.
	 */
	private final String target;
	/**
	 * Bounds of the range of target that the spans cover.
	 */
	private final int targetStart;
	private final int targetEnd;
	/**
	 * Pieces in the order their source text was appended to the builder.
	 */
	private final SpanAlignment[] spanAlignments;
	
	/**
	 * Covers the whole input; an end of -1 stands for the input length.
	 */
	public MultiReplacementStringAlignment(
		final String input,
		final Pattern pattern,
		final String replacement)
	{
		this(input, pattern, replacement, 0, -1);
	}
	
	public MultiReplacementStringAlignment(
		final String input,
		final String pattern,
		final String replacement)
	{
		// A null pattern stays null, so the whole input is aligned against replacement.
		this(input, compileRegexp(pattern), replacement, 0, -1);
	}
	
	public MultiReplacementStringAlignment(
		final String input,
		final String pattern,
		final String replacement,
		final int start,
		final int end)
	{
		this(input, compileRegexp(pattern), replacement, start, end);
	}
	
	/**
	 * Replaces the matches that lie inside [start, end) of input. Replacement may hold $n group
	 * references and backslash escapes.
	 */
	public MultiReplacementStringAlignment(
		final String input,
		final Pattern pattern,
		final String replacement,
		int start,
		int end)
	{
		if(input==null)
		{
			throw new IllegalArgumentException("target == null");
		}
		this.target=input;
		final int length=input.length();
		if(replacement==null)
		{
			throw new IllegalArgumentException("replacement == null");
		}
		if(start < 0 || start > length)
		{
			throw new IllegalArgumentException("start ="+start+" not in [0, "+length+"]");
		}
		if(end==-1)
		{
			end=length;
		}
		else if(end < start)
		{
			throw new IllegalArgumentException("start = "+start+" > end = "+end);
		}
		this.targetStart=start;
		this.targetEnd=end;
		// With no pattern, the replacement text stands for the whole range, and alignStrings finds
		// what it shares with input[start, end).
		if(pattern==null)
		{
			this.source=replacement;
			final List<SpanAlignment> spans=
				StringAlignmentUtils.alignStrings(replacement, 0, replacement.length(), input,
					start, end, this, MAX_ALIGNMENT_SIZE, true);
			StringAlignmentUtils.simplify(this, spans, 1);
			this.spanAlignments=new SpanAlignment[spans.size()];
			spans.toArray(spanAlignments);
		}
		else
		{
			final Matcher m=pattern.matcher(input);
			// No match at or after start, or a first match ending past end, leaves the range
			// unreplaced as one copy span; for example, start 2 and end 5 give source [0,3) over
			// target [2,5).
			if(!m.find(start) || m.end() > end)
			{
				this.spanAlignments=
					new SpanAlignment[] { new SpanAlignment(this, true, false, 0, end-start, start, end) };
				if(start==0 && end==length)
				{
					this.source=input;
				}
				else
				{
					this.source=input.substring(start, end);
				}
			}
			else
			{
				// m already sits on the first match, which collectSpanAlignments uses before it
				// calls find again.
				final StringBuilder builder=new StringBuilder();
				this.spanAlignments=collectSpanAlignments(m, replacement, start, end, builder);
				this.source=builder.toString();
			}
		}
	}
	
	/**
	 * Same flow as the String form, but replaceFcn gives each match its replacement, and a null
	 * pattern is rejected.
	 */
	public MultiReplacementStringAlignment(
		final String input,
		final Pattern pattern,
		final Function<Matcher, String> replaceFcn,
		int start,
		int end)
	{
		if(input==null)
		{
			throw new IllegalArgumentException("target == null");
		}
		this.target=input;
		final int length=input.length();
		if(replaceFcn==null)
		{
			throw new IllegalArgumentException("replacement == null");
		}
		if(start < 0 || start > length)
		{
			throw new IllegalArgumentException("start ="+start+" not in [0, "+length+"]");
		}
		if(end==-1)
		{
			end=length;
		}
		else if(end < start)
		{
			throw new IllegalArgumentException("start = "+start+" > end = "+end);
		}
		this.targetStart=start;
		this.targetEnd=end;
		if(pattern==null)
		{
			throw new IllegalArgumentException("pattern == null");
		}
		final Matcher m=pattern.matcher(input);
		if(!m.find(start) || m.end() > end)
		{
			this.spanAlignments=
				new SpanAlignment[] { new SpanAlignment(this, true, false, 0, end-start, start, end) };
			if(start==0 && end==length)
			{
				this.source=input;
			}
			else
			{
				this.source=input.substring(start, end);
			}
		}
		else
		{
			final StringBuilder builder=new StringBuilder();
			this.spanAlignments=collectSpanAlignments(m, replaceFcn, start, end, builder);
			this.source=builder.toString();
		}
	}
	
	/**
	 * Replaces each character that has a non-null entry in mappings by that string, across the
	 * whole input.
	 */
	public MultiReplacementStringAlignment(
		final String input,
		final Map<Character, String> mappings)
	{
		if(input==null)
		{
			throw new IllegalArgumentException("target == null");
		}
		this.target=input;
		final int start=0;
		final int end=input.length();
		this.targetStart=start;
		this.targetEnd=end;
		
		final int length=input.length();
		if(mappings==null)
		{
			throw new IllegalArgumentException("map == null");
		}
		
		int pos=0;
		char ch;
		String replacement=null;
		// Finds the first mapped character; its string is handed on so the lookup is not repeated.
		for(; pos < length; pos++)
		{
			ch=input.charAt(pos);
			if((replacement=mappings.get(ch))!=null)
			{
				break;
			}
		}
		if(pos < length)
		{
			final StringBuilder builder=new StringBuilder();
			this.spanAlignments=collectSpanAlignments(mappings, pos, replacement, start, end, builder);
			this.source=builder.toString();
		}
		else
		{
			// No character is mapped, so the input itself is the source under one copy span.
			this.spanAlignments=
				new SpanAlignment[] { new SpanAlignment(this, true, false, 0, length, 0, length) };
			this.source=input;
		}
	}
	
	/**
	 * Gaps before matches become copy spans and replacements become aligned pieces. For example,
	 * a1b22c with pattern \d+ and replacement # gives source a#b#c: copy [0,1)->[0,1), # [1,2)
	 * against [1,2), copy [2,3)->[2,3), # [3,4) against 22 at [3,5), and copy [4,5)->[5,6).
	 */
	private SpanAlignment[] collectSpanAlignments(
		final Matcher m,
		final String replacement,
		final int start,
		final int end,
		final StringBuilder builder)
	{
		final List<SpanAlignment> list=new ArrayList<SpanAlignment>(target.length());
		int outStart=0;
		int outMid=0;
		int beg=start;
		int mid=0;
		int fin=0;
		int inStart=beg;
		final int metaPos=getFirstMetaPos(replacement);
		do
		{
			beg=m.start();
			// The gap keeps its length, so the match begins at outStart plus the gap length in the
			// output.
			outMid=outStart+beg-inStart;
			mid=beg;
			fin=m.end();
			if(beg > inStart)
			{
				builder.append(target, inStart, beg);
				outMid=addReplacementSpan(true, false, builder, outStart, outMid,
					target, inStart, mid, list);
				outStart=outMid;
				inStart=mid;
			}
			if(metaPos < 0)
			{
				// An empty replacement appends nothing and adds no span, so a deleted match gets
				// no piece of its own.
				if(replacement.length() > 0 || mid > inStart)
				{
					builder.append(replacement);
					addReplacementSpan(false, false, builder, outStart, builder.length(),
						target, inStart, fin, list);
				}
			}
			else
			{
				expandGroupReferences(replacement, metaPos, m, list, builder);
			}
			outStart=builder.length();
			inStart=fin;
		} while(m.find() && m.end() <= end);
		if(inStart < end)
		{
			builder.append(target, inStart, end);
			addReplacementSpan(true, false, builder, outStart, outStart+end-inStart,
				target, inStart, end, list);
		}
		StringAlignmentUtils.simplify(this, list, 0);
		final SpanAlignment[] arr=new SpanAlignment[list.size()];
		list.toArray(arr);
		return arr;
	}
	
	/**
	 * Same walk as the String form, except replaceFcn is called while m still sits on the current
	 * match, and the meta position is found anew for each result.
	 */
	private SpanAlignment[] collectSpanAlignments(
		final Matcher m,
		final Function<Matcher, String> replaceFcn,
		final int start,
		final int end,
		final StringBuilder builder)
	{
		final List<SpanAlignment> list=new ArrayList<SpanAlignment>(target.length());
		int outStart=0;
		int outMid=0;
		int beg=start;
		int mid=0;
		int fin=0;
		int inStart=beg;
		do
		{
			String replacement=replaceFcn.apply(m);
			beg=m.start();
			outMid=outStart+beg-inStart;
			mid=beg;
			fin=m.end();
			if(beg > inStart)
			{
				builder.append(target, inStart, beg);
				outMid=addReplacementSpan(true, false, builder, outStart, outMid,
					target, inStart, mid, list);
				outStart=outMid;
				inStart=mid;
			}
			final int metaPos=getFirstMetaPos(replacement);
			if(metaPos < 0)
			{
				if(replacement.length() > 0 || mid > inStart)
				{
					builder.append(replacement);
					addReplacementSpan(false, false, builder, outStart, builder.length(),
						target, inStart, fin, list);
				}
			}
			else
			{
				expandGroupReferences(replacement, metaPos, m, list, builder);
			}
			outStart=builder.length();
			inStart=fin;
		} while(m.find() && m.end() <= end);
		if(inStart < end)
		{
			builder.append(target, inStart, end);
			addReplacementSpan(true, false, builder, outStart, outStart+end-inStart,
				target, inStart, end, list);
		}
		StringAlignmentUtils.simplify(this, list, 0);
		final SpanAlignment[] arr=new SpanAlignment[list.size()];
		list.toArray(arr);
		return arr;
	}

	/**
	 * Builds the output for one match whose replacement contains $ or a backslash. A backslash
	 * makes the next character literal, and a trailing backslash is dropped. Each non-empty group
	 * that took part is copied and recorded as a copy span onto its place in target, while literal
	 * runs are placed through matchAndAddReplacementSpan.
	 */
	private void expandGroupReferences(
		final String replacement, 
		final int metaPos, 
		final Matcher m, 
		final List<SpanAlignment> list, 
		final StringBuilder builder)
	{
		final int beg=m.start();
		final int fin=m.end();
		final String matched=m.group();
		int start=builder.length();
		int index=metaPos;
		
		if(index > 0)
		{
			builder.append(replacement, 0, index);
		}		
		final int nGroups=m.groupCount();
		// Furthest target position used by a copied group so far; it starts at the match start.
		int cursor=beg;
		final int repEnd=replacement.length();
		char charAt;
		while(index < repEnd)
		{
			charAt=replacement.charAt(index);
			switch(charAt)
			{
			default:
				builder.append(charAt);
				index++;
				continue;
			case '\\':
				if(++index < repEnd)
				{
					builder.append(replacement.charAt(index));
					index++;
				}
				continue;
			case '$':
					index++;
					break;
			}
			int ref=0;
			boolean found=false;
			// Digits are read while the value stays within nGroups, so with 2 groups $12 is group
			// 1 followed by a literal 2. A first digit above nGroups, as in $5, leaves found
			// false, and that digit is then appended as a literal.
			for(; index < repEnd; index++)
			{
				charAt=replacement.charAt(index);
				if(Character.isDigit(charAt))
				{
					int newRef=ref*10+(charAt-'0');
					if(newRef > nGroups)
					{
						break;
					}
					ref=newRef;
					found=true;
				}
				else
				{
					// A $ followed by a non-digit throws; a $ at the very end is silently dropped.
					if(!found)
					{
						throw new IllegalArgumentException(
							"illegal group reference at pos "+
							index+" of "+replacement.substring(0, index)+"|"+
							replacement.substring(index+1));
					}
					break;
				}
			}
			if(!found)
			{
				continue;
			}
			final int refStart=m.start(ref);
			final int refEnd=m.end(ref);
            // A group that did not take part (start -1) or matched nothing is skipped and adds no
            // output.
            if (refStart < 0 || refEnd <= refStart)
            {
            	continue;
            }
			// Places the literal text appended since the last piece before the group text is
			// added.
			start=matchAndAddReplacementSpan(builder, start, target, matched, beg, fin, refStart, cursor, list);
			builder.append(target, refStart, refEnd);
			cursor=Math.max(cursor, refEnd);
			start=addReplacementSpan(true, false, builder, start, builder.length(), target, refStart, refEnd, list);
		}
		matchAndAddReplacementSpan(builder, start, target, matched, beg, fin, fin, cursor, list);
	}

	/**
	 * Places builder[start, length), the literal text since the last piece, and returns the new
	 * start. The text is searched for in the matched text, first from cursor and then from its
	 * beginning. A hit becomes a copy span; otherwise a fuzzy piece covers target from cursor to
	 * refStart, or to fin if cursor has passed refStart. For example, in x12-34y with (\d+)-(\d+)
	 * and $2-$1, the - is found at index 2, giving copy [3,4)->[3,4).
	 */
	private int matchAndAddReplacementSpan(
		final StringBuilder builder,
		int start,
		final CharSequence target,
		final String matched,
		int beg, 
		int fin,
		int refStart,
		int cursor,
		final List<SpanAlignment> list)
	{
		final int end=builder.length();
		if(end > start)
		{
			String sub=builder.substring(start, end);
			int foundIndex=matched.indexOf(sub, cursor-beg);
			if(foundIndex < 0)
			{
				foundIndex=matched.indexOf(sub);
			}
			if(foundIndex < 0)
			{
				if(cursor <= refStart)
				{
					start=addReplacementSpan(false, true, builder, start, end, target, cursor, refStart, list);
				}
				else
				{
					start=addReplacementSpan(false, true, builder, start, end, target, cursor, fin, list);
				}					
			}
			else
			{
				start=addReplacementSpan(true, false, builder, start, end, target, beg+foundIndex, beg+foundIndex+sub.length(), list);
			}
		}
		return start;
	}
	
	/**
	 * Each mapped character becomes one non-copy span over its single target character, with no
	 * alignStrings or simplify, and an empty string adds nothing. For example, a&b with & mapped
	 * to "and" gives source aandb: copy [0,1)->[0,1), [1,4)->[1,2), and copy [4,5)->[2,3).
	 */
	private SpanAlignment[] collectSpanAlignments(
		final Map<Character, String> map,
		int index,
		String s,
		final int start,
		final int end,
		final StringBuilder builder)
	{
		final List<SpanAlignment> list=new ArrayList<SpanAlignment>(target.length());
		
		int outStart=0;
		int outMid=0;
		int beg=start;
		int mid=0;
		int fin=0;
		int inStart=beg;

		do
		{
			beg=index;
			outMid=outStart+beg-inStart;
			mid=beg;
			fin=index+1;
			if(beg > inStart)
			{
				builder.append(target, inStart, beg);
				list.add(new SpanAlignment(this, true, false, outStart, outMid, inStart, mid));
				outStart=outMid;
				inStart=mid;
			}
			if(s!=null && s.length() > 0 || mid > inStart)
			{
				builder.append(s);
				int replaceEnd=builder.length();
				list.add(new SpanAlignment(this, false, false, outStart, replaceEnd, inStart, fin));
			}
			outStart=builder.length();
			inStart=fin;
			index=-1;
			for(int i=fin; i < end; i++)
			{
				s=map.get(target.charAt(i));
				if(s!=null)
				{
					index=i;
					break;
				}
			}
		} while(index >= 0);
		if(inStart < end)
		{
			builder.append(target, inStart, end);
			list.add(new SpanAlignment(this, true, false, outStart, outStart+end-inStart, inStart, end));
		}
		final SpanAlignment[] arr=new SpanAlignment[list.size()];
		list.toArray(arr);
		return arr;
	}
	
	/**
	 * Returns end, or start when the output range is empty, so empty output never adds a span. A
	 * copy becomes one span; other text is split by alignStrings, falling back to one non-copy
	 * span when that split yields nothing.
	 */
	private int addReplacementSpan(
		final boolean copy, 
		final boolean fuzzy,
		final CharSequence input,
		final int start,
		final int end,
		final CharSequence target,
		final int targetStart,
		final int targetEnd,
		final List<SpanAlignment> list)
	{
		if(end > start)
		{
			if(copy)
			{
				addReplacementSpan(new SpanAlignment(this, copy, fuzzy, start, end, targetStart, targetEnd), list);
			}
			else
			{
				final List<SpanAlignment> spanAlignments=
					StringAlignmentUtils.alignStrings(input, start, end, target,
						targetStart, targetEnd, this, MAX_ALIGNMENT_SIZE, true);
				if(spanAlignments.isEmpty())
				{
					addReplacementSpan(new SpanAlignment(this, copy, fuzzy, start, end, targetStart, targetEnd), list);
				}
				else
				{
					for(SpanAlignment spanAlignment: spanAlignments)
					{
						addReplacementSpan(spanAlignment, list);
					}
				}
			}
			return end;
		}
		return start;
	}
	
	private void addReplacementSpan(final SpanAlignment alignment, final List<SpanAlignment> list)
	{
		list.add(alignment);
	}
	
	/**
	 * Index of the first $ or backslash, or -1 when neither occurs; for example, it is 1 for a$b.
	 */
	private int getFirstMetaPos(final String replacement)
	{
		final int start1=replacement.indexOf('$');
		final int start2=replacement.indexOf('\\');
		int start=-1;
		if(start1 < 0)
		{
			if(start2 < 0)
			{
				return -1;
			}
			else
			{
				start=start2;
			}
		}
		else
		{
			if(start2 < 0)
			{
				start=start1;
			}
			else
			{
				if(start2 < start1)
				{
					start=start2;
				}
				else
				{
					start=start1;
				}
			}
		}
		return start;
	}
	
	/* (non-Javadoc)
	 * @see com.id.shared.text.StringAlignment#getSource()
	 */
	@Override
	public String getSource()
	{
		return source;
	}

	/* (non-Javadoc)
	 * @see com.id.shared.text.StringAlignment#getTarget()
	 */
	@Override
	public String getTarget()
	{
		return target;
	}

	/* (non-Javadoc)
	 * @see com.id.shared.text.StringAlignment#getTargetStart()
	 */
	@Override
	public int getTargetStart()
	{
		return targetStart;
	}

	/* (non-Javadoc)
	 * @see com.id.shared.text.StringAlignment#getTargetEnd()
	 */
	@Override
	public int getTargetEnd()
	{
		return targetEnd;
	}

	/**
	 * Returns the internal array itself, not a copy.
	 */
	@Override
	protected AtomicStringAlignment[] getSpanAlignments()
	{
		return spanAlignments;
	}

	private static Pattern compileRegexp(String pattern)
	{
		return pattern==null ? null : Pattern.compile(pattern);
	}
}
