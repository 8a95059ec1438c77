/*
 * Loads plugin classes by name from configuration files, string arrays or plugin dependency lists,
 * registers each one as a listener, and hands every command event to each registered plugin on its
 * own BEventThread. All loading goes through the private loadModule, which keeps the loading set,
 * the failed set and the name-to-plugin map in step so that no module is loaded twice and
 * dependency cycles end. Booting is either one broadcast (boot) or level by level (bootOrdered)
 * using getKernelBootOrder. The static fields current, noGUI, dialog and bootMessageLogger are
 * shared by every instance, and diagnostics watchers are told of each registration, unregistration
 * and dispatch.
 */
package com.id.shared.kernel;

import com.id.shared.BSleep;
import com.id.shared.BStringList;
import com.id.shared.DuplicateStringException;
import com.id.shared.app.util.BoxedOutput;
import com.id.shared.debug.Debug;
import com.id.shared.debug.Log;
import com.id.shared.gui.splash.event.SplashInfoCE;
import com.id.shared.kernel.event.BBootCE;
import com.id.shared.kernel.event.BShutdownCE;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Event-driven kernel that loads plugins, registers them as listeners and
 * dispatches command events to every registered plugin.
 */
public class BKernel implements Serializable {

    private static final Logger LOGGER = LoggerFactory.getLogger(BKernel.class);

    /**
     * Set by the three public constructors and not by the protected one, so a later kernel
     * replaces an earlier one for every caller of current().
     */
    private static BKernel current = null;

    static final boolean verbose = true;
    /**
     * Holds every raw line of the processed configuration files, added before '#' text is
     * stripped, so it can contain comment text and blank lines.
     */
    private final BStringList configuredModules = new BStringList();
    /**
     * Names are added here before instantiation and removed on success or failure, so a recursive
     * dependency load sees the module as in progress and skips it.
     */
    private final Set<String> loadingPluginNames = Collections.synchronizedSet(new LinkedHashSet<String>());
    /**
     * A name stays here until unloadModule removes it, so a failed module is never retried by
     * loadModule before that.
     */
    private final Set<String> failedPluginNames = Collections.synchronizedSet(new LinkedHashSet<String>());
    /**
     * Insertion-ordered, and a plugin is put only after its dependencies and setup succeed, so
     * getModuleList lists dependencies before the plugins that need them.
     */
    private final Map<String, BPlugin> pluginNameMap = Collections.synchronizedMap(new LinkedHashMap<String, BPlugin>());
    /**
     * Holds BPlugin instances and doubles as the lock for registration and for starting dispatch
     * threads.
     */
    private final Vector listeners;
    /**
     * Holds KernelDiagnostics objects, cast on each use.
     */
    private Vector watchers=null;
    public String name;
    /**
     * Static, so the most recent constructor that takes these flags decides the value for all
     * kernels.
     */
    private static boolean noGUI = false;
    private static boolean dialog = false;
    /**
     * Starts at -1, which isBooting reports as booting; the first beginBoot resets it to 0 before
     * counting.
     */
    private int pluginBooting = -1;
    /**
     * True only while boot or bootOrdered is handing out the boot event.
     */
    private boolean sendBootEvent = false;
    /**
     * The default sends single messages to the SLF4J info level; with a throwable it logs the
     * stack trace as a warning and prints the message to standard error.
     */
    private static BKernelBootMessageLogger bootMessageLogger = new BKernelBootMessageLogger() {
        @Override
        public void println(String bootMessage) {
            LOGGER.info(bootMessage);
        }

        @Override
        public void println(String bootMessage, Throwable t) {
            LOGGER.warn("Stack trace", t);
            System.err.println(bootMessage);
        }
    };

    /**
     * Only the file-list constructor fills this.
     */
    private BStringList files = new BStringList();

    /** accross all threads */
    private volatile int currentThreadsInEventsCounter = 0;

