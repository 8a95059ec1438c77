/*
 * Loads plugin classes by name, registers them as event listeners and delivers each dispatched
 * event to all of them, one thread per plugin. The constructor reads each configuration file in
 * turn. Each non-empty line goes to loadModule, which creates the plugin, loads its dependencies
 * first and then calls setup. Three name lists record which classes are loaded, mid-load or
 * failed, so a class is never set up twice. A plugin only counts as finished once its thread ends,
 * so an event's completion depends on every plugin thread ending. Shutdown is itself an event: if
 * no plugin completes it, the default completion ends the process.
 */
package com.id.shared.kernel;

import com.id.shared.InputReader;
import com.id.shared.StringList;
import com.id.shared.debug.Debug;
import com.id.shared.kernel.event.BootCE;
import com.id.shared.kernel.event.ShutdownCE;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The kernel is a special class acting as the backbone of the application.<br>
 * <br>
 * Processing occurs in plugins, which can be dynamically loaded and
 * unloaded.  The plugins named in the configuration files are loaded when
 * the kernel is created.  These classes should be implemented as 'Plugin'
 * classes.<br>
 * <ul>
 * <li>Kernel dispatches events to every registered plugin, each on its
 *      own thread.
 * <li>Kernel holds a hash list of modules (plugins) loaded.
 * </ul>
 */
public class Kernel implements Serializable
{
    static final boolean verbose = true;
    /**
     * Class names whose setup succeeded, in load order; pluginLoaded scans this to refuse a second
     * load.
     */
    private StringList moduleList = new StringList();
    /**
     * Names added before their dependencies load and removed after setup; with A depending on B
     * and B on A, loading A adds A, B sees A here and skips it, so recursion stops.
     */
    private StringList dependantModuleList = new StringList();
    /**
     * A name added here is refused by every later loadModule call.
     */
    private StringList failedModuleList = new StringList();
    /**
     * Maps class name to plugin instance; unloadModule uses it to find the object to unload.
     */
    private Hashtable pluginList = new Hashtable();
    /**
     * Registered plugins; every access locks this Vector, so registration waits while a dispatch
     * is starting threads.
     */
    private Vector listeners = null;
    
    /**
     * Plugins named in the files are loaded with doBoot false, so they get a BootCE only when
     * boot() is called.
     */
    public Kernel(StringList files)
    {
        Debug.doPrintln("Kernel: Create kernel " + files);
        listeners = new Vector();
        
        for (int n = 0; n < files.getCount(); n++)
        {
            System.out.println("From " + files.get(n));
            processConfFile(files.get(n));
        }
    }
    
    // Return a list of all plugins in the kernel
    public StringList getModuleList()
    {
        return moduleList;
    }
    
    // The kernel has registered a plugin
    public void doRegister(Plugin plugin)
    {
        Debug.doPrintln("Kernel: Registering plugin " + plugin);
        
        synchronized (listeners)
        {
            listeners.add(plugin);
        }
    }
    
    public void doUnRegister(Plugin plugin)
    {
        Debug.doPrintln("Kernel: Un-Registering plugin " + plugin);
        
        synchronized (listeners)
        {
            listeners.remove(plugin);
        }
    }
    
    // Pass the event to ALL registered plugins (listeners)
    public void doDispatchEvent(Object source, CommandEvent event)
    {
        try
        {
            Debug.doPrintln("Kernel: Dispatching event " + event +
                " from " + source + " to " + listeners.size() + " plugins");
            
            // The lock covers both the count and the starts, so the count matches the threads
            // started. It is set before any thread starts, so a thread that ends early cannot
            // bring it to zero too soon. With no listeners the count is 0, no thread runs, and the
            // completion object is not called.
            synchronized (listeners)
            {
                // Counted down as each plugin thread finishes
                event.setThreadCount(listeners.size());
                
                for (int n = 0; n < listeners.size(); n++)
                {
                    // Each plugin receives the event on its own thread
                    new EventThread(source, (Plugin) listeners.get(n), event).start();
                }
            }
        }
        catch (Exception e)
        {
            Debug.doPrintln("Kernel: Exception while dispatching event", e);
        }
    }
    
    // Tell each module to shutdown
    public void doShutdown()
    {
        Debug.doPrintln("Kernel: starting shutdown");
        
        // The completion object decides whether the process exits once every plugin has seen the
        // event.
        ShutdownCE sde = new ShutdownCE(this);
        sde.setCompletionObject(new OnShutdownComplete());
        doDispatchEvent(this, sde);
    }
    
