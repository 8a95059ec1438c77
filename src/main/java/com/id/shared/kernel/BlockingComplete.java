package com.id.shared.kernel;

import com.id.shared.debug.Debug;

/**
 *
 * This is the kernel implementation of CommandComplete
 * that allows for blocking
 *
 */
public class BlockingComplete extends CommandComplete {

     /**
      * Serves as both the flag and the monitor. It is assigned only in the constructor, so both
      * sides always lock the same object.
      */
     private Boolean ready;

     // the event and status passed to doComplete
     private CommandEvent event = null;
     private int status = 0;

     public BlockingComplete() {
           // This is the package's mutable Boolean, not java.lang.Boolean.
           ready = new Boolean(false);
     }

     /**
      *
      * @param event CommandEvent
      * @param status int
      */
     public void doComplete(CommandEvent event, int status) {

           Debug.doPrintln("BlockingComplete being completed");
           this.event = event;
           this.status = status;
           Debug.doPrintln("Blocking complete status = " + status);
           synchronized (ready) {
                 ready.setValue( true);
                 ready.notify();
           }
     }

     /**
      *
      * @return CommandEvent
      */
     public CommandEvent getEvent() {
           return event;
     }

     /**
      *
      * @return int
      */
     public int getStatus() {
           return status;
     }

     /**
      *
      * @return boolean
      */
     public boolean waitForEvent() {
           synchronized(ready) {
                 Debug.doPrintln("Waiting for the completion to be called");
                 // The flag is checked under the lock, so a completion that arrived before waiting
                 // returns immediately.
                 while(ready.getValue()==false) {
                       try {
                             ready.wait();
                       } catch(InterruptedException ex) {
                             Debug.doPrintln("Wait interrupted while waiting for user : "+ex);
                             Thread.currentThread().interrupt();
                             return false;
                       }
                 }
           }
           // True once the completion has been called; false if the wait was interrupted.
           return true;
     }

}
