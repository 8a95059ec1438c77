/*
 * Presents a sub-alignment inside a base alignment by shifting its source positions by a fixed
 * offset, so that the sub-alignment's source start appears at a chosen position in the base's
 * source. The source string comes from base and the target from sub. map and project shift
 * positions back into sub coordinates before delegating.
 */
package com.id.shared.text;

import com.id.shared.visitors.Collector;

public class OffsetStringAlignment extends AbstractStringAlignment
{
	private final StringAlignment sub;
	private final StringAlignment base;
	private final int offset;
	
	public OffsetStringAlignment(StringAlignment sub, int start, StringAlignment base)
	{
		this.base=base;
		this.sub=sub;
		// A sub start of 5 placed at 12 gives an offset of -7, so index 14 maps through sub index
		// 7.
		this.offset=sub.getSourceStart()-start;
	}
	
	/* (non-Javadoc)
	 * @see com.id.shared.text.StringAlignment#getSource()
	 */
	@Override
	public String getSource()
	{
		return base.getSource();
	}
	
	/* (non-Javadoc)
	 * @see com.id.shared.text.StringAlignment#getSourceStart()
	 */
	@Override
	public int getSourceStart()
	{
		return sub.getSourceStart()-offset;
	}

	/* (non-Javadoc)
	 * @see com.id.shared.text.StringAlignment#getSourceEnd()
	 */
	@Override
	public int getSourceEnd()
	{
		return sub.getSourceEnd()-offset;
	}

	/* (non-Javadoc)
	 * @see com.id.shared.text.StringAlignment#getTarget()
	 */
	@Override
	public String getTarget()
	{
		return sub.getTarget();
	}

	@Override
	public boolean isIdentityAlignment()
	{
		return sub.isIdentityAlignment();
	}

	/* (non-Javadoc)
	 * @see com.id.shared.text.StringAlignment#map(int)
	 */
	@Override
	public int map(int index)
	{
		if(index >= getSourceStart() && index <= getSourceEnd())
		{
			return sub.map(index+offset);
		}
		return -1;
	}

	@Override
	public int project(final int sourceStart, final int sourceEnd, final Collector<AtomicStringAlignment> collector)
	{
		final int start=Math.max(sourceStart, getSourceStart());
		final int end=Math.min(sourceEnd, getSourceEnd());
		if(start >= end)
		{
			return 0;
		}
		final Collector<AtomicStringAlignment> collector2=new Collector<AtomicStringAlignment>()
		{
			@Override
			public boolean add(AtomicStringAlignment o)
			{
				// Each piece from sub is rebuilt under base with its source range shifted back;
				// its target positions are kept as given.
				final SpanAlignment a=new SpanAlignment(base, o.isIdentityAlignment(), o.isFuzzy(),
					o.getSourceStart()-offset, o.getSourceEnd()-offset, o.getTargetStart(), o.getTargetEnd());
				return collector.add(a);
			}

			@Override
			public boolean done()
			{
				return collector.done();
			}
			
			@Override
			public int size()
			{
				return collector.size();
			}
		};
		
		// The clipped range is shifted into sub coordinates for the call.
		return sub.project(start+offset, end+offset, collector2);
	}

	@Override
	public void appendTo(int indent, StringBuilder out)
	{
		appendSummary(out);
		tab(indent+1, out);
		sub.appendTo(indent+1, out);
	}
	
	@Override
	protected void appendParameters(StringBuilder out)
	{
		out.append(getSourceStart());
	}
}
