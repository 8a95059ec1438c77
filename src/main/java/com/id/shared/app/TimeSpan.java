package com.id.shared.app;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * A span between two dates; either bound may be open (null).
 */
public class TimeSpan {

	private Date start = null;
	private Date end = null;

	/**
	 * Time span over one point in time: start == end.
	 */
	public TimeSpan(Date time)
	{
		this(time, time);
	}

	public TimeSpan(Date start, Date end)
	{
		// Swaps only when both bounds are set, so start is not after end after construction. The
		// setters do not enforce this.
		if(start != null && end != null)
		{
			if(start.after(end))
			{
				Date tmpStart = start;
				start = end;
				end = tmpStart;
			}
		}
		this.start = start;
		this.end = end;
	}

	/**
	 * 
	 * @return start of the time span
	 */
	public Date getStart() {
		return start;
	}

	/**
	 * 
	 * @return the end of the time span
	 */
	public Date getEnd() {
		return end;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	/**
	 * Check if a date is between (inclusive) this time span. Returns <code>false</code> if the date is null.
	 */
	public boolean isBetween(Date mayBeBetween)
	{
		if(mayBeBetween == null)
		{
			return false;
		}
		boolean isBetween = true;
		if(start != null)
		{
			// Bounds are inclusive, and a null bound is open on that side.
			isBetween = !mayBeBetween.before(start);
		}
		if(isBetween)
		{
			if(end != null)
			{
				isBetween = !mayBeBetween.after(end);
			}
		}
		return isBetween;
	}

	/**
	 * Compares two times of day, regardless of the date. So e.g. if this timespan expresses the timespan between
	 * 2:00 (am) and 10:00 (am) and <code>mayBeBetween</code> expresses 6:43 (am) on another day, <code>true</code> will be
	 * returned, although it is clear that the dates do not match.
	 */
	public boolean isBetween(LocalDateTime mayBeBetween)
	{
		if(mayBeBetween == null)
		{
			return false;
		}
		boolean isBetween = true;
		if(start != null)
		{
			// Compares only the time of day in the system zone. For a span from 22:00 to 02:00, no
			// time is both at or after 22:00 and at or before 02:00, so the result is false.
			isBetween = !mayBeBetween.toLocalTime().isBefore(LocalDateTime.ofInstant(start.toInstant(), ZoneId.systemDefault()).toLocalTime());
		}
		if(isBetween)
		{
			if(end != null)
			{
				isBetween = !mayBeBetween.toLocalTime().isAfter(LocalDateTime.ofInstant(end.toInstant(), ZoneId.systemDefault()).toLocalTime());
			}
		}
		return isBetween;
	}

	@Override
	public String toString() {
		// A null bound prints as "null".
		return String.valueOf(start) + " - " + String.valueOf(end);
	}
}
