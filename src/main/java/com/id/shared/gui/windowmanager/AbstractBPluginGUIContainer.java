/*
 * Base for a plugin that hosts a set of embedded GUI plugins of type P in one panel, which is
 * shown, selected and closed by dispatching window-manager command events. The constructor starts
 * the container in stand-alone mode; setup() switches it to registered mode, fills the menu item,
 * links the mini kernel to the real kernel and then calls init(). A bounded stack records which
 * embedded GUI was in front, and each change fires a property change. The isShowing flag is shared
 * by the menu listener, showWindow, the window listener and the show and hide methods, and it
 * decides whether a request shows the window or only selects it.
 */
package com.id.shared.gui.windowmanager;

import com.id.shared.BStringList;
import com.id.shared.UserProperties;
import com.id.shared.gui.BPluginGUI;
import com.id.shared.gui.dialect.BString;
import com.id.shared.gui.windowmanager.bwt.BWindowAdapter;
import com.id.shared.gui.windowmanager.bwt.BWindowEvent;
import com.id.shared.gui.windowmanager.event.BAddWindowCE;
import com.id.shared.gui.windowmanager.event.BCloseWindowCE;
import com.id.shared.gui.windowmanager.event.BSelectWindowCE;
import com.id.shared.kernel.BCommandEvent;
import com.id.shared.kernel.BKernel;
import com.id.shared.kernel.BPlugin;
import com.id.shared.kernel.event.BShutdownCE;

import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * P is found by reflection in getAllEmbeddedPluginGUIs, so the runtime class must extend this
 * class directly with a concrete type argument.
 */
public abstract class AbstractBPluginGUIContainer<P extends BPluginGUI> extends BPlugin {

    public static final String PROPERTY_INFRONT = "INFRONT";
    public static final String PROPERTY_HISTORY_CYCLE_MODE = "HistoryCycleMode";
    public static final String PROPERTY_MAX_HISTORY_LENGTH = "MaxHistoryLength";
    public static final String PROPERTY_EMBEDDED_GUI_EXPORTABLE = "EmbeddedGUIExportable";
    public static final String PROPERTY_WINDOW_EXPORT_TYPE = "WindowExportType";
    public static final String PROPERTY_EXPORT_GUI_WITH_SCOLLPANE = "ExportGUIWithScrollPane";
    /**
     * The two accepted values for windowExportType; setWindowExportType ignores any other int.
     */
    protected static final int EXPORT_AS_INTERNALFRAME = 0;
    protected static final int EXPORT_AS_DIALOG = 1;
    /**
     * Set true by showThisGUI, and false by hideThisGUI or when the window reports it closed.
     */
    protected boolean isShowing = false;
    protected final JMenuItem menuItem;
    protected final UserProperties userProperties;
    protected final Vector<P> guiPlugins;
    /**
     * Only the keys, which are GUI names, are consulted, by isGUIRemoved.
     */
    protected final Hashtable removedReferences;
    protected final Vector<ActionListener[]> guiListeners;
    protected final InternalKernel miniKernel;
    private final static int DEFAULT_MAX_HISTORY_LENGTH = 5;
    /**
     * The top of the stack is the GUI in front; index 0 holds the oldest entry, which is the one
     * removed when the history is trimmed.
     */
    private final Stack<P> frontHistoryStack;
    /**
     * A value of 0 disables trimming in pushFrontGUI, but setMaxHistoryLength(0) empties the
     * current history.
     */
    private int maxHistoryLength = DEFAULT_MAX_HISTORY_LENGTH;
    private boolean historyCycleMode = false;
    /**
     * Created on first use by getErrors, so callers never see null.
     */
    private BStringList errors = null;
    private boolean isStandAlone = false;
    private int windowExportType = EXPORT_AS_INTERNALFRAME;
    private boolean embeddedGUIExportable = true;
    private boolean exportGUIWithScrollPane = true;

    public AbstractBPluginGUIContainer() {
        userProperties = UserProperties.current();
        guiPlugins = new Vector();
        guiListeners = new Vector();
        frontHistoryStack = new Stack();
        removedReferences = new Hashtable();
        menuItem = new JMenuItem();
        // getInvokerLabel is a subclass method called here, before the subclass's own field
        // initializers run, so it must not depend on them.
        miniKernel = new InternalKernel(getInvokerLabel() + "_MiniKernel");
        // Until setup runs, doExit ends the JVM and the mini kernel forwards nothing.
        setStandAlone(true);
    }

    public abstract void init();

    public abstract String addGUI(P guiP);

    public abstract String reAddGUI(P guiP);

    public abstract boolean removeGUI(String guiName);

    public abstract boolean removeGUI(P guiP);

    public abstract boolean embeddedGUI2Front(P guiP);

    public abstract boolean embeddedGUI2Front(String guiName);

