package com.id.shared.app.interruption;

/**
 * An interruption flag that, once set, stays set.
 */
public class DefaultInterruptionHandler implements InterruptionHandler {

	private volatile boolean interrupted;

	@Override
	public void interrupt() {
		interrupted = true;
	}

	@Override
	public boolean isInterrupted() {
		return interrupted;
	}
}
