/*
 * One atomic piece of an alignment: a source range tied to a target range. In a copy, positions
 * correspond one-to-one; in a replacement, only the range ends correspond. The source and target
 * strings are read from the owning base alignment, and project clips a piece to a requested source
 * range.
 */
package com.id.shared.text;

import com.id.shared.visitors.Collector;

class SpanAlignment extends AbstractStringAlignment implements AtomicStringAlignment
{
	final boolean copy; // copied section?
	final boolean fuzzy; // fuzzy run?
	final StringAlignment base;
	final int sourceStart;
	final int sourceEnd;
	final int targetStart;
	final int targetEnd;
	
	public SpanAlignment(
		StringAlignment base,
		boolean copy,
		boolean fuzzy,
		int sourceStart,
		int sourceEnd,
		int targetStart,
		int targetEnd)
	{
		if(base==null)
		{
			throw new IllegalArgumentException("base == null");
		}
		this.base=base;
		if(sourceStart < 0)
		{
			throw new IllegalArgumentException("sourceStart < 0: "+sourceStart);
		}
		if(sourceStart > sourceEnd)
		{
			throw new IllegalArgumentException("sourceStart > sourceEnd: "+sourceStart+", "+sourceEnd);
		}
		if(targetStart < 0)
		{
			throw new IllegalArgumentException("targetStart < 0: "+targetStart);
		}
		if(targetStart > targetEnd)
		{
			throw new IllegalArgumentException("targetStart > targetEnd: "+targetStart+", "+targetEnd);
		}
		
		if(copy && fuzzy)
		{
			throw new IllegalArgumentException("fuzzy=true contradicts copy=true");
		}
		this.copy=copy;
		this.fuzzy=fuzzy;
		
		// Copies need equal lengths because map shifts positions linearly.
		if(copy)
		{
			int upper=targetEnd - targetStart;
			int lower=sourceEnd - sourceStart;
			if(upper != lower)
			{
				throw new IllegalArgumentException("targetEnd-targetStart != sourceEnd - sourceStart: "+upper+", "+lower);
			}
		}
		
		this.sourceStart=sourceStart;
		this.sourceEnd=sourceEnd;
		this.targetStart=targetStart;
		this.targetEnd=targetEnd;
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
	 * @see com.id.shared.text.StringAlignment#getTarget()
	 */
	@Override
	public String getTarget()
	{
		return base.getTarget();
	}

	@Override
	public boolean isIdentityAlignment()
	{
		return copy;
	}

	/* (non-Javadoc)
	 * @see com.id.shared.text.StringAlignment#map(int)
	 */
	@Override
	public int map(int index)
	{
		if(index < sourceStart || index > sourceEnd)
		{
			return -1;
		}
		// For a copy, source [4,6) over target [1,3) maps 5 to 2. Otherwise the start maps to
		// targetStart and every later position up to sourceEnd maps to targetEnd; for example,
		// [1,4) over [1,2) maps 2 to 2.
		if(copy)
		{
			return index-sourceStart+targetStart;
		}
		else if(index==sourceStart)
		{
			return targetStart;
		}
		else
		{
			return targetEnd;
		}
	}
	
	@Override
	public int inverseMap(int index)
	{
		if(index < targetStart || index > targetEnd)
		{
			return -1;
		}
		// In a non-copy piece, only targetEnd maps back to sourceEnd; any other inside position
		// maps to sourceStart.
		if(copy)
		{
			return index-targetStart+sourceStart;
		}
		else if(index==targetEnd)
		{
			return sourceEnd;
		}
		else
		{
			return sourceStart;
		}
	}

	/* (non-Javadoc)
	 * @see com.id.shared.text.StringAlignment#getSourceStart()
	 */
	@Override
	public int getSourceStart()
	{
		return sourceStart;
	}

	/* (non-Javadoc)
	 * @see com.id.shared.text.StringAlignment#getSourceEnd()
	 */
	@Override
	public int getSourceEnd()
	{
		return sourceEnd;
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

	@Override
	public boolean isFuzzy()
	{
		return fuzzy;
	}

	@Override
	public int project(final int s, final int e, final Collector<AtomicStringAlignment> collector)
	{
		// Ranges that only touch this piece yield nothing; a fully covered piece is added as it
		// is, and 1 is returned.
		if(s >= e || e <= sourceStart || s >= sourceEnd)
		{
			return 0;
		}
		if(s <= sourceStart && sourceEnd <= e)
		{
			collector.add(this);
		}
		else
		{
			// Clipped ends go through map, so a non-copy piece [1,4) over [1,2), projected on
			// [2,4), becomes [2,4) over the empty target [2,2).
			final int start=Math.max(s, sourceStart);
			final int end=Math.min(e, sourceEnd);
			final int ts=map(start);
			final int te=map(end);
			if(start >= end && ts >= te)
			{
				return 0;
			}
			collector.add(new SpanAlignment(base, copy, fuzzy, start, end, ts, te));
		}
		return 1;
	}

	@Override
	public String toString()
	{
		return printToString();
	}

	@Override
	protected String getMappingOperator()
	{
		// One symbol for each kind of piece: copy, fuzzy, or plain replacement.
		if(copy)
		{
			return "==>";
		}
		else if(fuzzy)
		{
			return "~~>";
		}
		return "=/=>";
	}
}
