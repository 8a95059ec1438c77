/*
 * Runs one plugin's handling of a dispatched event on its own thread, then marks that plugin
 * finished on the event it shares with the other plugin threads.
 */
package com.id.shared.kernel;

public class EventThread extends Thread
{
    private Object source;
    private Plugin destination;
    private CommandEvent event;
    
    public EventThread(Object source, Plugin destination, CommandEvent event)
    {
        this.source = source;
        this.destination = destination;
        this.event = event;
    }
    
    /**
     * The plugin counts as finished only after onCommandEvent returns or throws.
     */
    public void run()
    {
        try
        {
            destination.onCommandEvent(source, event);
        }
        finally
        {
            // This runs in finally so that a plugin that throws still counts down, and the last
            // thread to finish can still trigger default completion.
            event.decrementThreadCount();
        }
    }
}
