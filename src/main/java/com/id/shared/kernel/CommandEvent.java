package com.id.shared.kernel;

import com.id.shared.StringList;
import com.id.shared.debug.Debug;

import java.io.Serializable;
import java.util.EventObject;

/**
 * A command event can be any event that occurs within the system.
 * A command event can be dispatched with or without a completion object.
 * A completion object is a callback that is made when the event completes.<br>
 * <br>
 * The kernel hands the event to every registered plugin on its own thread.
 * When all of these threads have finished and nobody has completed the
 * event, an auto-completing local event (or a server event with a
 * connection) calls its completion object with kDefault.<br>
 * <br>
 * The 'index' variable is a sequence number that can be used to
 * order a stream of events.
 */
public class CommandEvent extends EventObject implements Serializable
{
    /**
     * Network status values. kLocal is the default; only kLocal, and kServer with a connection,
     * are default-completed.
     */
    public static final long serialVersionUID = -1747592701797559370L;
    public static final int kLocal   = 0;
    public static final int kServer  = 1;
    public static final int kServerDone = 2;
    public static final int kClient  = 3;
    public static final int kClientDone = 4;
    
    protected int networkStatus = kLocal;
    private boolean undoable = false;
    /**
     * Transient, so a deserialised event has no completion object and doComplete then calls
     * nothing.
     */
    private transient CommandComplete completionObject = null;
    // The command sequence
    protected int index;
    // Connection numbers are set by any plugins that maintain connections
    // to the world.  Each connection is identified by an ID.
    protected int connectionID = -1;
    /**
     * Same value as the default connectionID, which means no connection.
     */
    public static int kBroadcast = -1;

    private int completionStatus;
    private boolean autoComplete = true;
    
    
    public CommandEvent() 
    {
        super(null);
    }
    
    public CommandEvent(Object source) 
    {
        super(source);
    }

    public CommandComplete getCompletionObject() 
    { 
        return completionObject;
    }
    
    public void setCompletionObject(CommandComplete completionObject) 
    {
        this.completionObject = completionObject;
    }
    
    public boolean getUndoable()
    {
        return undoable;
    }
        
    public void setUndoable(boolean undoable)
    {
        this.undoable = undoable;
    }
    
    public int getIndex()
    {
        return index;
    }
    
    public void setIndex(int index)
    {
        this.index = index;
    }

    public int getConnectionID()
    {
        return connectionID;
    }

    public int getNetworkStatus()
    {
        return networkStatus;
    }

    public void setNetworkStatus(int s)
    {
        networkStatus = s;
    }

    public int getCompletionStatus()
    {
        return completionStatus;
    }
    
    // The connection the event came from or is sent to
    public void setConnectionID(int connectionID)
    {
        this.connectionID = connectionID;
    }
    
    public void setCompletionStatus(int status)
    {
        completionStatus = status;
    }

    // Lets a subclass initialise itself from a list of strings;
    // the default does nothing
    public boolean doInit(StringList args)
    {
        return false;
    }
    
    /**
     * Counted before the callback, so a later decrementThreadCount that reaches zero sees the
     * completion and skips the kDefault call. The callback runs on the caller's thread because
     * run() is called directly.
     */
    public void doComplete(int status)
    {
        synchronized (this) { completionCount++; }
        if (completionObject != null)
        {
            new CallCompletion(status).run();
        }
    }
    
    /**
     * An exception from the completion object is logged here and does not reach the code that
     * completed the event.
     */
    class CallCompletion extends Thread
    {
        int status;
        
        public CallCompletion(int s)
        {
            status = s;
        }
        
        public void run()
        {
            try
            {
                completionObject.doComplete(CommandEvent.this, status);
            }
            catch (Exception e)
            {
                Debug.doPrintln("Completion object has thrown an exception", e);
            }
        }
    }
    
    private int threadCount = 0;
    private int completionCount = 0;
    
    public void setAutoComplete(boolean ac)
    {
        autoComplete = ac;
    }
    
    public boolean getAutoComplete()
    {
        return autoComplete;
    }
    
    /**
     * Must be set before any plugin thread starts, or a fast thread could take the count to zero
     * early.
     */
    public void setThreadCount(int count)
    {
        synchronized (this)
        {
            threadCount = count;
        }
    }
    
    /**
     * Called once by each plugin thread. Only the call that brings the count to exactly zero can
     * default-complete, e.g. with 3 plugins, the third to finish. The decision is made under the
     * lock, but the callback runs outside it.
     */
    public void decrementThreadCount()
    {
        boolean doIt = false;
        
        synchronized (this)
        {
            if (--threadCount == 0 &&
                completionCount == 0)
            {
                doIt = true;
            }
        }
        
        if (doIt)
        {
            if (autoComplete == true)
            {
                Debug.doPrintln("Uncompleted event netstatus = " + networkStatus + " connection ID = " + connectionID);
            
                // Client and done statuses, and server events with connectionID -1, are never
                // default-completed.
                if (networkStatus == kLocal ||
                    (networkStatus == kServer && connectionID != -1))
                {
                    Debug.doPrintln("Default calling the completion object for " + getClass().getName() );
                    doComplete(CommandComplete.kDefault);
                }
            }
        }
    }
}
