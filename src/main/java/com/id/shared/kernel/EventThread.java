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
     * The plugin counts as finished only after onCommandEvent returns; a thrown exception skips
     * the decrement.
     */
    public void run()
    {
        destination.onCommandEvent(source, event);
        event.decrementThreadCount();
    }
}
