/*
 * Holds a run's start and end times in epoch milliseconds and its total and succeeded test counts.
 * It derives the failed count and formats all of these as a text summary.
 */
package com.id.shared.app.autotest;

import java.util.Date;

/**
 * Ein Report wird von der AbstractTester instaziiert nachdem der Test beendet
 * wurde.
 * 
 */
public class TestReport
{
	private long testBegin;

	private long testEnd;

	private int totalTestCount;

	private int totalSucceededCount;

	public long getTestBegin()
	{
		return testBegin;
	}

	public void setTestBegin(long testBegin)
	{
		this.testBegin = testBegin;
	}

	public long getTestEnd()
	{
		return testEnd;
	}

	public void setTestEnd(long testEnd)
	{
		this.testEnd = testEnd;
	}

	public int getTotalSucceededCount()
	{
		return totalSucceededCount;
	}

	public void setTotalSucceededCount(int totalSucceededCount)
	{
		this.totalSucceededCount = totalSucceededCount;
	}

	public int getTotalTestCount()
	{
		return totalTestCount;
	}

	public void setTotalTestCount(int totalTestCount)
	{
		this.totalTestCount = totalTestCount;
	}

	/**
	 * Computed rather than stored, so 10 tests with 7 succeeded gives 3.
	 */
	public int getTotalFailedCount()
	{
		return totalTestCount - totalSucceededCount;
	}

	public String toString()
	{
		String report = "";
		// Date renders the millisecond timestamp in the default time zone.
		report += "Test begin:          " + new Date(testBegin) + "\n";
		report += "Test end:            " + new Date(testEnd) + "\n";
		// The difference of the two stored timestamps, so a begin of 1000 and an end of 4500 gives
		// 3500 milliseconds.
		report += "Test execution time  " + (testEnd - testBegin)
			+ " milliseconds\n";
		report += "Total tests:         " + totalTestCount + "\n";
		report += "Total succeeded:     " + totalSucceededCount + "\n";
		report += "Total failed:        " + getTotalFailedCount() + "\n";
		return report;
	}
}
