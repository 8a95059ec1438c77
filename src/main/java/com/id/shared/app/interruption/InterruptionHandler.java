package com.id.shared.app.interruption;

/**
 * Lets one thread ask a running piece of work to stop; the work polls {@link #isInterrupted()}.
 */
public interface InterruptionHandler {

	void interrupt();

	boolean isInterrupted();
}
