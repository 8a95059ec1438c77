package com.id.shared.kernel;

/**
 *
 * This class defines what an object must do in order to be used in the
 * command completion process.
 *
 */
public abstract class CommandComplete {

    /**
     * Error
     */
    static public int kError = -1;
    /**
     * Pending
     */
    static public int kPending = 0;
    /**
     * Error free
     */
    static public int kSuccess = 1;
    /**
     * Error in network
     */
    static public int kNetError = -2;
    /**
     * Default value
     */
    static public int kDefault = -3;

    /**
     * Event handler for any local processing
     * @param event CommandEvent
     * @param status int
     */
    abstract public void doComplete(CommandEvent event, int status);

}
