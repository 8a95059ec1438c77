/*
 * Prints import progress to standard output each time the percentage passes another threshold,
 * with thresholds spaced by steps. On stop it prints the elapsed time.
 */
package com.id.shared.app.db_import;

public class BaseImportListener implements AbstractImportListener
{
	private int max;
	private int steps;
	private int step_position;
	private int akt_position;
	private long time;



	public BaseImportListener(int step_position)
	{
		steps = step_position;
		this.step_position = step_position;
	}

	public BaseImportListener()
	{
		steps = 10;
		step_position = steps;
	}

	private int get_Percent()
	{
		// Uses integer division, so start must set a nonzero max before step or stop is called.
		return (100 * akt_position / max);
	}

	public void start(int max)
	{
		this.max = max;
		time = System.currentTimeMillis();
		System.out.println("Starting import...(" + max + " nodes)");
	}

	public void step()
	{
		akt_position++;
		if (get_Percent() >= step_position)
		{
			System.out.println(" " + get_Percent() + "%");
			// With steps 10 and max 200, for example, the 20th step reaches 10% and the next
			// threshold becomes 20.
			step_position += steps;
		}
	}

	public void stop()
	{
		time = System.currentTimeMillis() - time;
		System.out.println("...done, at " + get_Percent() + "%.");
		// Splits the elapsed milliseconds into parts, so 3725000 ms gives 1 h, 2 min and 5 sec.
		long hours = time / (3600 * 1000);
		long minutes = (time - hours * 3600 * 1000) / (60 * 1000);
		long seconds = (time - hours * 3600 * 1000 - minutes * 60 * 1000)
			/ (1000);
		System.out.println("Time: " + hours + " h. " + minutes + " min. "
			+ seconds + " sec.");
	}
}
