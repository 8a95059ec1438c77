/*
 * Lets one thread block until a command completes: doComplete stores the event and status and sets
 * a shared flag, while waitForEvent waits on that flag's monitor until the flag is set. getEvent
 * and getStatus are meant to be read after waitForEvent returns.
 */
package com.id.shared.kernel;

import com.id.shared.debug.Debug;

public class BBlockingComplete implements BCommandComplete {
    private BCommandEvent event;
    private BBoolean ready = null;
    private int status = 0;

    public BBlockingComplete() {
        event = null;
        ready = new BBoolean(false);
    }

    @Override
    public void doComplete(BCommandEvent event, int s) {
        Debug.doPrintln("BlockingComplete being completed");
        this.event = event;
        status = s;
        Debug.doPrintln("Blocking complete status = " + s);
        // The event and status are written before the lock is taken, so a waiter that wakes here
        // sees both values.
        synchronized (ready) {
            ready.setValue(true);
            ready.notify();
        }
    }

    public BCommandEvent getEvent() {
        return event;
    }

    public int getStatus() {
        return status;
    }

    public boolean waitForEvent() {
        synchronized (ready) {
            Debug.doPrintln("Waiting for the completion to be called");
            // The loop checks the flag again after each wakeup; if doComplete has already run, the
            // method doesn't wait at all.
            while (! ready.getValue())
                try {
                    ready.wait();
                } catch (InterruptedException ex) {
                    Debug.doPrintln("Wait interrupted while waiting for user : " + ex);
                    break;
                }
        }
        return true;
    }
}
