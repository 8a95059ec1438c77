package com.id.shared.kernel;

import com.id.shared.BStringList;
import com.id.shared.ValidateModule;
import com.id.shared.app.user.UserAccessCheck;
import com.id.shared.debug.Assertion;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;

/**
 * Every module that implements BPlugin can be added to the BKernel.
 */
public abstract class BPlugin {

    /**
     * Filled on first use by readDiacosName and then shared by all plugins.
     */
    private static String diacosName = null;

    private static final boolean CHECK_USER_ACCESS = false;

    /**
     * Created on first listener add, under the instance lock.
     */
    private PropertyChangeSupport changeSupport = null;

    public BKernel kernel;
    
    /**
     * caches whether or not readonly mode is recommended, this may or may not matter
     * depending on the plugin. It is determined once on plugin instantiation.
     */
    private final boolean readOnlyModeRecommended;

    /**
     * Constructor
     */
    public BPlugin() {
        // Evaluated once per instance, so later changes to the current user are not reflected.
        readOnlyModeRecommended = UserAccessCheck.isReadOnlyCurrentUser();
    }

    /**
     * Method that is called to process events dispatched by the kernel.
     *
     * @param eventId Object (ie Could be <source>)
     * @param event BCommandEvent
     */
    public abstract void onBCommandEvent(Object eventId,BCommandEvent event);

    /**
     * Returns a reference to the kernel
     *
     * @return BKernel
     */
    public BKernel getKernel() {
        return kernel;
    }

    /**
     * Sets the kernel and registers this plugin with it.
     *
     * @param kernel BKernel
     */
    public void setKernel(BKernel kernel) {
        // Registers on every call; a second call makes the plugin receive each event twice.
        this.kernel = kernel;
        this.kernel.doRegister(this);
    }

    /**
     * Return the list of plugins this plugin depends on
     *
     * @return BStringList
     */
    public BStringList getDependancies() {
        // Names loaded before setup() runs. null means none.
        return null;
    }

    /**
     * Returns a list of pre-created plugins that this plugin depends on.
     * @param <D> the collection type
     * @return Collection
     */
    public <D extends Collection<? extends BPlugin>> D getDependencies() {
        // Pre-created instances loaded before setup() runs. The cast to D is unchecked. null means
        // none.
        return null;
    }

    /**
     * Used to configure a plugin with the parameters it was loaded with
     *
     * @param args BStringList
     */
    public void setup(BStringList args) {
        ;
    }

    /**
     * A plugin can implement this method to show a window.
     */
    public void showWindow() {
        ;
    }

    /**
     * Use this method to perform some action when the plugin is unloading.
     */
    public void unload() {
        ;
    }

    /**
     * Dispatches an event to all of the registered plug-in
     *
     * @param event BCommandEvent
     */
    public void dispatchEvent(BCommandEvent event) {
        // Returns at once. The event is also delivered to this plugin, on its own thread.
        kernel.doDispatchEvent(this,event);
    }

    /**
     * Dispatches an event to all of the registered plug-in on the server side.
     *
     * @param event BCommandEvent
     */
    public void dispatchEventServer(BCommandEvent event) {
        event.setNetworkStatus(BCommandEvent.kServer);
        kernel.doDispatchEvent(this,event);
    }

    /**
     * Dispatches an event addressed to the given connection.
     */
    public void dispatchEventTo(BCommandEvent event,int id) {
        event.setNetworkStatus(BCommandEvent.kClient);
        
        event.setConnectionID(id);
        kernel.doDispatchEvent(this,event);
    }

    /**
     * Dispatches an event and blocks until it has been completed.
     */
    public BBlockingComplete dispatchEventAndWait(BCommandEvent e)
    {
        // The completion object must be unset because this method installs its own.
        Assertion.doAssert(e.getCompletionObject() == null,"You can not specify a completion object when using dispatchAndWait");
        // Checked by thread name: blocking there would stall the event thread.
        Assertion.doAssert(Thread.currentThread().getName().indexOf("AWT") == -1,"You can not call dispatchAndWait from the AWT thread");
        
        // Create a completion object
        BBlockingComplete bc = new BBlockingComplete();
        e.setCompletionObject(bc);

        // Dispatch the event to be handled by other plugins
        dispatchEvent(e);

        // Suspend until the event is complete by the plugin that handles it
        bc.waitForEvent();
        // Reached only after the completion object is completed. If no handler completes it, the
        // call does not return.
        return bc;
    }

