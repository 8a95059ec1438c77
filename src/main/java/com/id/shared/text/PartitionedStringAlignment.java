package com.id.shared.text;

/**
 * String alignment that is partitioned into sub-alignments.
 */
public interface PartitionedStringAlignment extends StringAlignment
{
	int size();
	/**
	 * MultiSpanAlignment returns null for an index outside [0, size()).
	 */
	StringAlignment getSubAlignment(int index);
}
