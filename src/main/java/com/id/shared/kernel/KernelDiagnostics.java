/*
 * Declares four hooks: plugin added, plugin removed, event dispatched, and init with an interval.
 */
package com.id.shared.kernel;

public interface KernelDiagnostics
{
    public void addPlugin();
    
    public void removePlugin();
    
    public void dispatchEvent();
    
    public void init(int interval);
}
