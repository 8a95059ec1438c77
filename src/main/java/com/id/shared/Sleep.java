/*
 * Sleeps without a checked exception; an interrupt ends the sleep early and is swallowed.
 */
package com.id.shared;

public class Sleep {

  public static void doSleep(long timeInMillis) {
     try{
        Thread.sleep(timeInMillis);
     }
     catch (InterruptedException e){
     }
  }

}
