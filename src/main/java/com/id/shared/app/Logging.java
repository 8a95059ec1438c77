/*
 * A deprecated plugin that ignores every command event; its setup runs the base setup and then
 * logs a warning asking for its removal from modules.conf.
 */
package com.id.shared.app;

import com.id.shared.BStringList;
import com.id.shared.kernel.BCommandEvent;
import com.id.shared.kernel.BPlugin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @deprecated Must be removed from modules.conf
 */
@Deprecated
public class Logging extends BPlugin {

	@Override
	public void onBCommandEvent(Object to, BCommandEvent event) { }

	@Override
	public void setup(BStringList commands) {
		super.setup(commands);

		Logger logger = LoggerFactory.getLogger(getClass());
		logger.warn(getClass().getName() + " is deprecated. Please remove from modules.conf!");

	}
}
