/*
 * Wraps an SLF4J logger that is built on first use and given an extra DEBUG file appender. Each
 * instance writes into a per-day folder under its path, with one file per operating-system user.
 * Every logging method goes through getLogger, which does this setup once and then reuses the
 * logger. fatal messages are written at error level.
 */
package com.id.shared.app.user;

import com.id.shared.LogUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class UserLogging {

	private static final String FILENAME_DATE_FORMAT = "yyyy_MM_dd";
	private static final String LOG_FILE_EXTENSION = ".log";
	
	/**
	 * Stays null until the first getLogger call; that call is the only one that attaches the
	 * appender.
	 */
	private Logger logger = null;
	private String path = null;

	public UserLogging(String path) {
		this.path = path;
	}
	
	public Logger getLogger() {
		if (this.logger == null) {
			logger = LoggerFactory.getLogger(path);
			// attempt to create absolute path
			SimpleDateFormat formatter = new SimpleDateFormat(FILENAME_DATE_FORMAT);
			// get current time
			Date currentDate = Calendar.getInstance().getTime();
			// The date is read only once, at the first getLogger call, so an instance keeps
			// writing into that day's folder.
			File file = new File(path + "/" + formatter.format(currentDate));
			
			// For path logs this gives <absolute logs folder>/yyyy_MM_dd/<user.name>.log.
			String logPathExt = file.getAbsolutePath() + "/" + System.getProperty("user.name") + LOG_FILE_EXTENSION;
			
			// The day folder is created before the appender is added, so the log file can be
			// placed inside it.
			if (!file.exists()) {
				file.mkdirs();
			}
			// add filepath dependent file appender 
			try {
				LogUtils.addFileAppenderTo(logger, Level.DEBUG, logPathExt);
			} catch (IOException e) {
				// This error reaches only the appenders the logger already had. Later calls do not
				// retry, because logger is already set.
				logger.error("Konnte File-Appender nicht initialisieren.", e);
			}
		}
		return this.logger;
	}


	public void debug(final Object message, final Throwable throwable) {
		// String.valueOf turns a null message into the text "null" instead of failing.
		getLogger().debug(String.valueOf(message), throwable);
	}

	public void debug(final Object message) {
		getLogger().debug(String.valueOf(message));
	}

	public void error(final Object message, final Throwable throwable) {
		getLogger().error(String.valueOf(message), throwable);
	}

	public void error(final Object message) {
		getLogger().error(String.valueOf(message));
	}

	public void fatal(final Object message, final Throwable throwable) {
		getLogger().error(String.valueOf(message), throwable);
	}

	public void fatal(final Object message) {
		getLogger().error(String.valueOf(message));
	}

	public void info(final Object message, final Throwable throwable) {
		getLogger().info(String.valueOf(message), throwable);
	}

	public void info(final Object message) {
		getLogger().info(String.valueOf(message));
	}

	public boolean isDebugEnabled() {
		return getLogger().isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return getLogger().isInfoEnabled();
	}

	public void warn(final Object message, final Throwable throwable) {
		getLogger().warn(String.valueOf(message), throwable);
	}

	public void warn(final Object message) {
		getLogger().warn(String.valueOf(message));
	}	
}
