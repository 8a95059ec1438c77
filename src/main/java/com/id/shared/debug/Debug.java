package com.id.shared.debug;

import com.id.shared.app.util.DateUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>Debug</code> serves as debug interface for all debug purposes. It substitutes all println() calls. To allow for more detailed error
 * explanations it adds the time to each message. Additionally messages can be reported using a level of seriousness. This level can be
 * controlled by a global variable.
 * 
 */
public class Debug {
	private static final Logger logger = LoggerFactory.getLogger(Debug.class);

	public static int verbose_level = 0;
	public static final int kNoPrintLevel = 0;
	public static final int kErrorLevel = 1;
	public static final int kWarningLevel = 2;
	public static final int kTraceLevel = 3;
	public static final int kPrintLevel = 4;
	public static boolean customLevelOnly = false;

	public static String dateFormat = "dd.MM.yyyy hh.mm.ss";

	/** Date formatter instance based on the default date format. */
	public static DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(dateFormat);

	public static final String kPropertiesFileName = "diacos.properties";
	public static final String kRunLevel = "Verbosity";
	public static final String kTimeStampFormat = "TimeStampFormat";

	private static boolean isInitialised = false;
	public static final boolean debugOn = true;
	private static final Object object = new Object();
	private static PrintStream out = System.err;

	/**
	 * Replaces debug output stream with the given print stream object.
	 * 
	 * @param out
	 *            - new stream object to log debugging messages to.
	 */
	public final static void setOutputStream(PrintStream out) {
		synchronized (object) {
			Debug.out = out;
		}
	}

	/**
	 * Prints text and line break according to verbose_level. If 'verbose_level' is lower than param level no output will be written.
	 */
	public final static void doPrintln(String in_str, int level) {
		doInitialisation();
		doPrint(in_str, level, true);
	}

	/**
	 * Prints text on error level and the stack trace to the output stream.
	 */
	public final static void doPrintln(String in_str, Exception e) {
		doInitialisation();
		if (debugOn) {
			doPrintln(in_str, Debug.kErrorLevel);
			// The stack trace always goes to the output stream, even when useLog4j is set or the
			// text above was filtered out by verbose_level.
			e.printStackTrace(out);
		}
	}

	/**
	 * Prints text and line break with kPrintLevel.
	 */
	public final static void doPrintln(String in_str) {
		doInitialisation();
		doPrintln(in_str, Debug.kPrintLevel);
	}

	/**
	 * Prints text and line break with kPrintLevel.
	 */
	public final static void doPrint(String in_str) {
		doInitialisation();
		doPrintln(in_str, Debug.kPrintLevel);
	}

	/**
	 * Prints text without line break according to verbose_level.
	 */
	public final static void doPrint(String in_str, int level) {
		doInitialisation();
		doPrint(in_str, level, false);
	}

	/** True, if log4j is used for logging. If log4j is not used, the output stream is used. */
	private static boolean useLog4j = true;

	/**
	 * Writes the message via the logger or to the output stream, depending on useLog4j and the verbosity settings.
	 */
	private static void doPrint(String pIn_str, int level, boolean end_of_line) {
		doInitialisation();
		if (useLog4j) {

			String message;
			// Printed only if verbose_level is at least level. With customLevelOnly, trace and
			// print levels must equal verbose_level exactly; e.g. verbose 4 prints levels 1, 2 and
			// 4 but drops 3.
			if (verbose_level >= level && !(customLevelOnly && level >= kTraceLevel && level != verbose_level)) {
				message = pIn_str;
				if (end_of_line) {
					// The line break is embedded in the logged message text itself.
					message += "\n";
				}
				switch (level) {
				case kErrorLevel:
					logger.error(message);
					break;
				case kWarningLevel:
					logger.warn(message);
					break;
				// Level 0 passes any verbose_level of zero or more and is sent to debug.
				case kNoPrintLevel:
					// falls through
				case kTraceLevel:
					logger.debug(message);
					break;
				case kPrintLevel:
				default:
					logger.info(message);
				}
			}
		} else {

			Date date = new Date();
			String dateTime = dateFormatter.format(DateUtils.getLocalDateTimeFromDate(date));
			String message = null;
			if (verbose_level >= level && !(customLevelOnly && level >= kTraceLevel && level != verbose_level)) {

				// Line format is "[timestamp](level) text".
				message = "[" + dateTime + "]" + "(" + level + ") " + pIn_str;
				// Same lock as setOutputStream, so the stream is never swapped mid-write and lines
				// from several threads do not interleave.
				synchronized (object) {
					if (end_of_line) {
						out.println(message);
					} else {
						out.print(message);
					}
				}
			}
		}
	}

	/**
	 * Initialises class variables with settings out of a properties file.
	 */
	public final static void doInitialisation() {
		FileInputStream in = null;
		Properties properties = null;
		// Runs once: isInitialised is set even when the file is missing or unreadable, so the
		// defaults stay. A non-numeric Verbosity or an invalid TimeStampFormat ends the reading
		// there and keeps the values set so far.
		if (!isInitialised) {

			properties = new Properties();
			try {
				in = new FileInputStream(kPropertiesFileName);
				properties.load(in);
				if (properties.containsKey(kRunLevel)) {
					String level = (String) properties.get(kRunLevel);
					verbose_level = new Integer(level).intValue();
				}
				if (properties.containsKey(kTimeStampFormat)) {
					dateFormat = (String) properties.get(kTimeStampFormat);
					dateFormatter = DateTimeFormatter.ofPattern(dateFormat);
				}
			} catch (IOException | IllegalArgumentException e) {
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
			isInitialised = true;
		}
	}

	public final static boolean isInitialised() {
		return isInitialised;
	}

	public static boolean isUseLog4j() {
		return useLog4j;
	}

	public static void setUseLog4j(boolean useLog4j) {
		Debug.useLog4j = useLog4j;
	}
}
