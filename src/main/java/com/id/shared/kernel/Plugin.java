package com.id.shared.kernel;

import com.id.shared.StringList;
import com.id.shared.debug.Assertion;

// A plugin is a loadable module that receives the events dispatched by the kernel
public abstract class Plugin
{
    protected Kernel kernel;
    
    // Receive a command event relayed to all plugins
    public abstract void onCommandEvent(Object sender, CommandEvent command);
    
    public Kernel getKernel()
    {
        return kernel;
    }
    
    // Keep a record of who loaded us (the kernel)
    // and register us to receive events
    public void setKernel(Kernel kernel)
    {
        // The kernel is assigned before registering, because events may arrive as soon as
        // doRegister adds the plugin.
        this.kernel = kernel;
        this.kernel.doRegister(this);
    }
    
    // Class names of plugins the kernel loads before setting this one up
    public StringList getDependancies()
    {
        return null;
    }
    
    // Plugins are set up through setup(StringList)
    public final void setup()
    {
    }
    
    /**
     * s holds the whole command line, with the plugin's class name as element 0.
     */
    public void setup(StringList s)
    {
    }
    
    // A plugin can override this method and clean up after itself
    public void unload()
    {
    }
    
    // Dispatch to all plugins
    public void dispatchEvent(CommandEvent command)
    {
        kernel.doDispatchEvent(this, command); 
    }
    
    // Dispatch to all plugins, marked for the server
    public void dispatchEventServer(CommandEvent command)
    {
        // This overwrites any earlier network status on the event.
        command.setNetworkStatus(CommandEvent.kServer);
        kernel.doDispatchEvent(this, command); 
    }
    
    // Send the event to a specific client
    public void dispatchEventTo(CommandEvent command, int clientID)
    {
        command.setNetworkStatus(CommandEvent.kClient); 
        command.setConnectionID(clientID);
        kernel.doDispatchEvent(this, command); 
    }
    
    // Blocks until the event completes; must not be called from the AWT thread
    public BlockingComplete dispatchEventAndWait(CommandEvent command)
    {
        // The wait installs its own BlockingComplete, which would replace a caller's completion
        // object.
        Assertion.doAssert(command.getCompletionObject() == null, "You can not specify a completion object when using dispatchAndWait");
        Assertion.doAssert(Thread.currentThread().getName().indexOf("AWT") == -1, "You can not call dispatchAndWait from the AWT thread");
     
        BlockingComplete bwc = new BlockingComplete();
        command.setCompletionObject(bwc);
        dispatchEvent(command);
        // Returns only once the event is completed, which never happens when no plugin is
        // registered.
        bwc.waitForEvent();
        
        return bwc;
    }
    
    // Blocks until the event completes; must not be called from the AWT thread
    public BlockingComplete dispatchEventServerAndWait(CommandEvent command)
    {
        Assertion.doAssert(command.getCompletionObject() == null, "You can not specify a completion object when using dispatchAndWait");
        Assertion.doAssert(Thread.currentThread().getName().indexOf("AWT") == -1, "You can not call dispatchAndWait from the AWT thread");
     
        BlockingComplete bwc = new BlockingComplete();
        command.setCompletionObject(bwc);
        dispatchEventServer(command);
        bwc.waitForEvent();
        
        return bwc;
    }
    
    // Blocks until the event completes
    public BlockingComplete dispatchEventToAndWait(CommandEvent command, int clientID)
    {
        // kClient events are never default-completed, so this returns only if a plugin completes
        // the event.
        Assertion.doAssert(command.getCompletionObject() == null, "You can not specify a completion object when using dispatchAndWait");
       
        BlockingComplete bwc = new BlockingComplete();
        
        command.setCompletionObject(bwc);
        dispatchEventTo(command, clientID);
        bwc.waitForEvent();
        
        return bwc;
    }
} /* Plugin */
