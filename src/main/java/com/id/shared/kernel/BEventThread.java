package com.id.shared.kernel;

/**
 * The thread that makes the call to the handlers of the kernel events.
 */
class BEventThread extends Thread {

    private final Object source;
    private final BPlugin destination;
    private final BCommandEvent event;
    private final BKernel runningKernel;

    /**
     * constructor for this class.
     */
    BEventThread(Object source, BPlugin destination, BCommandEvent event, BKernel runningKernel) {
        this.source = source;
        this.destination = destination;
        this.event = event;
        this.runningKernel = runningKernel;
        // The thread name shows source and destination classes for debugging. A null source or
        // destination shows a placeholder instead.
        setName(this.getClass().getSimpleName() + ": " + (source == null ? "<no source>" : source.getClass().getSimpleName()) + " --> " + (destination == null ? "<no destination>" : destination.getClass().getSimpleName()));
    }

    /**
     * Actual method that makes the call to the handler.
     */
    @Override
    public void run() {
        // increase the counter for the current events handled by threads
        if (runningKernel != null) {
            // The kernel counter brackets the handler call. With no kernel, no count is kept.
            runningKernel.incCurrentThreadsInEventsCounter();
        }

        try {
            destination.onBCommandEvent(source, event);
        } finally {
            // Must follow the handler call, so the default completion fires only after every handler
            // for this event has returned.
            event.decrementThreadCount();

            // decrease the counter for the current events handled by threads
            if (runningKernel != null) {
                runningKernel.decCurrentThreadsInEventsCounter();
            }
        }
    }

}