    /**
     * Uses false for both the noGUI and dialog flags.
     */
    public BKernel(BStringList AfileNames, String description)
    {
        this(AfileNames,description,false,false);
    }
    /**
     * Every file is processed in order and its modules are loaded without booting, so the caller
     * must call boot or bootOrdered afterwards.
     */
    public BKernel(BStringList AfileNames, String description, boolean AnoGUI, boolean doDialog) {

        name = description;
        noGUI = AnoGUI;
        dialog = doDialog;

        // Only a warning: the new kernel still replaces the old one.
        if (current != null) {
            bootMessageLogger.println("Suspicious behaviour in BKernel()\n The <current> attribut was already assigned!");
        }

        // Assigned before any loading, so plugins loaded during construction already get this
        // kernel from current().
        current = this;
        try
        {
            files.addAll(AfileNames);
        } catch (DuplicateStringException ex)
        {
            // A duplicate name is only logged; construction continues.
            LOGGER.warn("Stack trace", ex);
        }
        Debug.doPrintln("Kernel: Create kernel " + AfileNames);
        // Must exist before processConfFile, because loading registers plugins here and dispatches
        // splash events to it.
        listeners = new Vector();
        watchers = new Vector();
        for (int j = 0; j < AfileNames.getCount(); j++)
        {
            bootMessageLogger.println("From " + AfileNames.get(j));
            processConfFile(AfileNames.get(j));
        }
        
    }

    public BKernel(String[] modules, String description)
    {
        this(modules,description,false,false);
    }
    /**
     * Each array entry is one module class name; the array length and the index are passed on as
     * progress values for the splash event.
     */
    public BKernel(String[] modules, String description, boolean AnoGUI, boolean doDialog) {

        name = description;
        noGUI = AnoGUI;
        dialog = doDialog;

        if (current != null) {
            bootMessageLogger.println("Suspicious behaviour in BKernel()\n The <current> attribut was already assigned!");
        }

        current = this;

        Debug.doPrintln("Kernel: Create kernel " + "with Plugins");
        listeners = new Vector();
        watchers = new Vector();
        final int total = modules.length;
        for (int j = 0; j < modules.length; j++)
        {
            bootMessageLogger.println("From " + modules[j]);
            // This path does not fill files or configuredModules.
            this.loadModule(null,new BStringList(modules[j]),false,total,j);
        }
        
    }

    /**
     * Leaves noGUI and dialog unchanged, and is the only constructor that adds a JVM shutdown
     * hook.
     */
    public BKernel(String fileName, String description) {

        name = description;
        Log.doLog("Starting: " + name);
        ShutdownHook hook = new ShutdownHook();
        Runtime.getRuntime().addShutdownHook(hook);
        Debug.doPrintln("Kernel: Create kernel " + fileName);
        listeners = new Vector();
        watchers = new Vector();
        bootMessageLogger.println("From " + fileName);
        processConfFile(fileName);
        // Assigned only after loading, so during this constructor current() still returns the
        // previous kernel or null.
        current = this;
    }

    /**
     * Creates empty collections only: loads nothing and does not set current.
     */
    protected BKernel(String description) {
        name = description;
        listeners = new Vector();
        watchers = new Vector();
    }

    public static BKernel current() {
        return current;
    }

    public <R extends List<String>> R getModuleList(R list) {
        // The cast is unchecked, so when null is passed the returned object is always an
        // ArrayList, whatever R is.
        if (list == null) {
            list = (R) new ArrayList<String>(pluginNameMap.size());
        }
        // Iterating the key set of a synchronized map needs the map's own lock.
        synchronized(pluginNameMap) {
            list.addAll(pluginNameMap.keySet());
        }
        return list;
    }

    /**
     * @return a list of the modules listed in the properties file(s) used to configure
     * the kernel. Not necessarily all the same as loaded modules.
     * See: getModuleList(R).
     */
    public BStringList getConfiguredModules() {
        // Returns the live list, not a copy.
        return configuredModules;
    }

    public void addKernelDiagnosticsListener(KernelDiagnostics sd)
    {
        watchers.add(sd);
        // The watcher is seeded with the current plugin count; later addPlugin and removePlugin
        // calls keep it in step.
        sd.init(listeners.size());
    }
    
    public void removeKernelDiagnosticsListener(KernelDiagnostics sd)
    {
        watchers.remove(sd);
    }
    
    /**
     * Registers the plugin to this kernel
     *
     * @param plugin BPlugin
     */
    public void doRegister(BPlugin plugin) {
        // BPlugin.setKernel calls this, and loadModule calls setKernel before dependencies and
        // setup, so a plugin already receives events while it is still loading. Nothing stops a
        // duplicate, and a plugin added twice gets each event twice.
        Debug.doPrintln("Kernel: Registering plugin " + plugin);
        synchronized (listeners) {
            listeners.add(plugin);
            for(int j=0; j<watchers.size(); j++)
            {
               ((KernelDiagnostics)watchers.get(j)).addPlugin();
            }
        }
    }

