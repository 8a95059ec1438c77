package com.id.shared.app.event;

import java.util.EventListener;

/**
 * Used to listen to events caused while using this application.  
 */
public interface ProcessListener
    extends EventListener {

	/**
	 * Called to update the State of a specific process (like a connections state)
	 */
	public boolean updateProcess(ProcessEvent processEvent);

}
