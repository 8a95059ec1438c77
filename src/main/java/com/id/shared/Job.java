/*
 * A Thread subclass with a terminate flag that run() implementations can poll.
 */
package com.id.shared;

public class Job extends Thread {

    protected boolean terminate = false;

    public Job() {
        super();
    }

    /**
     * Also interrupts the thread, so a sleep or wait in progress wakes up and can see the flag.
     */
    public void setTerminate(boolean stop) {
        terminate = stop;
        interrupt();
    }

}
