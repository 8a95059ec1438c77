package com.id.shared.debug;

import com.id.shared.app.util.DateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class Log {
	private static String fileName = "Debug.log";
	private static String fileDirectory = ".";
	private static final String kOverwrite = "overwrite";
	private static final String kTrue = "true";
	private static final String kErrorPrefix = "ERROR: ";
	private static final String kFatalPrefix = "FATALERROR: ";
	private static final String kWarningPrefix = "Warning: ";
	private static final String kLogName = "logname";
	private static final String kLogDir = "logdir";

	/** File name for messages to load coded messages. */
	private static String messagesFile = "Messages.log";
	private static final String kMessagesFile = "messages";

	/**
	 * Error level limit. Errors with a level below this limit are not printed. Set by configuring the properties file.
	 */
	private static int errorLimit = 0;
	private static final String kErrorLimit = "errorlimit";

	private static Properties messages = new Properties();

	private static boolean overwrite = false;
	private static final Set<String> overwrittenLogs = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Reads the properties on every call, with no once-only guard; Debug is initialised first so
	 * its Verbosity governs the checks below.
	 */
	public static void doInitialisation() {
		FileInputStream in = null;
		Properties properties = new Properties();

		if (!Debug.isInitialised()) {
			Debug.doInitialisation();
		}

		try {
			in = new FileInputStream(Debug.kPropertiesFileName);
			properties.load(in);
			if (properties.containsKey(kOverwrite)) {
				overwrite = ((String) properties.get(kOverwrite)).equalsIgnoreCase(kTrue);
			}
			if (properties.containsKey(kLogName)) {
				fileName = (String) properties.get(kLogName);
			}
			if (properties.containsKey(kLogDir)) {
				fileDirectory = (String) properties.get(kLogDir);
			}
			if (properties.containsKey(kErrorLimit)) {
				// A non-numeric errorlimit is ignored and the current limit kept.
				try {
					errorLimit = Integer.valueOf((String) properties.get(kErrorLimit));
				} catch (NumberFormatException e) {
				}
			}
			if (properties.containsKey(kMessagesFile)) {
				messagesFile = (String) properties.get(kMessagesFile);
			}
			// The messages file is loaded only if the properties file was read; any IOException
			// skips all remaining steps and keeps the values set so far.
			in.close();
			in = new FileInputStream(messagesFile);
			messages.load(in);
			in.close();
		} catch (IOException e) {
		}
	}

	public static void doPrintln(String in_str) {
		// Writes only when verbose_level is 4 or higher, as Debug prints its print level.
		if (Debug.verbose_level >= Debug.kPrintLevel) {
			doWriteln(in_str);
		}
	}

	public static void doLog(String in_str) {
		doWriteln(in_str);
	}

	/**
	 * Logs an error specified by a string and the errors code.
	 * 
	 * @param in_str
	 *            A string describing the error.
	 * @param code
	 *            The code used to look up the message text.
	 * @param level
	 *            The level of this message.
	 */
	public static void doError(String in_str, String code, int level) {
		String msg = in_str;
		// code must be non-null; the looked-up text is appended directly after in_str with no
		// separator.
		String error = code.trim();
		if (messages.containsKey(error)) {
			msg += (String) messages.get(error);
		}
		doError(msg, level);
	}

	/**
	 * Writes error message to the log file on error level.
	 * 
	 * @param error
	 *            Message string.
	 * @param level
	 *            Level of the message, compared against the error limit.
	 */
	public static void doError(String error, int level) {
		// Written only when verbose_level is 1 or higher and level reaches errorLimit; with
		// errorLimit 2, level 1 is dropped and level 3 written.
		if (Debug.verbose_level >= Debug.kErrorLevel && errorLimit <= level) {
			doWriteln(kErrorPrefix + "[" + level + "] " + error);
		}
	}

	/**
	 * Writes fatal error message to the log file. Terminates VM.
	 */
	public static void doFatalError(String error) {
		doWriteln(kFatalPrefix + error);
		// Ends the VM with status 1 once the line is written; nothing after this call runs.
		System.exit(1);
	}

	/**
	 * Logs a given warning also specified by a code used to look up the message text.
	 * 
	 * @param in_str
	 *            A string describing the warning.
	 * @param code
	 *            The code used to look up the message text.
	 */
	public static void doWarning(String in_str, String code) {
		String msg = in_str;
		String error = code.trim();
		if (messages.containsKey(error)) {
			msg += (String) messages.get(error);
		}
		doWarning(msg);
	}

	/**
	 * Writes warning to the log file.
	 * 
	 * @param warning
	 *            Message string.
	 */
	public static void doWarning(String warning) {
		if (Debug.verbose_level >= Debug.kWarningLevel) {
			doWriteln(kWarningPrefix + warning);
		}
	}

	private static void doWriteln(String in_str) {
		File file = null;
		FileOutputStream out = null;
		PrintWriter writer = null;

		// get date for timestamp
		Date date = new Date();
		String timestamp = Debug.dateFormatter.format(DateUtils.getLocalDateTimeFromDate(date));

		// decide whether to append or overwrite
		boolean append = !overwrite | overwrittenLogs.contains(fileName);

		// append time stamp to message
		String msg = in_str + " [timestamp: " + timestamp + "]";

		try {
			// The file is opened and closed again for every single line.
			file = new File(fileDirectory, fileName);
			out = new FileOutputStream(file.getAbsolutePath(), append);
			overwrittenLogs.add(fileName);
			// Auto-flush makes println reach the file before the stream is closed.
			writer = new PrintWriter(out, true);
			writer.println(msg);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copy of doWriteln which allows to append a message to a log file of choice.
	 *
	 * @param fileName
	 *            Name of the log file within the log directory.
	 * @param in_str
	 *            Message string.
	 */
	public static void doWritelnLog(String fileName, String in_str) {
		File file = null;
		FileOutputStream out = null;
		PrintWriter writer = null;

		// get date for timestamp
		Date date = new Date();
		String timestamp = Debug.dateFormatter.format(DateUtils.getLocalDateTimeFromDate(date));

		// decide whether to append or overwrite
		boolean append = !overwrite | overwrittenLogs.contains(fileName);

		// append time stamp to message
		String msg = in_str + " [timestamp: " + timestamp + "]";

		try {
			file = new File(fileDirectory, fileName);
			out = new FileOutputStream(file.getAbsolutePath(), append);
			overwrittenLogs.add(fileName);
			writer = new PrintWriter(out, true);
			writer.println(msg);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
