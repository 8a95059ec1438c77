/*
 * Callback that a command event reports to when it is done; the status it receives is one of these
 * codes: 1 success, 2 aborted, 0 pending, and negative values for error, network error and default
 * completion.
 */
package com.id.shared.kernel;

public interface BCommandComplete<E extends BCommandEvent> {
    final static int kError = -1;
    final static int kPending = 0;
    final static int kSuccess = 1;
    final static int kAborted = 2;
    final static int kNetError = -2;
    final static int kDefault = -3;

    public void doComplete(E event, int success);

}
