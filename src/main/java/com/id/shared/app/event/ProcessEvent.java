package com.id.shared.app.event;

import java.util.EventObject;

/**
 * Tells a ProcessListener that the state of a process (like a connection) changed.
 */
public class ProcessEvent extends EventObject {

	public ProcessEvent(Object source) {
		super(source);
	}
}