    /**
     * UnRegisters the plugin to this kernel
     *
     * @param plugin BPlugin
     */
    public void doUnRegister(BPlugin plugin) {
        Debug.doPrintln("Kernel: Un-Registering plugin " + plugin);
        synchronized (listeners) {
            // Watchers are told of a removal even if the plugin was not registered.
            listeners.remove(plugin);
            for(int j=0; j<watchers.size(); j++)
            {
                ((KernelDiagnostics)watchers.get(j)).removePlugin();
            }
        }
    }

    /**
     * Dispatches the event to all the registered plugins
     *
     * @param source Object
     * @param event BCommandEvent
     */
    public void doDispatchEvent(Object source, BCommandEvent event) {
        // Starts one new thread per registered plugin and returns without waiting for them; for 3
        // plugins the event's thread count is 3 and 3 BEventThreads run it concurrently. The
        // listeners lock is held only while the threads are started, and exceptions are logged,
        // not thrown.
        try {
            Debug.doPrintln(
                "Kernel: Dispatching event " + event + " from " + source +
                " to " + listeners.size() + " plugins");
            synchronized (listeners) {
                event.setThreadCount(listeners.size());
                for (int i = 0; i < listeners.size(); i++) {
                    BEventThread BET = new BEventThread(source,
                        (BPlugin) listeners.get(i), event, this);
                    BET.start();
                }
                for (int j = 0; j < watchers.size(); j++) ((KernelDiagnostics) watchers.get(j)).dispatchEvent();
            }
        } catch (Exception e) {
            Debug.doPrintln("Kernel: Exception while dispatching event", e);
        }
    }

    /**
     * Dispatches the event to the registered plugins one after another on a
     * separate thread, waiting after each plugin while the event is flagged
     * as waiting. Returns immediately.
     *
     * @param source Object
     * @param event BCommandEvent
     */
    public void doDispatchEventAndWait(Object source, BCommandEvent event)
    {
        // Returns at once; a separate thread does the sequential hand-off.
        BDispatchThread BET = new BDispatchThread(source,event);
        BET.start();

    }

    /**
     * Thread that hands one event to each registered plugin in turn.
     */
    private class BDispatchThread extends Thread {

        private Object source;
        private BCommandEvent event;

        public BDispatchThread(Object source, BCommandEvent event)
        {
            super();
            this.source = source;
            this.event = event;
        }

