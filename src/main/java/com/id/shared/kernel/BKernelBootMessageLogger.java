/*
 * Receives kernel boot messages; the second form also carries the failure's throwable.
 */
package com.id.shared.kernel;

public interface BKernelBootMessageLogger {

    public void println(String aBootMessage);

    public void println(String aBootMessage, Throwable t);

}