    /**
     * Dispatches an event on the server side and blocks until it has been completed.
     */
    public BBlockingComplete dispatchEventServerAndWait(BCommandEvent e)
    {
        Assertion.doAssert(e.getCompletionObject() == null,"You can not specify a completion object when using dispatchAndWait");
        Assertion.doAssert(Thread.currentThread().getName().indexOf("AWT") == -1,"You can not call dispatchAndWait from the AWT thread");
        
        BBlockingComplete bc = new BBlockingComplete();
        e.setCompletionObject(bc);
        dispatchEventServer(e);
        bc.waitForEvent();
        return bc;
    }


    /**
     * Dispatches an event to the given connection and blocks until it has been completed.
     */
    public BBlockingComplete dispatchEventToAndWait(BCommandEvent e,int id)
    {
        Assertion.doAssert(e.getCompletionObject() == null,"You can not specify a completion object when using dispatchAndWait");
        
        BBlockingComplete bc = new BBlockingComplete();
        e.setCompletionObject(bc);
        dispatchEventTo(e,id);
        bc.waitForEvent();
        return bc;
    }

    private static void readDiacosName() {
        if (diacosName != null)
        {
            return;
        }
        diacosName = new ValidateModule().getDiacosName();
    }

    /**
     * Checks user access for this plugin's class.
     */
    protected void checkUserAccess() {
        checkUserAccess(getClass().getName());
    }

    /**
     * Checks user access for the given class; currently does nothing.
     * @param className
     */
    protected void checkUserAccess(String className) {
    }

    /**
     * @return true if {@link UserAccessCheck#isReadOnlyCurrentUser
     * UserAccessCheck.isReadOnlyCurrentUser()} returned true when this plugin was created.
     */
    public final boolean isReadOnlyModeRecommended() {
        return readOnlyModeRecommended;
    }

    /**
     * @return false by default; plugins may override this.
     * @see #isReadOnlyModeRecommended()
     */
    public boolean isReadOnlyMode() {
        return false;
    }

    /**
     * Smaller numbers are booted first.
     * <p/>
     * Classes that do not override this method as a default have this method
     * return the value of <code>0</code> such that no control is made over
     * the order of booting.
     *
     * @return the boot level of this plugin
     */
    public int getKernelBootOrder() {
        // Only bootOrdered uses this; boot() sends to all plugins at once.
        return 0;
    }

    /**
     * Registers a listener for property changes of this plugin.
     *
     * @param pcl
     */
    synchronized public void addPropertyChangeListener(PropertyChangeListener pcl) {
        // A null listener is ignored rather than rejected.
        if (pcl == null) {
            return;
        }
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(pcl);
    }

    synchronized public void removePropertyChangeListener(PropertyChangeListener pcl) {
        if (pcl == null) {
            return;
        }
        if (changeSupport == null) {
            return;
        }
        changeSupport.removePropertyChangeListener(pcl);
    }

    synchronized public PropertyChangeListener[] getPropertyChangeListeners() {
        if (changeSupport == null) {
            // An empty array, never null.
            return new PropertyChangeListener[0];
        } else {
            return changeSupport.getPropertyChangeListeners();
        }
    }

    synchronized public void addPropertyChangeListener(String key, PropertyChangeListener pcl) {
        if (pcl == null) {
            return;
        }
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(key, pcl);
    }

    synchronized public void removePropertyChangeListener(String key, PropertyChangeListener pcl) {
        if (pcl == null) {
            return;
        }
        if (changeSupport == null) {
            return;
        }
        changeSupport.removePropertyChangeListener(key, pcl);
    }

    synchronized public PropertyChangeListener[] getPropertyChangeListeners(String key) {
        if (changeSupport == null) {
            return new PropertyChangeListener[0];
        } else {
            return changeSupport.getPropertyChangeListeners(key);
        }
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Read once into a local so that the null check and the fire use the same object.
        final PropertyChangeSupport cs = changeSupport;
        if (cs == null) {
            return;
        }
        cs.firePropertyChange(propertyName, oldValue, newValue);
    }

    protected void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        final PropertyChangeSupport cs = this.changeSupport;
        if (cs == null) {
            return;
        }
        cs.firePropertyChange(propertyName, oldValue, newValue);
    }

    protected void firePropertyChange(String propertyName, int oldValue, int newValue) {
        final PropertyChangeSupport cs = this.changeSupport;
        if (cs == null) {
            return;
        }
        cs.firePropertyChange(propertyName, oldValue, newValue);
    }


}