    /**
     * For a local event with auto-complete on, kDefault arrives when the last plugin thread ends
     * and no plugin has completed the event; the process then exits with status 0.
     */
    private class OnShutdownComplete extends CommandComplete
    {
        public void doComplete(CommandEvent sender, int status)
        {
            
            if (status == kDefault)
            {
                Debug.doPrintln("Nobody objects to a shutdown");
                System.exit(0);
            }
            
            // A plugin that completes with kSuccess and sets cancel stops the exit; only a log
            // line is written. Any other status is ignored.
            if (status == kSuccess)
            {
                ShutdownCE osce = (ShutdownCE) sender;
                
                if (osce.getCancel() == true)
                {
                    Debug.doPrintln("Someone has objected");
                }
            }
        }
    }
  
    /**
     * Matches the class name exactly by a linear scan of loaded names.
     */
    private boolean pluginLoaded(String className)
    {
        synchronized (moduleList)
        {
            for (int n = 0; n < moduleList.getCount(); n++)
            {
                if (moduleList.get(n).equals(className) == true)
                {
                    return true;
                }
            }
            
            return false;
        }
    }
    
    // A plugin whose dependencies are still being loaded
    private boolean pluginLoading(String className)
    {
        synchronized (dependantModuleList)
        {
            return dependantModuleList.indexOf(className) >= 0;
        }
    }
    
    private boolean pluginFailed(String className)
    {
        synchronized (failedModuleList)
        {
            for (int n = 0; n < failedModuleList.getCount(); n++)
            {
                if (failedModuleList.get(n).equals(className) == true)
                {
                    return true;
                }
            }
            
            return false;
        }
    }
    
    /**
     * The first entry of cmdLine is the class name, and the whole list goes to setup. The method
     * returns the new plugin, or null when the class is already loaded, failed before or fails
     * now. doBoot is passed on to dependency loads.
     */
    public Plugin loadModule(StringList cmdLine, boolean doBoot)
    {
        Plugin p = null; // null for plugin
        
        try
        {
            String className = cmdLine.get(0);
            Debug.doPrintln("Kernel: Loading plugin " + className);
            
            if (pluginLoaded(className) == true)
            {
                Debug.doPrintln("Kernel: Plugin " + className + " is already loaded");
                return null;
            }
            
            if (pluginFailed(className) == true)
            {
                Debug.doPrintln("Kernel: Plugin " + className + " failed to load");
                return null;
            }
            
            Class c;
            try
            { 
                System.out.print(className);
                
                // A missing class or a class that cannot be created lands in the inner catch, so
                // the name is marked failed.
                c = (Class) getClass().getClassLoader().loadClass(className);
                System.out.print(" ->");
                // Must work else throw exception
                
                p = (Plugin) c.newInstance();
                // setKernel registers the plugin as a listener before setup, so it can receive
                // events at once; this is why the failure path unregisters it.
                p.setKernel(this);
                
                // Load the dependancies before setting the plugin up
                dependantModuleList.add(className);
                StringList dl = p.getDependancies();
                
                if (dl != null)
                {
                    for (int n = 0; n < dl.getCount(); n++)
                    {
                        // Names already loaded or mid-load are skipped; names that failed before
                        // are refused inside the recursive call. A failed dependency returns null
                        // without throwing, so this plugin's setup still runs.
                        if (pluginLoaded(dl.get(n)) == false && pluginLoading(dl.get(n)) == false)
                        {
                            StringList sl = new StringList(dl.get(n));
                            loadModule(sl, doBoot);
                        }
                        else
                        {
                            Debug.doPrintln("Kernel: dependent plugin already loaded");
                        }
                    }
                }
                
                // An exception from setup sends control to the catch, which unregisters the plugin
                // and marks it failed.
                p.setup(cmdLine);                
                dependantModuleList.remove(className);
                System.out.println(" OK");
                Debug.doPrintln("Kernel: Plugin loaded");
                // The name is recorded only after setup succeeds, so during dependency loading
                // pluginLoaded is still false, which is why pluginLoading is checked as well.
                moduleList.add(className);
                pluginList.put(className, p);
                
                if (doBoot == true)
                {
                    bootPlugin(p);
                }
            }
            catch (Exception e)
            {
                System.out.println(" Fail");
                Debug.doPrintln("Kernel: Plugin load failed: ", e);
                // p is still null if loading or creating the class threw, and then nothing was
                // registered.
                if (p != null)
                {
                    doUnRegister(p);
                }
                failedModuleList.add(className);
                return null;
            }
        }
        catch (Exception e)
        {
            // Handles errors outside the load attempt, such as reading the class name; the name is
            // not marked failed here.
            Debug.doPrintln("Kernel: The plugin could not be loaded", e);
            return null;
        }
        
        return p;
    }
    
