/*
 * Runs gnuplot on a generated script. run checks that an output and a plot were given, creates a
 * fresh data source manager for the plot, and writes the output's commands, then the plot's, to a
 * script file in the working directory. It starts the gnuplot executable there with that script
 * and logs its standard output line by line. A nonzero exit code or an exception is logged, and
 * thrown only when failOnError is set; after that the output is post-processed and the manager is
 * cleared.
 */
package com.id.shared.gnuplot;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GnuPlot {
	/** Pfad zur GnuPlot-Exe, System-Property gnuplot.exe, Default auf Windows. */
	private String gnuPlotExe = System.getProperty("gnuplot.exe", "Q:/tools/gnuplot/bin/wgnuplot.exe");
	private Logger logger = LoggerFactory.getLogger(getClass());
	/** Working dir. */
	private File workDir = new File(System.getProperty("user.dir"));
	/**
	 * Passed to gnuplot as a relative name, which resolves because the process starts in workDir,
	 * where the script is written.
	 */
	private String tempPltFileName = "temp.plt";
	/**
	 * Format mask handed to the data source manager, which fills in its counter to give temp0.dat,
	 * temp1.dat and so on.
	 */
	private String tempDatFileName = "temp%d.dat";
	private Output output;
	private Plot plot;
	private boolean interactive = false;
	private boolean failOnError = false;
	private DataSourceManager dataSourceManager;

	public GnuPlot(Output output, Plot plot) {
		this.output = output;
		this.plot = plot;
	}

	public String getGnuPlotExe() {
		return gnuPlotExe;
	}

	public void setGnuPlotExe(String gnuPlotPath) {
		this.gnuPlotExe = gnuPlotPath;
	}

	/**
	 * Aktualisiert die (interne) temp. Plot-Konfigurations-Datei.
	 * Ruft gnuplot mittels Runtime.exec auf.
	 */
	public void run() {
		if (output == null) {
			throw new IllegalStateException("Kein Ausgabe-Objekt angegeben.");
		} else if (plot == null) {
			throw new IllegalStateException("Kein Plot-Objekt angegeben");
		}
		// A new manager for each run restarts file numbering at 0. It must reach the plot before
		// the plot's commands are built, since they look up file names through it.
		dataSourceManager = new DataSourceManager(workDir, getTempDatFileName());
		plot.setDataSourceManager(dataSourceManager);

		String commandLine;
		logger.info("Building .plt-file...");
		buildPltFile();
		// With interactive set this gives, for example, "<exe> temp.plt -", so gnuplot also reads
		// standard input after the script.
		commandLine = gnuPlotExe + " " + tempPltFileName
				+ (interactive ? " -" : "");
		logger.info("Running GnuPlot <" + commandLine + ">...");
		try {
			Process p = Runtime.getRuntime().exec(commandLine, null, workDir);
			// Nothing is written to gnuplot's stdin; closing it lets "-" end at once.
			p.getOutputStream().close();
			InputStream processInputStream = p.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					processInputStream));
			String line = null;
			// Standard output is read to its end before waitFor, so this loop blocks until gnuplot
			// closes the stream.
			while ((line = br.readLine()) != null) {
				logger.info(line);
			}
			br.close();
			int res = p.waitFor();
			p.getErrorStream().close();
			if (res != 0) {
				logger.error("GnuPlot-Aufruf fehlgeschlagen!");
				if (failOnError) {
					throw new RuntimeException("GnuPlot-Aufruf fehlgeschlagen!");
				}
			}
		} catch (RuntimeException ex) {
			// Runtime exceptions are rethrown only with failOnError. Checked ones, such as
			// IOException or InterruptedException, are wrapped and rethrown only with failOnError.
			logger.error("Error during gnuplot call.", ex);
			if (failOnError) {
				throw ex;
			}
		} catch (Exception ex) {
			// Restores the interrupt flag that catching InterruptedException cleared.
			if (ex instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			logger.error("Error during gnuplot call.", ex);
			if (failOnError) {
				throw new RuntimeException("Error during gnuplot call.", ex);
			}
		}
		
		// Also reached after a logged failure when failOnError is off; a thrown exception skips
		// both post-processing and clear.
		output.postprocess();

		dataSourceManager.clear();
	}

	private void buildPltFile() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(output.getCommands());
		buffer.append(plot.getCommands());
		logger.info(buffer + "");
		GnuPlotUtils.writeToFile(buffer, new File(workDir, tempPltFileName));
	}

	public String getTempDatFileName() {
		return tempDatFileName;
	}

	public void setTempDatFileName(String tempDatFileName) {
		this.tempDatFileName = tempDatFileName;
	}

	public String getTempPltFileName() {
		return tempPltFileName;
	}

	public void setTempPltFileName(String tempPltFileName) {
		this.tempPltFileName = tempPltFileName;
	}

	/**
	 * Startet GnuPlot mit dem zusätzlichen Argument "-".
	 */
	public boolean isInteractive() {
		return interactive;
	}

	/**
	 * Startet GnuPlot mit dem zusätzlichen Argument "-".
	 */
	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public File getWorkDir() {
		return workDir;
	}

	/**
	 * Setzt das Arbeitsverzeichnis für temp. Dateien. Default
	 * System.getProperty("user.dir")
	 */
	public void setWorkDir(File workDir) {
		this.workDir = workDir;
	}

	public boolean isFailOnError() {
		return failOnError;
	}

	public void setFailOnError(boolean doThrowException) {
		this.failOnError = doThrowException;
	}

}
