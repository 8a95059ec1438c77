/*
 * Adds log4j appenders at runtime to loggers named like slf4j loggers. Each add method builds an
 * appender and passes it to addAppender. addAppender gives it a threshold filter at the requested
 * level, starts it, registers it in the configuration, attaches it to the root or the named logger
 * and sets that logger's level. It then calls updateLoggers so loggers already in use see the
 * change. slf4j levels map to log4j levels by name.
 */
package com.id.shared;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.DefaultConfiguration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.filter.ThresholdFilter;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.slf4j.Logger;
import org.slf4j.event.Level;

/**
 * Sets up log4j output for slf4j loggers. Every appender added here lets through only events at
 * or above its level, and the logger is set to that level.
 */
public class LogUtils {

	private static final String DEFAULT_PATTERN = "%d %5p [%c] - %m%n";

	/**
	 * Without a log4j configuration file, logs INFO and above to the console.
	 */
	public static void configureLogging() {
		// log4j falls back to DefaultConfiguration when it finds no configuration, so an existing
		// configuration is left untouched.
		if (context().getConfiguration() instanceof DefaultConfiguration) {
			// Removes the default console appender first, so that events are not printed twice.
			resetLoggers();
			addRootConsoleAppender(Level.INFO, DEFAULT_PATTERN);
		}
	}

	/**
	 * Removes every appender from every configured logger, the root logger included.
	 */
	public static void resetLoggers() {
		LoggerContext ctx = context();
		Configuration config = ctx.getConfiguration();
		for (LoggerConfig loggerConfig : config.getLoggers().values())
			for (String name : loggerConfig.getAppenders().keySet())
				loggerConfig.removeAppender(name);
		for (String name : config.getRootLogger().getAppenders().keySet())
			config.getRootLogger().removeAppender(name);
		ctx.updateLoggers();
	}

	public static void addRootConsoleAppender(Level level, String pattern) {
		// The nanoTime suffix gives each call a fresh appender name, so repeated calls add further
		// console appenders instead of clashing over one name.
		addAppender(LogManager.ROOT_LOGGER_NAME, level, ConsoleAppender.newBuilder().setFollow(true)
				.setName("console-root-" + System.nanoTime()).setLayout(layout(pattern)).build());
	}

	public static void addConsoleAppender(String loggerName, Level level, String pattern) {
		addAppender(loggerName, level, ConsoleAppender.newBuilder().setFollow(true)
				.setName("console-" + loggerName + "-" + System.nanoTime()).setLayout(layout(pattern)).build());
	}

	/**
	 * Appends to fileName.
	 *
	 * @throws IOException if the file cannot be opened for writing
	 */
	public static void addFileAppenderTo(Logger logger, Level level, String fileName) throws IOException {
		// Opening and closing the file in append mode makes a path that cannot be written fail
		// here with IOException, before any appender is built.
		new FileOutputStream(fileName, true).close();
		addAppender(logger.getName(), level, FileAppender.newBuilder().setName("file-" + fileName)
				.withFileName(fileName).withAppend(true).setLayout(layout(DEFAULT_PATTERN)).build());
	}

	/**
	 * Appends to fileName, moved on to fileName.1 ... fileName.5 whenever it reaches 10 MB. Nothing
	 * is added for an empty file name.
	 */
	public static void addRollingFileAppender(Logger logger, Level level, String fileName) {
		if (fileName == null || fileName.isEmpty())
			return;
		// The size policy triggers at 10 MB, and the strategy keeps at most 5 numbered backups
		// beside the live file.
		addAppender(logger.getName(), level, RollingFileAppender.newBuilder().setName("rolling-" + fileName)
				.withFileName(fileName).withFilePattern(fileName + ".%i")
				.withPolicy(SizeBasedTriggeringPolicy.createPolicy("10 MB"))
				.withStrategy(DefaultRolloverStrategy.newBuilder().withMax("5").withConfig(context().getConfiguration()).build())
				.setLayout(layout(DEFAULT_PATTERN)).build());
	}

	public static void changeLevel(Logger logger, Level level) {
		Configurator.setLevel(logger.getName(), toLog4j(level));
	}

	private static void addAppender(String loggerName, Level level, AbstractAppender appender) {
		appender.addFilter(ThresholdFilter.createFilter(toLog4j(level), null, null));
		appender.start();
		LoggerContext ctx = context();
		Configuration config = ctx.getConfiguration();
		config.addAppender(appender);
		if (LogManager.ROOT_LOGGER_NAME.equals(loggerName)) {
			config.getRootLogger().addAppender(appender, null, null);
			// The root level follows the latest appender, so adding a second root appender at a
			// higher level also limits what the earlier root appenders receive.
			config.getRootLogger().setLevel(toLog4j(level));
		} else {
			// Configurator.setLevel creates a LoggerConfig for the name when none exists. The next
			// line therefore gets this logger's own config, not an inherited parent's.
			Configurator.setLevel(loggerName, toLog4j(level));
			config.getLoggerConfig(loggerName).addAppender(appender, null, null);
		}
		ctx.updateLoggers();
	}

	private static PatternLayout layout(String pattern) {
		return PatternLayout.newBuilder().withPattern(pattern).build();
	}

	private static org.apache.logging.log4j.Level toLog4j(Level level) {
		// Matching by name works because each of slf4j's five level names also exists in log4j;
		// WARN maps to WARN.
		return org.apache.logging.log4j.Level.valueOf(level.name());
	}

	private static LoggerContext context() {
		return (LoggerContext) LogManager.getContext(false);
	}
}