        public void run() {
            try {
                Debug.doPrintln(
                    "Kernel: Dispatching event " + event + " from " + source +
                    " to " + listeners.size() + " plugins");
                // The lock is held across all the sleeping, so doRegister, doUnRegister and
                // doDispatchEvent wait until every plugin has had its turn.
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        BEventThread BET = new BEventThread(source,
                            (BPlugin) listeners.get(i), event, BKernel.this);
                        BET.start();
                        // Waits at least 10 ms after each start, then polls the wait flag every 10
                        // ms; a plugin that leaves the flag set holds back every later plugin.
                        BSleep.doSleep(10);
                        while(event.isWait())
                        {
                            BSleep.doSleep(10);
                        }
                    }
                }
            } catch (Exception e) {
                Debug.doPrintln("Kernel: Exception while dispatching event", e);
            }
        }
    }

    /**
     * Broadcasts a shutdown event; the JVM exits only if the completion object receives kDefault.
     */
    public void doShutdown() {
        Debug.doPrintln("Kernel: starting shutdown");
        BShutdownCE shutdownEvent = new BShutdownCE(this);
        // create the shutdown complete for the event
        BOnShutdownComplete osc = new BOnShutdownComplete();
        shutdownEvent.setCompletionObject(osc);

        doDispatchEvent(this, shutdownEvent);

    }

    /**
     *
     * @param module BPlugin
     * @return boolean
     */
    private boolean isLoadable(BPlugin module)
    {
        // Compares by class name, the same key loadModule uses for pre-created instances.
        return module != null && isLoadable(module.getClass().getName());
    }

    public boolean pluginLoaded(String module) {
        return pluginNameMap.containsKey(module);
    }

    private boolean isLoadable(String module) {
        // Checking the loading set ends dependency cycles: if A depends on B and B on A, loading A
        // puts A in the set, B then finds A not loadable and skips it.
        return !pluginLoaded(module) && !failedPluginNames.contains(module) && !loadingPluginNames.contains(module);
    }

    /**
     * This method dynamically loads a plug-in and optionally boots it
     *
     * @param args BStringList
     * @param boot boolean
     * @return the loaded plugin, or null
     */
    public BPlugin loadModule(BStringList args, boolean boot) {

        // 0 and -1 are the progress values sent with the splash event.
        return loadModule(null, args,boot,0,-1);

    }

    /**
     * Loads either a pre-created instance or the class named by args.get(0); returns null when
     * there is nothing to load, the module is loaded, failed or in progress, or loading throws.
     */
    private BPlugin loadModule(BPlugin preInstance, BStringList args, boolean boot, int total, int current) {
        if (preInstance == null && (args == null || args.getCount() < 1)) return null;

        final String moduleName = preInstance == null ? args.get(0) : preInstance.getClass().getName();
        try {
            Debug.doPrintln("Kernel: Loading plugin " + moduleName);

            // Sent before the loadable check, so a splash event goes out even for a module that is
            // skipped.
            doDispatchEvent(this, new SplashInfoCE(this, moduleName,total,current));

            if (isLoadable(moduleName)) {

                BPlugin bp = null;
                try {
                    bootMessageLogger.println(moduleName +" loading...");
                    
                    loadingPluginNames.add(moduleName);
                    if ( preInstance == null ) {
                        // The class is loaded through this kernel's class loader and needs a
                        // public no-argument constructor; any failure goes to the catch below.
                        bp = (BPlugin)getClass().getClassLoader().loadClass(moduleName).newInstance();
                    } else {
                        bp = preInstance;
                    }

                    // Registers the plugin as a listener before its dependencies load.
                    bp.setKernel(this);
                    BStringList dependancies = bp.getDependancies();
                    if (dependancies != null) {
                        for (int j = 0; j < dependancies.getCount(); j++) {
                            String modname = dependancies.get(j);
                            if (isLoadable(modname)) {
                                // Dependencies use the same boot flag; the returned plugin is not
                                // checked, so setup runs even if the dependency came back null.
                                loadModule(new BStringList(modname), boot);
                            } else {
                                Debug.doPrintln(
                                    "Kernel: dependent plugin already loaded");
                            }
                        }
                    }

                    Collection<? extends BPlugin> dependencies = bp.getDependencies();
                    if (dependencies != null) {
                        for (BPlugin depInst : dependencies) {
                            if ( isLoadable(depInst) ) {
                                loadModule(depInst,null,boot,0,-1);
                            } else {
                                Debug.doPrintln("Kernel: precreated dependent plugin already loaded");
                            }
                        }
                    }

                    // For a pre-created instance args is null, so setup receives null; otherwise
                    // it gets the full list with the module name at index 0.
                    bp.setup(args);
                    bootMessageLogger.println(moduleName + " READY.");

                    Debug.doPrintln("Kernel: Plugin loaded");
                    loadingPluginNames.remove(moduleName);
                    // Added only after setup, so pluginLoaded is false for this name during
                    // dependency loading and setup.
                    pluginNameMap.put(moduleName, bp);
                    if (boot) {
                        bootPlugin(bp);
                    }
                    // Matches "show" anywhere in args, including index 0.
                    if (args != null && args.indexOf("show") != -1)
                    {
                        bp.showWindow();
                    }

                    return bp;
                } catch (Exception e) {
                    // Undoes the partial load: clears the loading mark, removes the map entry and
                    // the registration, and records the name as failed.
                    bootMessageLogger.println(moduleName + " FAILED!", e);
                    Debug.doPrintln("Kernel: Plugin load failed: ", e);
                    loadingPluginNames.remove(moduleName);
                    // The map entry exists only if setup finished, so this matters when bootPlugin
                    // or showWindow threw.
                    if (bp != null && pluginNameMap.get(moduleName) == bp) {
                        pluginNameMap.remove(moduleName);
                    }
                    // doUnRegister locks listeners again; Java monitors are re-entrant, so this
                    // does not block.
                    synchronized (listeners) {
                        if (bp != null && listeners.contains(bp)) {
                            doUnRegister(bp);
                        }
                    }
                    failedPluginNames.add(moduleName);
                    return null;
                }
            }
        } catch (Exception e) {
            // Catches failures outside the inner try, such as from the splash dispatch.
            Debug.doPrintln("Kernel: The plugin could not be loaded", e);
            return null;
        }
        return null;
    }

    public void unloadModule(String moduleName) {

        try {
            Debug.doPrintln("Kernel: Unloading plugin " + moduleName);
            // Cleared even when nothing is loaded, so unloadModule also lets a failed module be
            // loaded again.
            failedPluginNames.remove(moduleName);
            final BPlugin bp = pluginNameMap.remove(moduleName);
            if (bp != null) {
                // unload runs while the plugin is still registered, so it can still receive events
                // during unload.
                bp.unload();
                doUnRegister(bp);
            } else {
                Debug.doPrintln("Kernel: Plugin is not loaded!");
            }
        } catch (Exception e) {
            Debug.doPrintln("Kernel: The plugin could not be unloaded", e);
        }

    }

    /**
     * Dispatches a boot event to all plugins already loaded. Each plugin
     * handles the event on its own thread; this method does not wait for them.
     */
    public void boot() {
        try {
            // Counts registered listeners, not map entries.
            bootMessageLogger.println("Booting " + listeners.size() + " modules...");
            bootMessageLogger.println("");
            Debug.doPrintln("Kernel: Booting the loaded plugins");
            // doDispatchEvent returns once the threads are started, so this flag is false again
            // before plugins finish; isBooting then depends on the plugins' beginBoot and endBoot
            // calls.
            sendBootEvent = true;
            doDispatchEvent(this, new BBootCE(this));
            sendBootEvent = false;
        } catch (Exception e) {
            Debug.doPrintln("Kernel: An error occured while booting the kernel",
                e);
        }

    }

    /**
     * Levels stay separate only if the implementation returns after all the given tasks have
     * finished.
     */
    public interface ExecuteAndWait {
        void executeAndWait(Collection<? extends Runnable> tasks);
    }

    /**
     * Groups plugins by boot order in a TreeMap so levels run in ascending order; plugins with
     * orders 0, 5 and 0 give a level 0 of two plugins, then a level 5 of one. One shared boot
     * event goes to all plugins, and plugins registered after the grouping are not booted here.
     */
    public void bootOrdered(ExecuteAndWait ec) {

        sendBootEvent = true;
        final BCommandEvent bootEvent = new BBootCE(this);
        final Map<Integer, List<BPlugin>> ordering = new TreeMap<Integer, List<BPlugin>>();
        synchronized (listeners) {
        for (int j = 0; j < listeners.size(); j++) {
            final BPlugin bp = (BPlugin) listeners.get(j);
            final Integer ko = bp.getKernelBootOrder();
            List<BPlugin> pluginsInLevel = ordering.get(ko);
            if (pluginsInLevel == null) {
                pluginsInLevel = new ArrayList<BPlugin>();
                ordering.put(ko, pluginsInLevel);
            }
            pluginsInLevel.add(bp);
        }
        }
        for (Map.Entry<Integer, List<BPlugin>> level : ordering.entrySet())
        {
            final int pass = level.getKey().intValue();
            LOGGER.info("+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---");
            LOGGER.info(BoxedOutput.boxed("ENTERING BOOT LEVEL " + pass + " ..."));
            LOGGER.info("+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---");

            final List<BEventThread> threads = new ArrayList<BEventThread>();
            for (BPlugin plugin : level.getValue()) {
                // The threads are not started here; ec decides how to run them.
                threads.add(new BEventThread(this, plugin, bootEvent, this));
            }
            ec.executeAndWait(threads);
            LOGGER.info("+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---");
            LOGGER.info(BoxedOutput.boxed("BOOT LEVEL " + pass + " HAS BEEN REACHED."));
            LOGGER.info("+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---");

        }
        // Watchers get one dispatch notice for the whole ordered boot.
        for (int j = 0; j < watchers.size(); j++) {
            ((KernelDiagnostics) watchers.get(j)).dispatchEvent();
        }
        sendBootEvent = false;
    }

    /**
     * Sends a boot event to a single plugin on a new thread, without waiting
     * for it to complete.
     *
     * @param plugin BPlugin
     */
    private void bootPlugin(BPlugin plugin) {
        // Called by loadModule when boot is true, after the plugin is in the map; it does not wait
        // for the plugin to finish booting.
        try {
            bootMessageLogger.println("Booting...");
            bootMessageLogger.println("");
            Debug.doPrintln("Kernel: Booting single plugin");
            BBootCE bootEvent = new BBootCE(this);
            new BEventThread(this, plugin, bootEvent, this).start();
        } catch (Exception e) {
            Debug.doPrintln("Kernel: An error occured while booting the plugin",
                e);
        }
    }

    /**
     * Loads every module named in the given configuration file, one per line.
     * Text after a '#' is ignored.
     * @param fileName String
     * @return false if the file could not be processed
     */
    private boolean processConfFile(String fileName) {

        Debug.doPrintln("Kernel: processing " + fileName);

        try {
            BStringList modules = new BStringList();
            modules.loadFromFile(fileName);
            // Raw lines are recorded before comment stripping.
            configuredModules.addAll(modules);
            // Counts every line, including blank and comment lines, so the progress index is a
            // line index.
            final int mcsize = modules.getCount();
            for (int i = 0; i < modules.getCount(); i++) {
                String temp = modules.get(i);

                // A line such as "  com.x.Foo # main " is cut to "  com.x.Foo " and trimmed to
                // "com.x.Foo"; a line that is only a comment becomes empty and is skipped.
                int ix = temp.indexOf('#');
                if (ix >= 0) {
                    temp = temp.substring(0, ix);
                }
                temp = temp.trim();
                if (temp.length() > 0) {
                   loadModule(null, new BStringList(temp), false,mcsize,i);
                }
            }
            // Still true when single modules fail, because loadModule handles its own failures;
            // false only if reading or processing the file throws.
            return true;

        } catch (Exception e) {

            Debug.doPrintln("Kernel: Error processing " + fileName + ": " + e);
            return false;

        }
    }

    /**
     * Static: reflects whichever constructor set it last.
     */
    public static boolean getNoGUI() {
        return noGUI;
    }

    public static boolean getDialog()
    {
        return dialog;
    }

    public BStringList getFiles()
    {
        return files;
    }

    /**
     * The parameter is not used; only the count matters. The first call moves -1 to 0 and then to
     * 1.
     */
    public synchronized void beginBoot(BPlugin p)
    {
        if ( pluginBooting < 0 ) {
            pluginBooting = 0;
        }
        pluginBooting++;
    }
    public synchronized void endBoot(BPlugin p)
    {
        // Has no lower bound, and a negative count also makes isBooting return true.
        pluginBooting--;
    }

    /**
     * @return true while plugins are still booting or a boot event is being sent.
     */
    public boolean isBooting()
    {
        // False only when the boot count is exactly 0 and no boot event is being sent.
        return pluginBooting != 0 || sendBootEvent;
    }

    /**
     * Package-private, so only classes in this package can change the counter.
     */
    synchronized void incCurrentThreadsInEventsCounter()
    {
        currentThreadsInEventsCounter++;
    }

    synchronized void decCurrentThreadsInEventsCounter()
    {
        // Stops at zero, so an extra decrement leaves the counter at 0.
        if ( currentThreadsInEventsCounter > 0 ) {
            currentThreadsInEventsCounter--;
        }
    }

    public synchronized int currentThreadsInEvents()
    {
        return currentThreadsInEventsCounter;
    }
    public static BKernelBootMessageLogger getBootMessageLogger() {
        return bootMessageLogger;
    }

    public static void setBootMessageLogger(BKernelBootMessageLogger aBootMessageLogger) {
        // Static, so the replacement logger receives the boot messages of every kernel from then
        // on.
        bootMessageLogger = aBootMessageLogger;
    }

    private class BOnShutdownComplete implements BCommandComplete {
        /**
         * kDefault ends the JVM with exit code 0; kSuccess with the cancel flag set only logs; any
         * other status does nothing.
         */
        public void doComplete(BCommandEvent event, int status) {
            // did someone complete this shutdown event BUT NOT say to cancel it?
            if (status == kDefault) {
                Debug.doPrintln("Nobody objects to a shutdown");
                System.exit(0);
            }

            if (status == kSuccess) {
                BShutdownCE shutdownEvent = (BShutdownCE) event;
                if (shutdownEvent.getCancel() == true) {
                    Debug.doPrintln("Someone has objected");
                }
            }
        }

    }

    /**
     * Only the single-file constructor registers this hook; it logs the kernel name when the JVM
     * stops.
     */
    class ShutdownHook extends Thread {
        public void run() {
            Log.doLog("Stopping: " + name);
        }
    }
}
