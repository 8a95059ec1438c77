package com.id.shared.text;

/**
 * doMap requires spans sorted by source position. Neighbouring spans may share a boundary index,
 * and the rules below pick which span maps it.
 */
public abstract class MultiSpanAlignment extends AbstractPartitionedAlignment
{
	protected abstract AtomicStringAlignment[] getSpanAlignments();
	
	@Override
	public StringAlignment getSubAlignment(int index)
	{
		final AtomicStringAlignment[] spanAlignments=getSpanAlignments();
		if(index >= 0 && index < spanAlignments.length)
		{
			return spanAlignments[index];
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.id.shared.text.PartitionedStringAlignment#size()
	 */
	@Override
	public int size()
	{
		return getSpanAlignments().length;
	}
	
	/* (non-Javadoc)
	 * @see com.id.shared.text.StringAlignment#map(int)
	 */
	@Override
	public int map(final int index)
	{
		if(index < getSourceStart())
		{
			return -1;
		}
		if(index > getSourceEnd())
		{
			return -1;
		}
		return doMap(index);
	}
	
	private int doMap(final int index)
	{
		final AtomicStringAlignment[] spanAlignments=getSpanAlignments();
		AtomicStringAlignment alignment;
		int begIndex=0;
		int endIndex=spanAlignments.length;
		
		// With no spans, the source start maps to the target start and any other index to the
		// target end.
		if(endIndex==0)
		{
			if(index==getSourceStart())
			{
				return getTargetStart();
			}
			return getTargetEnd();
		}
		if(endIndex==1)
		{
			final AtomicStringAlignment single=spanAlignments[0];
			return single.map(index);
		}
		int midIndex;
		while (begIndex < endIndex)
		{
			// Parses as (begIndex+endIndex)>>>1. The unsigned shift keeps the midpoint correct
			// even if the sum overflows.
			midIndex=begIndex+endIndex >>> 1;
			alignment=spanAlignments[midIndex];
			if(index < alignment.getSourceStart())
			{
				endIndex=midIndex;
			}
			else if(index > alignment.getSourceEnd())
			{
				begIndex=midIndex+1;
			}
			else
			{
				if(index == alignment.getSourceStart() && begIndex < midIndex)
				{
					// At the boundary with the previous alignment, a fuzzy alignment
					// yields to the previous one if that one is not fuzzy
					if(alignment.isFuzzy())
					{
						final AtomicStringAlignment previous=spanAlignments[midIndex-1];
						assert(previous.getSourceEnd()==index);
						if(!previous.isFuzzy())
						{
							return previous.map(index);
						}
					}
				}
				else if(index==alignment.getSourceEnd() && midIndex+1 < endIndex)
				{
					final AtomicStringAlignment next=spanAlignments[midIndex+1];
					if(index == next.getSourceStart() && (!next.isFuzzy() || alignment.isFuzzy()))
					{
						/*
						 * At the boundary with the next alignment, the next one takes
						 * precedence unless it is fuzzy and the current one is not.
						 */
						return next.map(index);
					}
				}
				return alignment.map(index);
			}
		}
		// Reached only when index lies in a gap between spans.
		return -1;
	}
}
