package com.id.shared.app.autotest;

import com.id.shared.app.progress.ProgressListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Konkrete Implementationen dieser Klasse dienen als erster Ansatz für
 * Implementationen, die konkrete Daten aus anderen Systemen auf ihre Richtigkeit
 * testen.
 *
 * Dafür sind drei generische Parameter nötig:
 *
 * <li>K,welches erbt von, TestInput
 * <li>L, welches erbt von, TestResult
 * <li>E, welches erbt von, TestOutput Es handelt sich hierbei um die
 * Klassendefinionen, welche generische Funktionalität anbieten, die für jede
 * Art von Test Funktionieren.
 *
 */
public abstract class AbstractTester<K extends TestInput, E extends TestOutput, L extends TestResult>
{
	private K input;

	private E output;

	private List<ProgressListener> listeners;

	private int progressCounter;

	public AbstractTester(K bufferInput, E bufferOutput)
	{
		super();
		this.input = bufferInput;
		this.output = bufferOutput;
		this.progressCounter = 0;
		listeners = new ArrayList<ProgressListener>();
	}

	abstract protected L runTest(K input)
		throws ParseException;

	/**
	 * Rewinds the input and runs runTest once per line, passing each result to the output. Then it
	 * closes both and returns the counts with the start and end times.
	 */
	public TestReport run()
	{
		long startTime = 0;
		long endTime = 0;
		input.first();
		int count = 1;
		startTime = System.currentTimeMillis();
		int totalCount = 0;
		int totalSucceeded = 0;
		// Start der Tests

		int max = input.getMaxProgress();
		for (ProgressListener listener : listeners)
		{
			listener.setProgressMin(0);
			listener.setProgressMax(max);
		}
		boolean more = true;
		while (more)
		{
			// The measured time covers reading the line as well as running its test.
			long startTestTime = System.currentTimeMillis();
			// Test durchführen
			L result = null;
			try
			{
				more = input.next();
				if (more)
				{
					result = runTest(input);
					totalCount++;
					if (result.isSuccess())
						totalSucceeded++;

					progressCounter++;
					for (ProgressListener listener : listeners)
					{
						listener.setProgress(progressCounter);
					}
				}
			}
			catch (ParseException e)
			{
				// A parse error ends the whole run. The failing line is neither counted nor
				// written.
				more = false;
				result = (L) new TestResult();
				result.setParseError(true);
			}
			if (more && !result.isParseError())
			{
				long endTestTime = System.currentTimeMillis();
				// Ergebnis ausgeben
				try
				{
					output.testResult(input, endTestTime - startTestTime, result);
				}
				catch (ParseException e)
				{
					// A failure while writing one result is only printed, and the run continues.
					System.out.println("DURING BUILDING OF TESTRESULT: " + e.getMessage());
				}
			}
		}

		// max can include blank or comment lines that never advance progress, so listeners are
		// forced to the end here.
		for (ProgressListener listener : listeners)
		{
			listener.setProgress(max);
		}

		// Ende der Tests
		endTime = System.currentTimeMillis();
		TestReport report = new TestReport();
		report.setTestBegin(startTime);
		report.setTestEnd(endTime);
		report.setTotalSucceededCount(totalSucceeded);
		report.setTotalTestCount(totalCount);
		input.close();
		output.close();
		return report;
	}

	public void addProgressListener(ProgressListener progressListener)
	{
		listeners.add(progressListener);
	}

	public void removeProgressListeners(ProgressListener progressListener)
	{
		listeners.remove(progressListener);
	}

	public ProgressListener[] progressListeners()
	{
		return listeners.toArray(new ProgressListener[0]);
	}
}