    protected abstract boolean isGUIEmbedded(String guiName);

    protected boolean isGUIRemoved(String guiName) {
        if (guiName == null) {
            return false;
        }
        return removedReferences.containsKey(guiName);
    }

    /**
     * The type argument is read from getGenericSuperclass, so a subclass of a subclass whose
     * direct parent is not parameterized fails the cast. For example, Foo extends
     * AbstractBPluginGUIContainer<MyGUI> with three embedded GUIs gets a MyGUI[3].
     */
    public P[] getAllEmbeddedPluginGUIs() {
        P[] returnValue = null;
        // array of the concrete type argument P of the subclass
        returnValue = (P[]) Array.newInstance((Class<?>) ((java.lang.reflect.ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0], guiPlugins.size());
        guiPlugins.toArray(returnValue);
        return returnValue;
    }

    protected P peekFrontGUI() {
        if (frontHistoryStack.empty()) {
            return null;
        }
        return frontHistoryStack.peek();
    }

    /**
     * In cycle mode the popped GUI is reinserted at the bottom, so pops rotate the history instead
     * of draining it. For example, [A,B,C] with C on top returns C and leaves [C,A,B]; the next
     * pop returns B. The event carries the popped GUI as the old value and the new top, or null,
     * as the new value.
     */
    protected P popFrontGUI() {
        if (frontHistoryStack.empty()) {
            return null;
        } else {
            P poped = frontHistoryStack.pop();
            if (isHistoryCycleMode()) {
                frontHistoryStack.add(0, poped);
            }
            firePropertyChange(AbstractBPluginGUIContainer.PROPERTY_INFRONT, poped, peekFrontGUI());
            return poped;
        }
    }

    /**
     * Null, or the GUI already on top, is rejected, so the same GUI never appears twice in a row.
     * The method returns true only when the oldest entry was dropped. For example, with a maximum
     * of 5 and five entries, pushing F gives six entries, index 0 is removed, and the result is
     * true.
     */
    protected boolean pushFrontGUI(P gui) {
        BPluginGUI oldInFront = peekFrontGUI();
        if ((gui == null) || gui.equals(oldInFront)) {
            return false;
        }
        boolean trimmed = false;
        frontHistoryStack.push(gui);
        if ((frontHistoryStack.size() > getMaxHistoryLength()) && (getMaxHistoryLength() > 0)) {
            frontHistoryStack.remove(0);
            trimmed = true;
        }
        firePropertyChange(AbstractBPluginGUIContainer.PROPERTY_INFRONT, oldInFront, gui);
        return trimmed;
    }

    protected int getCurrentFrontHistorySize() {
        return frontHistoryStack.size();
    }

    public int getMaxHistoryLength() {
        return maxHistoryLength;
    }

    /**
     * Negative lengths are clamped to 0, and an unchanged length returns false without firing. For
     * example, with four entries, setting 2 removes the two oldest and returns true.
     */
    public boolean setMaxHistoryLength(int thisLength) {
        int oldLength = getMaxHistoryLength();
        if (thisLength < 0) {
            thisLength = 0;
        }
        if (oldLength == thisLength) {
            return false;
        }
        maxHistoryLength = thisLength;
        boolean trimmed = thisLength < getCurrentFrontHistorySize();
        while ((thisLength < getCurrentFrontHistorySize()) && (!frontHistoryStack.empty())) {
            frontHistoryStack.remove(0);
        }
        firePropertyChange(PROPERTY_MAX_HISTORY_LENGTH, oldLength, maxHistoryLength);
        return trimmed;
    }

    public boolean isHistoryCycleMode() {
        return historyCycleMode;
    }

    public void setHistoryCycleMode(boolean historyCycleMode) {
        boolean oldHistoryCycleMode = isHistoryCycleMode();
        if (oldHistoryCycleMode == historyCycleMode) {
            return;
        }
        this.historyCycleMode = historyCycleMode;
        firePropertyChange(PROPERTY_HISTORY_CYCLE_MODE, oldHistoryCycleMode, this.historyCycleMode);
    }

    /**
     * Returns a one-element array whose listener runs doExit on any action.
     */
    protected ActionListener[] getGUIPluginActionListeners() {
        ActionListener localActionListener = null;
        localActionListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                doExit();
            }
        };
        return new ActionListener[]{localActionListener};
    }

    protected abstract boolean localProcessedEvent(Object source, BCommandEvent event);

    /**
     * Properties are saved first so they persist even when the stand-alone branch ends the JVM; a
     * registered container only hides its window.
     */
    protected void doExit() {
        saveGUIProperties();
        if (isStandAlone() == true) {
            System.exit(0);
        }
        hideThisGUI();
    }

    /**
     * Declares the window manager, by class name, as the plugin this one depends on.
     */
    public BStringList getDependancies() {
        BStringList tmpBStringList = new BStringList();
        tmpBStringList.addSecure("com.id.shared.gui.windowmanager.BWindowManager");
        return tmpBStringList;
    }

    public void setup(BStringList registeredRelativesXRefs) {
        // Switched off first so that the mini kernel forwards registrations and events from here
        // on.
        setStandAlone(false);
        menuItem.setText(getInvokerLabel());
        menuItem.setToolTipText(getInvokerToolTipText());
        menuItem.setIcon(getInvokerIcon());
        ActionListener menuListener = new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                // A click on an already showing container only selects its window; otherwise it
                // opens one.
                if (isShowing == true) {
                    selectThisGUI();
                } else {
                    showThisGUI();
                }
            }
        };
        menuItem.addActionListener(menuListener);
        // The mini kernel gets its real kernel before the subclass's fireBAddMenuItemCE and init
        // run, so forwarding through it has a target during those calls.
        miniKernel.init(getKernel());
        fireBAddMenuItemCE();
        init();
    }

    protected void doDialect() {
        // The menu item is filled only in setup, so it is refreshed only when the container is
        // registered; the embedded GUIs are always refreshed.
        if (isStandAlone() == false) {
            menuItem.setText(getInvokerLabel());
            menuItem.setToolTipText(getInvokerToolTipText());
            menuItem.setIcon(getInvokerIcon());
        }
        for (int i = 0; i < guiPlugins.size(); i++) {
            guiPlugins.get(i).doDialect();
        }
    }

    public void onBCommandEvent(final Object source,
            final BCommandEvent event) {
        // A shutdown saves the embedded GUIs' properties; every other event is ignored here.
        if (event instanceof BShutdownCE) {
            saveGUIProperties();
        }
    }

    public void showWindow() {
        if (isShowing == true) {
            selectThisGUI();
        } else {
            showThisGUI();
        }
    }

    protected void restoreGUIProperties() {
        for (int i = 0; i < guiPlugins.size(); i++) {
            guiPlugins.get(i).restoreGUIProperties();
        }
    }

    protected void saveGUIProperties() {
        for (int i = 0; i < guiPlugins.size(); i++) {
            guiPlugins.get(i).saveGUIProperties();
        }
    }

    public abstract String getInvokerLabel();

    public abstract String getInvokerToolTipText();

    public abstract Icon getInvokerIcon();

    protected abstract void fireBAddMenuItemCE();

    protected abstract BString getWindowTitle();

    /**
     * The add-window event carries the panel, the title and a listener that tracks activation and
     * closing.
     */
    protected void showThisGUI() {
        BAddWindowCE addNewWindowCE = new BAddWindowCE(this, getPanel(), getWindowTitle());
        addNewWindowCE.addWindowListener(new BCmdWindowListener());
        addNewWindowCE.setClosable(true);
        // A missing focus owner, a missing focus-cycle root or a null default component throws a
        // NullPointerException, which is caught so the window still opens and isShowing is still
        // set.
        try {
            Container currentFocusCycleRoot = com.id.shared.gui.windowmanager.BWindowManager.getFocusOwner().getFocusCycleRootAncestor();
            FocusTraversalPolicy focusTraversalPolicy = getPanel().getFocusTraversalPolicy();
            if (!(focusTraversalPolicy == null)) {
                focusTraversalPolicy.getDefaultComponent(currentFocusCycleRoot).requestFocus();
            }
        } catch (java.lang.NullPointerException nullPointerEx) {
            // no focus owner or no default component: focus stays as it is
        }
        isShowing = true;
        dispatchEvent(addNewWindowCE);
    }

    protected void selectThisGUI() {
        dispatchEvent(new BSelectWindowCE(this, getPanel()));
    }

    protected void hideThisGUI() {
        BCloseWindowCE closeWindowCE = new BCloseWindowCE(this, getPanel());
        // The flag is cleared before the close event is dispatched.
        isShowing = false;
        dispatchEvent(closeWindowCE);
    }

    public abstract JPanel getPanel();

    public abstract JPanel getContentPane();

    public boolean isStandAlone() {
        return isStandAlone;
    }

    protected void setStandAlone(boolean standAlone) {
        isStandAlone = standAlone;
    }

    protected int getWindowExportType() {
        return windowExportType;
    }

    /**
     * Only EXPORT_AS_INTERNALFRAME and EXPORT_AS_DIALOG are stored; any other value, such as 2, or
     * an unchanged value returns without firing.
     */
    protected void setWindowExportType(int windowExportType) {
        final int oldWindowExportType = getWindowExportType();
        boolean validWindowExportType = false;
        switch (windowExportType) {
            case AbstractBPluginGUIContainer.EXPORT_AS_INTERNALFRAME:
            case AbstractBPluginGUIContainer.EXPORT_AS_DIALOG:
                validWindowExportType = true;
                break;
            default:
                break;
        }
        if (!validWindowExportType || (oldWindowExportType == windowExportType)) {
            return;
        }
        this.windowExportType = windowExportType;
        firePropertyChange(PROPERTY_WINDOW_EXPORT_TYPE, oldWindowExportType, this.windowExportType);
    }

    protected boolean isEmbeddedGUIExportable() {
        return embeddedGUIExportable;
    }

    protected void setEmbeddedGUIExportable(boolean embeddedGUIExportable) {
        boolean oldEmbeddedGUIExportable = isEmbeddedGUIExportable();
        if (oldEmbeddedGUIExportable == embeddedGUIExportable) {
            return;
        }
        this.embeddedGUIExportable = embeddedGUIExportable;
        firePropertyChange(PROPERTY_EMBEDDED_GUI_EXPORTABLE, oldEmbeddedGUIExportable, this.embeddedGUIExportable);
    }

    public boolean isExportGUIWithScrollPane() {
        return exportGUIWithScrollPane;
    }

    public void setExportGUIWithScrollPane(boolean exportGUIWithScrollPane) {
        boolean oldExportGUIWithScrollPane = isExportGUIWithScrollPane();
        if (oldExportGUIWithScrollPane == exportGUIWithScrollPane) {
            return;
        }
        this.exportGUIWithScrollPane = exportGUIWithScrollPane;
        firePropertyChange(PROPERTY_EXPORT_GUI_WITH_SCOLLPANE, oldExportGUIWithScrollPane, exportGUIWithScrollPane);
    }

    protected void addError(String error) {
        getErrors().addSecure(error);
    }

    protected void addErrors(BStringList errors) {
        getErrors().addAllSecure(errors);
    }

    /**
     * Each stack frame becomes one entry indented by four spaces; a null array adds nothing.
     */
    protected void addErrors(StackTraceElement[] errors) {
        if (errors == null) {
            return;
        }
        for (int i = 0; i < errors.length; ++i) {
            getErrors().addSecure("    " + errors[i].toString());
        }
    }

    protected void clearErrors() {
        getErrors().clear();
    }

    public BStringList getErrors() {
        if (errors == null) {
            errors = new BStringList();
        }
        return errors;
    }

    /**
     * Leaves exactly one entry. With one error present it is overwritten in place; with zero or
     * several, for example three, the list is cleared and the new error added.
     */
    protected void setError(String error) {
        if (getErrors().getCount() == 1) {
            getErrors().set(0, error);
        } else {
            getErrors().clear();
            getErrors().addSecure(error);
        }
    }

    /**
     * Activation reselects the container's window, closing saves the embedded GUI properties, and
     * closed clears isShowing before passing on to windowDeactivated.
     */
    private class BCmdWindowListener extends BWindowAdapter {

        public void windowActivated(BWindowEvent windowEvent) {
            selectThisGUI();
        }

        public void windowClosing(BWindowEvent windowEvent) {
            saveGUIProperties();
        }

        public void windowClosed(BWindowEvent windowEvent) {
            isShowing = false;
            windowDeactivated(windowEvent);
        }
    }

    /**
     * Sits in front of the real kernel. In stand-alone mode registrations are dropped and events
     * reach only localProcessedEvent.
     */
    protected class InternalKernel extends BKernel {

        private BKernel realKernel = null;

        public InternalKernel(String label) {
            super(label);
        }

        public void init(BKernel realKernel) {
            this.realKernel = realKernel;
        }

        public void doRegister(BPlugin registerPlugin) {
            if (AbstractBPluginGUIContainer.this.isStandAlone() == true) {
                return;
            }
            getRealKernel().doRegister(registerPlugin);
        }

        public void doUnRegister(BPlugin UnRegisterPlugin) {
            if (AbstractBPluginGUIContainer.this.isStandAlone() == true) {
                return;
            }
            getRealKernel().doUnRegister(UnRegisterPlugin);
        }

        /**
         * The container first offers each event to localProcessedEvent; a true result consumes it,
         * and only unconsumed events go on to the real kernel.
         */
        public void doDispatchEvent(Object sourcePlugin,
                BCommandEvent BCommandEvent) {
            if (localProcessedEvent(sourcePlugin, BCommandEvent)) {
                return;
            }
            if (AbstractBPluginGUIContainer.this.isStandAlone() == false) {
                getRealKernel().doDispatchEvent(sourcePlugin, BCommandEvent);
            }
        }

        /**
         * BKernel.current() is preferred when it is non-null; otherwise the kernel stored by init
         * is returned, which is null before setup.
         */
        public BKernel getRealKernel() {
            if (BKernel.current() == null) {
                return realKernel;
            }
            return BKernel.current();
        }
    }
}
