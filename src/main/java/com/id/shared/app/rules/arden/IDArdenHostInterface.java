package com.id.shared.app.rules.arden;

import java.io.OutputStream;
import java.util.Locale;

import medexter.arden.engine.standard.StandardArdenEngine;
import medexter.arden.engine.standard.StandardArdenHostInterface;
import medexter.arden.lang.runtime.MlmManager;
import medexter.arden.lang.runtime.RuntimeLoggerDef;
import medexter.arden.lang.runtime.RuntimeOptions;
import medexter.arden.util.InternalLog;
import medexter.arden.util.InternalLogStream;
import medexter.arden.util.ProcMsg;
import medexter.arden.util.ProcMsgType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class to read a
 * {@link StandardArdenEngine Standard Arden Engine} from a standard
 * ID directory...
 *
 */
public abstract class IDArdenHostInterface extends StandardArdenHostInterface {

	private static final Logger LOGGER = LoggerFactory.getLogger(IDArdenHostInterface.class);
	/**
	 * The name of this arden engine (arden engine spy) useful for logging
	 */
	protected String name;

	public IDArdenHostInterface(Locale defaultLocale, StandardArdenEngine.UrgencyPolicy defaultUrgency, RuntimeOptions rtOption, RuntimeLoggerDef logger, OutputStream log) {
		super(defaultLocale, defaultUrgency, rtOption, logger, log);
	}

	public IDArdenHostInterface(Locale defaultLocale, StandardArdenEngine.UrgencyPolicy defaultUrgency, RuntimeOptions rtOption, MlmManager manager, RuntimeLoggerDef logger, OutputStream log) {
		super(defaultLocale, defaultUrgency, rtOption, manager, logger, log);
	}

	/**
	 * Called after construction to initialize the internal log.
	 *
	 * @param defaultLocale the default locale for I18n purpose.
	 * @param internalLog specify the internal log (may be {@code null}).
	 */
	@Override
	protected void init(Locale defaultLocale, InternalLog internalLog) {
		// name is read when init runs, so a later setName does not rename this log. A log passed
		// in is used unchanged, without the filter below.
		final InternalLog log = internalLog != null ? internalLog : new InternalLogStream(new LogOutputStream(name), null, false) {
			@Override
			protected synchronized void writeMessage(ProcMsg msg) {
				// Only null and INFO messages are dropped. All other types are written.
				if (msg == null || msg.getType() == ProcMsgType.INFO) {
					//neglect empty and info messages
					return;
				}
				super.writeMessage(msg);
			}
		};
		super.init(defaultLocale, log);
	}

	/**
	 * Gets the static path name of the MLM handle...
	 *
	 * @return returns the path to the MLM handle which is also viewed by the
	 * arden engines...
	 */
	public abstract String getMLMHandlePath();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * One static logger shared by every subclass, named after this class.
	 */
	public Logger getLogger() {
		return LOGGER;
	}

	/**
	 * Gets the last modification time of the engine's MlmManager.
	 *
	 * @return The last modification time if the MlmManager is an
	 * IDComprehensiveMlmManager, otherwise -1.
	 */
	public long getLastModified() {
		// Only an IDComprehensiveMlmManager gives a modification time. Every other manager, and
		// null, gives -1.
		MlmManager engine = getMlmManager(getEngine());
		if (engine instanceof IDComprehensiveMlmManager) {
			IDComprehensiveMlmManager comprehensiveMlmManager = (IDComprehensiveMlmManager) engine;
			return comprehensiveMlmManager.getLastModified();
		} else {
			return -1;
		}
	}

}
