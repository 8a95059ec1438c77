/*
 * Wraps a log4j 2 core Logger behind the CustomLogging interface and adds the custom PROSA level.
 * Every message passes through renderMessage, so a BStringList is rendered with toPrettyString(2),
 * while other objects go to log4j unchanged. getLogger builds a new wrapper on each call around
 * the logger that LogManager returns for the name.
 */
package com.id.shared.log.log4j;

import com.id.shared.BStringList;
import com.id.shared.log.CustomLogging;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.config.Configurator;

public class CustomLogger implements CustomLogging {
	public static final String LEVEL_PROSA = "PROSA";
	private static final String FQCN = CustomLogger.class.getName();
	
	static {
		// In log4j 2 a lower intLevel is more severe, so PROSA sits just above INFO and is enabled
		// wherever INFO is; registering it here lets Level.getLevel find it later.
		Level.forName(LEVEL_PROSA, Level.INFO.intLevel() - 1);
	}
	
	private final Logger logger;
	
	protected CustomLogger(String name) {
		// The cast needs log4j-core as the active implementation, because the API alone hands out
		// a different Logger type.
		logger = (Logger) LogManager.getLogger(name);
		// get() returns the LoggerConfig currently serving this logger, which can be one
		// configured for a parent name.
		logger.get().setAdditive(true);
	}
	
	public static CustomLogging getLogger(Class<?> clazz) {
		return getLogger(clazz.getName());
	}

	public static CustomLogging getLogger(String name) {
		CustomLogger customLogger = new CustomLogger(name);
		
		return customLogger;
	}
	
	public void prosa(Object message) {
		// Passing FQCN makes log4j report the caller of prosa as the location, not this wrapper;
		// the message is dropped when PROSA is disabled for this logger.
		logger.logIfEnabled(FQCN, Level.getLevel(LEVEL_PROSA), null, renderMessage(message), null);
	}
	
	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}
	
	public void debug(Object message, Throwable t) {
		logger.debug(renderMessage(message), t);
	}
	
	public void debug(Object message) {
		logger.debug(renderMessage(message));
	}
	
	public void error(Object message, Throwable t) {
		logger.error(renderMessage(message), t);
	}

	public void error(Object message) {
		logger.error(renderMessage(message));
	}

	public void fatal(Object message, Throwable t) {
		logger.fatal(renderMessage(message), t);
	}

	public void fatal(Object message) {
		logger.fatal(renderMessage(message));
	}

	public void info(Object message, Throwable t) {
		logger.info(renderMessage(message), t);
	}

	public void info(Object message) {
		logger.info(renderMessage(message));
	}

	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	public void warn(Object message, Throwable t) {
		logger.warn(renderMessage(message), t);
	}

	public void warn(Object message) {
		logger.warn(renderMessage(message));
	}
	
	@Override
	public void trace(Object message) {
		logger.trace(renderMessage(message));
	}
	
	@Override
	public void trace(Object message, Throwable t) {
		logger.trace(renderMessage(message), t);
	}
	
	@Override
	public boolean isTraceEnabled() {
		return logger.isTraceEnabled();
	}

	@Override
	public boolean isProsaEnabled() {
		return logger.isEnabled(Level.getLevel(LEVEL_PROSA));
	}
	
	void setLevel(Level level) {
		// Goes through Configurator, so the change applies to the active configuration rather than
		// to this wrapper alone.
		Configurator.setLevel(logger, level);
	}
	
	Logger getLogger() {
		return logger;
	}
	
	private static Object renderMessage(Object message) {
		// Only BStringList gets special rendering; any other object, null included, is handed to
		// log4j as it is.
		if(message instanceof BStringList)
			return ((BStringList)message).toPrettyString(2);
		else
			return message;
	}
}
