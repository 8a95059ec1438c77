/*
 * Event object that carries a command through the kernel, along with its network role, order
 * index, connection ID and an optional completion callback. Handler threads are counted:
 * setThreadCount fixes how many will run, and each one calls decrementThreadCount when it
 * finishes. When the count reaches zero and no completion has been recorded yet, a default
 * completion with kDefault is issued. doComplete counts each completion and forwards the status to
 * the callback, so a handler that completes the event explicitly suppresses the default
 * completion.
 */
package com.id.shared.kernel;

import com.id.shared.BStringList;
import com.id.shared.debug.Debug;

import java.io.Serializable;
import java.util.EventObject;

public class BCommandEvent extends EventObject implements Serializable {
	private static final long serialVersionUID = -1747592701797559370L;
	/* the networkStatus can be either
    * 0 : undefined
    * 1 : server
    * 2 : server has done
    * 3 : client
    * 4 : client has done and wants to be removed.
    * 99 : client abort
    */
    public final static int kLocal = 0;
    public final static int kServer = 1;
    public final static int kServerDone = 2;
    public final static int kClient = 3;
    public final static int kClientDone = 4;
    public final static int kClientAbort = 99;
    protected int networkStatus = 0;

    private boolean undoable = false;
    /**
     * Marked transient, so a deserialized event arrives without a callback, and doComplete then
     * only updates the count.
     */
    private transient BCommandComplete completionObject = null;

    protected int index; // used to set order in a list of commandEvents
    protected int connectionID = -1; // -1 when no connection is set

    public BCommandEvent() {
        super(null);
    }

    public BCommandEvent(Object source) {
        super(source);
    }

    public BCommandComplete getCompletionObject() {
        return completionObject;
    }

    public void setCompletionObject(BCommandComplete o) {
        completionObject = o;
    }

    public boolean getUndoable() {
        return undoable;
    }

    public void setUndoable(boolean undoable) {
        this.undoable = undoable;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int i) {
        index = i;
    }


    public int getConnectionID() {
        return connectionID;
    }

    public int getNetworkStatus() {
        return networkStatus;
    }

    public void setNetworkStatus(int value) {
        networkStatus = value;
    }

    public int getCompletionStatus() {
        return completionStatus;
    }

    public void setConnectionID(int id) {
        connectionID = id;
    }

    /**
     * For broadcast,  match any target
     */
    public static int kBroadcast = -1;

    private int completionStatus;

    /**
     * Whether decrementThreadCount may call the completion
     * automatically once all handler threads are done.
     * True by default.
     */
    private boolean autoComplete = true;

    public boolean doInit(BStringList list) {
        return false;
    }

    /**
     * Counts the completion and passes the status to the completion object, if any.
     */

    public void doComplete(int success) {
        // Only the counter update holds the lock; the callback runs outside the monitor, so a slow
        // callback doesn't block threads that are decrementing the count.
        synchronized (this) {
            completionCount++;
        }
        if (completionObject != null)
            try {
                completionObject.doComplete(this, success);
            } catch (Exception e) {
                Debug.doPrintln("Completion object has thrown an exception", e);
            }
    }

    private int threadCount = 0;
    private int completionCount = 0;

    public int getCompletionCount() {
        return completionCount;
    }

    public void setAutoComplete(boolean set) {
        autoComplete = set;
    }

    public boolean getAutoComplete() {
        return autoComplete;
    }

    public void setThreadCount(int count) {
        synchronized (this) {
            threadCount = count;
        }
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void decrementThreadCount() {
        boolean callCompletion = false;
        synchronized (this) {
            threadCount--;
            // Example: after setThreadCount(2), the first decrement leaves 1 and does nothing; the
            // second reaches 0 and, if no doComplete has run, triggers the default completion. If
            // the count was never set, the first decrement gives -1 and no default completion
            // follows.
            if ((threadCount == 0) && (completionCount == 0)) {
                callCompletion = true;
            }
        }
        if (callCompletion && autoComplete) {
            Debug.doPrintln("Uncompleted event netstatus = "+networkStatus+" connection ID = "+connectionID);
            // Only local events, or server events bound to a connection, get the default
            // completion; events with any other network status, and server events with connection
            // -1, do not.
            if (networkStatus == kLocal || (networkStatus == kServer && connectionID != -1)) {
                Debug.doPrintln("Default calling the completion object for " + getClass().getName());
                doComplete(BCommandComplete.kDefault);
            }
        }
    }

    /**
     * Delivers the status to the callback on a thread of its own; unlike doComplete, it leaves
     * completionCount unchanged.
     */
    class CallCompletion extends Thread {
        int status;

        public CallCompletion(int status) {
            this.status = status;
        }

        @Override
        public void run() {
            try {
                completionObject.doComplete(BCommandEvent.this, status);
            } catch (Exception ex) {
                Debug.doPrintln("Completion object has thrown an exception", ex);
            }
        }
    }

    public boolean isWait() {
        return wait;
    }

    public void setWait(boolean wait) {
        this.wait = wait;
    }

    private boolean wait = false;
}