    /**
     * The plugin cleans up first and is then unregistered and forgotten, so it can be loaded again
     * later. If unload throws, the catch skips the remaining steps and the entry stays.
     */
    public void unloadModule(String className)
    {
        try
        {
            Debug.doPrintln("Kernel: Unloading plugin " + className);
            Object o = pluginList.get(className);
            
            if (o != null)
            {
                Plugin p = (Plugin) o;
                p.unload();
                doUnRegister(p);
                
                pluginList.remove(className);
                moduleList.remove(className);
            }
            else
            {
                Debug.doPrintln("Kernel: Plugin is not loaded!");
            }
        }
        catch (Exception e)
        {
            Debug.doPrintln("Kernel: The plugin could not be unloaded", e);
        }
    }
    
    public void boot()
    {
        try
        {
            System.out.println("Booting...");
            System.out.println("");
            Debug.doPrintln("BKA: Booting the loaded plugins");
            // The BootCE has no completion object, so when all plugin threads finish no callback
            // runs.
            BootCE phase1 = new BootCE(this);
            doDispatchEvent(this, phase1);
        }
        catch (Exception e)
        {
            Debug.doPrintln("BKA: An error occured while booting the kernel", e);
        }
    }
    
    public void bootPlugin(Plugin p)
    {
        try
        {
            System.out.println("Booting...");
            System.out.println("");
            Debug.doPrintln("Kernel: Booting single plugin");
            BootCE phase1 = new BootCE(this);
            // Booted on its own thread, like a dispatched event
            new EventThread(this, p, phase1).start();
        }
        catch (Exception e)
        {
            Debug.doPrintln("Kernel: An error occured while booting the plugin", e);
        }
    }
    
    // Process a configuration file: each line, with '#' comments
    // stripped, names a plugin to load.
    private boolean processConfFile(String confFile)
    {
        boolean ok = true;
        
        Debug.doPrintln("Kernel: processing " + confFile);
        String s;
        InputReader dis = null;
        FileInputStream fis = null;
        InputStream res = null;
        
        try
        {
            try
            {
                // A file path is tried first; if opening it fails, the name is looked up as a
                // classpath resource under /com/id/diacos/.
                fis = new FileInputStream(confFile);
                dis = new InputReader(fis);
            }
            catch (Exception e)
            {
                res = getClass().getResourceAsStream("/com/id/diacos/" + confFile);
                dis = new InputReader(res);
                
                if (dis == null)
                {
                    System.out.println("Unable to load configuration file " + confFile);
                    return false;
                }
            }
            
            do
            {
                s = dis.readLine();
                
                if (s != null)
                {
                    // Example: "a.B  # note" is cut to "a.B  " and trimmed to "a.B"; a line like
                    // "# note" becomes empty and is skipped.
                    int i = s.indexOf('#');
                    
                    if (i >= 0)
                    {
                        s = s.substring(0, i);
                    }
                    
                    s = s.trim();
                    
                    if (s.length() > 0)
                    {
                        // Configuration loads never boot; the caller must call boot() afterwards.
                        loadModule(new StringList(s), false);
                    }
                }
            }
            while(s != null);
            
        }
        catch (Exception e)
        {
            // An error stops reading the rest of the file, but plugins loaded from earlier lines
            // stay loaded.
            Debug.doPrintln("Kernel: Error processing " + confFile + ": " + e);
            ok = false;
        }
        finally
        {
            try
            {
                // Only the stream that was actually opened is non-null, so one or the other is
                // closed.
                if (fis != null)
                {
                    fis.close();
                }
                
                if (res != null)
                {
                    res.close();
                }
            }
            catch (Exception e)
            {
                Debug.doPrintln("Kernel: Error closing " + confFile + ": " + e);
            }
        }
        
        return ok;
    }  
}
