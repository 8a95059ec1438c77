/*
 * Runs the gnuplot wrapper end to end. Each plot kind is fed in-memory string tables and rendered
 * by the gnuplot executable into a PNG file in a temporary work folder, and each file is checked
 * for the PNG signature. A separate test starts the demo Main in a child JVM against an X display
 * and checks its console output and the script it leaves behind.
 */
package com.id.shared.gnuplot;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class GnuPlotTest
{
	@TempDir
	Path dir;

	/**
	 * Builds a DataSource over a fixed string table; the column count comes from the first row, so
	 * the table needs at least one row.
	 */
	private static DataSource table(String title, String[][] rows)
	{
		return new DataSource() {
			public int getRowCount() { return rows.length; }
			public int getColumnCount() { return rows[0].length; }
			public String getValue(int row, int col) { return rows[row][col]; }
			public String getTitle() { return title; }
			public Class getDataType(int col) { return String.class; }
			public Comparator getComparator(int colIndex) { return null; }
		};
	}

	private byte[] plotToPng(Plot plot, String name) throws Exception
	{
		PNGOutput output = new PNGOutput();
		output.setFileName(name);
		GnuPlot gnuPlot = new GnuPlot(output, plot);
		// The gnuplot.exe system property picks the executable, else the plain name gnuplot is
		// run.
		gnuPlot.setGnuPlotExe(System.getProperty("gnuplot.exe", "gnuplot"));
		gnuPlot.setWorkDir(dir.toFile());
		gnuPlot.setFailOnError(true);
		gnuPlot.run();
		// The PNG is read from the work folder, so the file name given to PNGOutput is taken
		// relative to it.
		return Files.readAllBytes(dir.resolve(name));
	}

	private static void assertPng(byte[] bytes)
	{
		// Besides the four signature bytes, the length check rejects a file that holds little more
		// than a header.
		assertTrue(bytes.length > 100);
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(bytes, 4));
	}

	@Test
	@Timeout(value = 90, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void mainShowsTheHistogramDemoInAnX11Window() throws Exception
	{
		// The test is skipped rather than failed where no X display is set, for example outside
		// xvfb-run.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (xvfb-run)");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dgnuplot.exe=gnuplot", "-cp",
				System.getProperty("java.class.path"), Main.class.getName()).directory(dir.toFile()).redirectErrorStream(true).start();
		// Reading to end of stream blocks until the child closes its output; the separate-thread
		// timeout guards that wait.
		String out = new String(p.getInputStream().readAllBytes());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue(), out);
		assertFalse(out.contains("GnuPlot-Aufruf fehlgeschlagen"), out);
		assertTrue(out.contains("Running GnuPlot <gnuplot temp.plt ->"), out);
		assertTrue(Files.readString(dir.resolve("temp.plt")).startsWith("set terminal X11\nset "));
	}

	@Test
	void dotPlotAndHistogramBecomePngFiles() throws Exception
	{
		DotPlot dots = new DotPlot();
		DataSource points = table("points", new String[][] { { "90", "10" }, { "92", "15" }, { "77", "26" } });
		dots.registerLineStyle(new LineStyle(1, 1, Color.BLUE, 3, 13, 1.0f));
		dots.addDataSource(points);
		dots.setLineStyleForDataSource(points, 1);
		assertPng(plotToPng(dots, "dots.png"));

		HistogramPlot histogram = new HistogramPlot();
		histogram.setHistogramType(1);
		histogram.addDataSource(table("animals", new String[][] { { "Hund", "2", "4" }, { "Katze", "2", "2" } }));
		assertPng(plotToPng(histogram, "histogram.png"));
	}

	@Test
	void dotPlotWithoutLineStyleAndPlot3DWithTwoSourcesBecomePngFiles() throws Exception
	{
		DotPlot dots = new DotPlot();
		dots.addDataSource(table("points", new String[][] { { "90", "10" }, { "92", "15" } }));
		assertPng(plotToPng(dots, "plain.png"));

		Plot3D plot3d = new Plot3D("3D", "x", "y", "z");
		plot3d.addDataSource(table("a", new String[][] { { "1", "1", "2" }, { "2", "1", "3" }, { "1", "2", "4" } }));
		plot3d.addDataSource(table("b", new String[][] { { "1", "1", "5" }, { "2", "1", "6" }, { "1", "2", "7" } }));
		assertPng(plotToPng(plot3d, "3d.png"));
	}
}
