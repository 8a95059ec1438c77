/*
 * Runs the subclass's construct() on a background thread and stores its result under a lock. It
 * then calls finished() on the event thread, which by default reports "ready" to the progress
 * listener. ThreadVar holds the current worker thread and gives it a numbered name; when a run
 * ends, the finishing thread installs a fresh unstarted thread so that start() can run the work
 * again. get() blocks by joining whichever thread is current, while interrupt() and destroy()
 * clear it so that the next start() builds a new thread.
 */
package com.id.shared.gui;

import com.id.shared.BSleep;
import com.id.shared.app.progress.DefaultStepDrivenProgressor;
import com.id.shared.app.progress.ProgressListener;

import javax.swing.SwingUtilities;

public abstract class SwingWorker<T> extends DefaultStepDrivenProgressor<ProgressListener> {
    private T value;
    private final ThreadVar threadVar;
    private final Runnable constructTask;
    private boolean deamon;
    private int priority;

    public SwingWorker() {
        this(Thread.NORM_PRIORITY, false);
    }

    public SwingWorker(boolean deamon) {
        this(Thread.NORM_PRIORITY, deamon);
    }

    public SwingWorker(int priority) {
        this(priority, false);
    }

    public SwingWorker(int priority, boolean deamon) {
        // These are defaults only; the requested priority and daemon flag are applied to the first
        // thread at the end of the constructor, once threadVar exists.
        this.deamon = false;
        this.priority = Thread.NORM_PRIORITY;
        final Runnable doFinished = new Runnable() {
            public void run() {
                finished();
            }
        };
        Runnable doConstruct = new Runnable() {
            public void run() {
                try {
                    // Cleared first, so a run whose construct throws leaves null rather than an
                    // earlier result.
                    setValue((T) null);
                    setValue(construct());
                } finally {
                    // Runs even when construct throws, so finished follows every run on the event
                    // thread.
                    SwingUtilities.invokeLater(doFinished);
                    // The replacement runs this same task and, because it is created here,
                    // inherits the worker thread's priority and daemon status.
                    Thread nextWorkerThread = new Thread(this);
                    // Installed only if this thread is still current; after interrupt() or
                    // destroy() has cleared it, start() creates the next thread instead.
                    if (threadVar.get() == Thread.currentThread()) {
                        threadVar.reset(nextWorkerThread);
                    }
                }
            }
        };
        this.constructTask = doConstruct;
        Thread t = new Thread(doConstruct);
        // The subclass's simple name labels the thread; an anonymous subclass has an empty one and
        // falls back to SwingWorker.
        this.threadVar = new ThreadVar(t, this.getClass().getSimpleName());
        setPriority(priority);
        setDeamon(deamon);
    }

    // Compute the value to be returned by the <code>get</code> method.
    public abstract T construct();

    //Called on the event dispatching thread after the thread finishes
    public void finished() {
        updateProgressListener("ready");
    }

    /**
     * Return the value created by the <code>construct</code> method. or null
     * if the new thread has been interrupted.
     */
    public T get() {
        // Re-reads the current thread on each pass; once a run finishes, the current thread is the
        // unstarted replacement, which is not alive, so the stored value is returned.
        while (true) {
            Thread t = threadVar.get();
            if (t == null || !t.isAlive()) {
                return getValue();
            }
            try {
                t.join();
            } catch (InterruptedException ie) {
                // Restores the caller's interrupt flag before giving up with null.
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    protected synchronized T getValue() {
        return this.value;
    }


    private synchronized void setValue(T x) {
        this.value = x;
    }

    public void interrupt() {
        Thread t = this.threadVar.get();
        if (t != null && t.isAlive()) {
            t.interrupt();
        }
        // Clearing makes the next start() build a new thread.
        this.threadVar.clear();
    }

    public void destroy() {
        this.threadVar.clear();
    }

    public void start() {

        Thread t = this.threadVar.get();
        if (t == null) {
            // Needed after interrupt() or destroy(); a new Thread takes its settings from the
            // calling thread, so the stored priority and daemon flag are applied again.
            t = new Thread(this.constructTask);
            this.threadVar.reset(t);
            setPriority(this.priority);
            setDeamon(this.deamon);
        }

        // Soll einem Thread 50 Millisekunden geschlafen werden.
        Thread calThread = Thread.currentThread();
        int wakeupCounter = 0;
        // Polls up to 20 times, 50 ms apart (about 1 s), for an unstarted thread. After a run,
        // that is the replacement installed by the finishing thread.
        while (t == null || Thread.State.NEW != t.getState()) { // NOSONAR
            if (20 <= wakeupCounter) {
                break;
            }
            BSleep.doSleep(50);
            wakeupCounter++;
            t = this.threadVar.get();
            Thread.yield();
        }
        // If no unstarted thread appeared during the polls, starting a thread that has already run
        // throws IllegalThreadStateException.
        t.start();
    }

    public boolean isWorking() {
        Thread t = this.threadVar.get();
        return t != null && t.isAlive();
    }

    public boolean isDeamon() {
        return this.deamon;
    }

    public void setDeamon(boolean daemon) {
        this.deamon = daemon;
        Thread t = this.threadVar.get();
        // Thread.setDaemon is refused on a live thread, so a change made during a run applies only
        // to threads that have not started.
        if (t != null && !t.isAlive()) {
            t.setDaemon(daemon);
        }
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
        Thread t = this.threadVar.get();
        if (t != null) {
            t.setPriority(priority);
        }
    }

    public boolean isCurrentThread() {
        Thread t = this.threadVar.get();
        if (t == null) {
            return false;
        }
        return t.equals(Thread.currentThread());
    }

    @Override
    public String toString() {
        return this.threadVar.toString();
    }

    private static class ThreadVar {
        private final String threadClassName;
        private Thread thread;
        /**
         * Shared by all workers, so thread numbers rise across every instance: the third reset in
         * the program yields "Nr.3".
         */
        private static int threadInstanceCounter = 0;
        private int localThreadInstanceCounter;

        private ThreadVar(Thread t) {
            this(t, null);
        }

        private ThreadVar(Thread t, String workerClassName) {
            this.localThreadInstanceCounter = -1;
            if (workerClassName == null || workerClassName.trim().length() == 0) {
                workerClassName = SwingWorker.class.getSimpleName();
            }
            this.threadClassName = workerClassName;
            reset(t);
        }

        synchronized Thread get() {
            return this.thread;
        }

        synchronized void clear() {
            // Interrupts a running thread before dropping it, unless it already carries the
            // interrupt flag.
            if (this.thread != null && thread.isAlive() && !thread.isInterrupted()) {
                thread.interrupt();
            }
            this.thread = null;
        }

        synchronized void reset(Thread newThread) {
            clear();
            this.thread = newThread;
            // Every reset takes a new number, including a reset to null, which toString then
            // reports as cleared.
            localThreadInstanceCounter = ++threadInstanceCounter;
            if (this.thread != null) {
                this.thread.setName(this.threadClassName + "-working-Thread Nr." + localThreadInstanceCounter);
            }
        }

        @Override
        public String toString() {
            if (this.thread == null) {
                return this.threadClassName + "-working-Thread Nr." + localThreadInstanceCounter + "(cleared)";
            }
            return this.thread.getName() + "(" + (this.thread.isAlive() ? "alive" : "not alive") + "," + (thread.isInterrupted() ? "interrupted" : "not interrupted") + ")";
        }
    }
}
