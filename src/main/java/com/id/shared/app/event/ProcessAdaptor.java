package com.id.shared.app.event;

/**
 * This class is an implementation of the ProcessListener-Interface as a convenience
 * class, so another class can define its own ProcessListener by extending from this
 * class.
 * 
 * So the client-class can simply override the update-methods the class really needs.
 */

class ProcessAdaptor
    implements ProcessListener {

	public ProcessAdaptor() {
	}

	/**
	 * Does nothing and returns false.
	 */
	public boolean updateProcess(ProcessEvent processEvent) {
		// Subclasses override this; the default result for every event is false.
		return false;
	}
}
