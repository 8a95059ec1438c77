/*
 * Writes an INI-style restart file and then ends the JVM with exit code 0. The file path comes
 * from the RestartFile property, with restart.ini as the default. The static execute(String[])
 * turns its first argument into a delay, gets the single shared instance and calls execute(int),
 * which writes the file before exiting. The [MAIN] section holds the delay and the [PROG] section
 * holds empty MAIN_CLASS and PARAMETER keys.
 */
package com.id.idlogik;

import com.id.shared.FileProperties;
import com.id.shared.gui.dialect.BDialect;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * speichert die Datei, welche beim Start Infos hinterlegt, die der Starter benötigt, um den Server neu zu starten
 *
 */
public class RestartServer {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	private static RestartServer current;
	private String restartFileName = "";

	private RestartServer() {
		logger.info("BDialect.class instantiated.");
		new BDialect();
		// The file name is read once, when the instance is built, so later changes to the
		// RestartFile property do not affect this instance.
		restartFileName = FileProperties.current().getProperty("RestartFile", "restart.ini");
	}

	/**
	 * The instance is created on the first call, and every later call returns that same object.
	 */
	public static RestartServer sharedInstance() {
		if (current == null) {
			current = new RestartServer();
		}
		return current;
	}

	/**
	 * FileWriter replaces any existing file at this path. Any exception is logged and swallowed,
	 * so the exit in execute still happens. For example, a delay of 500 produces the line
	 * DELAY=500.
	 */
	private void writeRestartFile(int delay) {
		try {
			File f = new File(restartFileName);
			BufferedWriter out = new BufferedWriter(new FileWriter(f));

			out.write(";#############################################################################");
			out.newLine();
			out.write(";");
			out.newLine();

			out.write(";\t");
			out.write(f.getName());
			out.newLine();

			out.write(";");
			out.newLine();
			out.write(";#############################################################################");
			out.newLine();

			out.write("[MAIN]");
			out.newLine();
			out.write("; " + BDialect.getString(this, "rs_STRING209"));
			out.newLine();

			out.write("DELAY=" + Integer.toString(delay));
			out.newLine();

			out.write("; " + BDialect.getString(this, "rs_STRING210"));
			out.newLine();

			out.write("DELETE_AFTER_RESTART=1");
			out.newLine();

			out.newLine();

			out.write("[PROG]");
			out.newLine();

			out.write("; " + BDialect.getString(this, "rs_STRING211"));
			out.newLine();

			out.write("MAIN_CLASS=");
			out.newLine();
			out.write("; " + BDialect.getString(this, "rs_STRING212"));
			out.newLine();
			out.write("PARAMETER=");
			out.newLine();

			out.close();
		} catch (Exception e) {
			logger.error("Error: RestartServer.writeRestartFile", e);
		}
	}

	/**
	 * Uses a default delay of 1000.
	 */
	public void execute() {
		this.writeRestartFile(1000);

		System.exit(0);
	}

	public void execute(int delay) {
		this.writeRestartFile(delay);
		System.exit(0);
	}

	/**
	 *
	 * @param args Argument 0 enthält die Verzögerungszeit in ms: 0..xy
	 */
	public static void execute(String[] args) {
		// Worked cases: null or empty args give 1000, {"250"} gives 250, {"abc"} fails to parse
		// and falls back to 1000, and {"-5"} passes through unchanged as -5.
		int delay = 1000;

		if (args != null && args.length > 0) {
			try {
				delay = Integer.parseInt(args[0]);
			} catch (Exception e) {
				delay = 1000;
			}

		}

		RestartServer.sharedInstance().execute(delay);

	}

}
