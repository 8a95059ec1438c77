/*
 * Provides the shared base for editor plugins: it finds the edited object's class from the
 * subclass's generic argument, keeps the editable and edited flags (firing property changes on
 * each real change), and collects error messages and progress updates. showWindow either opens the
 * panel or brings it forward, depending on isShowing. A standalone panel gets its own JFrame and
 * exits the JVM when closed. Otherwise the panel is handed to the window manager through command
 * events, and a private window listener saves properties and clears isShowing when that window
 * closes.
 */
package com.id.shared.gui.editmanager;

import com.id.shared.BStringList;
import com.id.shared.DefaultParameter;
import com.id.shared.Parameter;
import com.id.shared.UserProperties;
import com.id.shared.app.progress.ProgressListener;
import com.id.shared.gui.dialect.BString;
import com.id.shared.gui.dialog.ResizeableJOptionPane;
import com.id.shared.gui.options.AutoApplyNotSupportedError;
import com.id.shared.gui.windowmanager.BWindowManager;
import com.id.shared.gui.windowmanager.bwt.BWindowAdapter;
import com.id.shared.gui.windowmanager.bwt.BWindowEvent;
import com.id.shared.gui.windowmanager.event.BAddWindowCE;
import com.id.shared.gui.windowmanager.event.BCloseWindowCE;
import com.id.shared.gui.windowmanager.event.BSelectWindowCE;
import com.id.shared.kernel.BCommandEvent;
import com.id.shared.kernel.BPlugin;
import com.id.shared.kernel.event.BBootCE;
import com.id.shared.kernel.event.BShutdownCE;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The type argument O is resolved once in the constructor and returned by getEditableObjectClass.
 */
public abstract class AbstractEditorPanel<O> extends BPlugin implements EditorPanel<O> {

    // properties
    private static final String EDITABLE = "Editable";
    private static final String EDITED = "Edited";

    private final Class<O> objectClass;

    /**
     * Volatile so that an abort() called on one thread is seen by a worker thread that polls
     * isAborted().
     */
    private volatile boolean aborted = false;
    private boolean initialized = false;

    private boolean editable = false;
    private boolean edited = false;

    private BStringList errors = null;

    private ProgressListener pl = null;

    private boolean isStandAlone = false;
    /**
     * True from the moment showThisGUI hands the panel out until it is closed; showWindow uses it
     * to choose between opening a new window and selecting the existing one.
     */
    private boolean isShowing = false;

    protected final UserProperties userProperties = UserProperties.current();

    protected AbstractEditorPanel() {
        Class<?> clazz = this.getClass();
        // Walks up until clazz is the direct subclass of AbstractEditorPanel, because only that
        // class's generic superclass carries O; e.g. for Leaf extends Mid and Mid extends
        // AbstractEditorPanel<Customer>, the loop stops at Mid.
        while (!clazz.getSuperclass().equals(AbstractEditorPanel.class)) {
            clazz = clazz.getSuperclass();
        }

        Type t = clazz.getGenericSuperclass();
        if (t instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) t;
            objectClass = (Class<O>) pt.getActualTypeArguments()[0];
        } else {
            // A subclass that extends the raw type has no type arguments, so the editable class
            // falls back to Object.
            objectClass = (Class<O>) Object.class;
        }
    }

    @Override
    public Class<O> getEditableObjectClass() {
        return objectClass;
    }

    protected boolean isEditable() {
        return editable;
    }

    @Override
    public boolean setEditable(boolean isEditable) {
        boolean old = isEditable();
        // Returns false and fires no event when the value is unchanged; callers can use the result
        // to learn whether anything changed.
        if (old == isEditable) {
            return false;
        }
        editable = isEditable;
        firePropertyChange(EDITABLE, old, editable);
        return true;
    }

    @Override
    public boolean isEdited() {
        return edited;
    }

    protected boolean setEdited(boolean isEdited) {
        boolean old = isEdited();
        if (old == isEdited) {
            return false;
        }
        edited = isEdited;
        firePropertyChange(EDITED, old, edited);
        // Only the false-to-true change posts an "edited" progress message; clearing the flag
        // posts nothing.
        if(isEdited)
            updateProgressListener("edited");
        return true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    protected void setInitialized(boolean b) {
        initialized = b;
    }
    
    protected void showError(String errormessage) {
        ResizeableJOptionPane.showErrorDialog(getPanel(), errormessage);
    }
    
    protected void showErrorList(String errormessage, BStringList messages) {
        ResizeableJOptionPane.showDetailedErrorDialog(getPanel(), errormessage, messages);
    }

    @Override
    public BStringList getDependancies() {
        BStringList dependancies = new BStringList();
        dependancies.addSecure("com.id.shared.gui.windowmanager.BWindowManager");
        return dependancies;
    }

    @Override
    public void setup(BStringList flags) {
        // When loaded as a plugin the panel is never standalone, so showThisGUI goes through the
        // window manager rather than opening its own frame.
        setStandAlone(false);
        init();
    }

    @Override
    public void doDialect() {
    }

    @Override
    public void onBCommandEvent(Object source, BCommandEvent event) {
        if (event instanceof BBootCE) {
        }
        // On kernel shutdown the current option values are written to the user properties.
        if (event instanceof BShutdownCE) {
            saveGUIProperties();
        }
    }

    @Override
    public void showWindow() {
        if (isShowing) {
            selectThisGUI();
        } else {
            showThisGUI();
        }
    }

    @Override
    public void restoreGUIProperties() {
        setOptionValues(userProperties);
    }

    @Override
    public void saveGUIProperties() {
        Parameter p = getOptionValues();
        // Nothing is merged when the options are null or empty, but the user properties are saved
        // in every case.
        if(p != null && !p.isEmpty())
            userProperties.putAll(p);
        userProperties.save();
    }

    @Override
    public ActionListener[] setActionListener4Exit(ActionListener[] actListeners) {
        return null;
    }

    private void showThisGUI() {
        BCmdWindowListener cmdWindowListener = new BCmdWindowListener();
        if (isStandAlone()) {
            JFrame frame = new JFrame(getInvokerLabel());
            frame.addWindowListener(cmdWindowListener);
            frame.getContentPane().add(getPanel());
            // init() runs after the panel is placed in the frame, and the frame then takes the
            // panel's resulting size.
            init();
            frame.setSize(getPanel().getSize());
            isShowing = true;
            frame.setVisible(true);
        } else {
            // The label's toString asks getInvokerLabel each time, so the window title shows the
            // current label instead of a copy fixed when the window was added.
            BString bStringLabel = new BString(null) {
                @Override
                public String toString() {
                    return AbstractEditorPanel.this.getInvokerLabel();
                }
            };
            BAddWindowCE addWindowCmd = new BAddWindowCE(this, getPanel(), bStringLabel);
            addWindowCmd.addWindowListener(cmdWindowListener);
            addWindowCmd.setClosable(true);
            try {
                // Any null along this chain (no focus owner, or no default component for that
                // focus cycle root) throws a NullPointerException, which is caught below so that
                // focus is simply left alone.
                Component component = BWindowManager.getFocusOwner();
                Container c = component.getFocusCycleRootAncestor();
                FocusTraversalPolicy focusTraversalPolicy = getPanel().getFocusTraversalPolicy();
                if (focusTraversalPolicy != null) {
                    focusTraversalPolicy.getDefaultComponent(c).requestFocus();
                }
            } catch (NullPointerException npe) {
                // no focus owner or no default component
            }
            // Set before dispatching, so a showWindow call made during the dispatch selects the
            // window rather than adding it again.
            isShowing = true;
            dispatchEvent(addWindowCmd);
        }
    }

    private void selectThisGUI() {
        if (isStandAlone()) {
            // If the in-window focus request is refused, a plain requestFocus is tried instead.
            if (!getPanel().requestFocusInWindow()) {
                getPanel().requestFocus();
            }
        } else {
            dispatchEvent(new BSelectWindowCE(this, getPanel()));
        }
    }

    private void hideThisGUI() {
        // With a kernel the window manager closes the window; without one, a WINDOW_CLOSING event
        // is sent straight to the top-level Swing window.
        if (getKernel() != null) {
            BCloseWindowCE closeWindowCmd = new BCloseWindowCE(this, getPanel());
            isShowing = false;
            dispatchEvent(closeWindowCmd);
        } else {
            Container top = getContentPane().getTopLevelAncestor();
            if (top instanceof Window) {
                Window window = (Window) top;
                isShowing = false;
                window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
            }
        }
    }

    @Override
    public JPanel[] getOptionPanes(Parameter parameter) throws AutoApplyNotSupportedError {
        // Throws only when auto-apply is asked for (null parameter) but not supported; this class
        // reports support, so only an override of isAutoApplySupported returning false makes it
        // throw.
        if (parameter == null && !isAutoApplySupported()) {
            throw new AutoApplyNotSupportedError(this);
        }
        return null;
    }

    @Override
    public boolean isAutoApplySupported() {
        return true;
    }

    @Override
    public String[] getOptionInvokerLabels() {
        return new String[]{getInvokerLabel()};
    }

    @Override
    public String[] getOptionInvokerToolTipTexts() {
        return new String[]{getInvokerToolTipText()};
    }

    @Override
    public Icon[] getOptionInvokerIcons() {
        return new Icon[]{getInvokerIcon()};
    }

    @Override
    public Parameter getOptionValues() {
        return new DefaultParameter();
    }

    @Override
    public void setOptionValues(Parameter parameter) {
    }

    @Override
    public Parameter getOptionDefaults() {
        return new DefaultParameter();
    }

    @Override
    public Parameter getUnchangeableOptions() {
        return new DefaultParameter();
    }

    @Override
    public void setProgressListener(ProgressListener pl) {
        this.pl = pl;
    }

    protected ProgressListener getProgressListener() {
        return pl;
    }

    /**
     * Progress calls in this class do nothing when no listener has been set.
     */
    public void setProgressListenersMin(int min) {
        if(pl == null) return;
        pl.setProgressMin(min);
    }

    public void setProgressListenersMax(int max) {
        if(pl == null) return;
        pl.setProgressMax(max);
    }

    @Override
    public void start() throws Exception {
    }

    @Override
    public void abort() {
        setAborted(true);
        // Sets the flag before posting the message, so a listener reacting to "aborting" already
        // sees isAborted() as true.
        updateProgressListener("aborting");
    }

    @Override
    public boolean isAborted() {
        return aborted;
    }

    protected void setAborted(boolean b) {
        aborted = b;
    }

    public boolean isStandAlone() {
        return isStandAlone;
    }

    protected void setStandAlone(boolean b) {
        isStandAlone = b;
    }

    protected void updateProgressListener(int progress) {
        if(pl == null) return;
        pl.setProgress(progress);
    }

    protected void updateProgressListener(String s) {
        if(pl == null) return;
        pl.setMessage(s);
    }

    protected void updateProgressListener(StackTraceElement[] elements) {
        if(elements == null) return;
        // Each stack frame becomes its own message, indented by four spaces.
        for (StackTraceElement element : elements) {
            updateProgressListener("    " + element.toString());
        }
    }

    protected void updateProgressListener(BStringList messages) {
        if(messages == null) return;
        for (int i = 0; i < messages.getCount(); i++) {
            updateProgressListener(messages.get(i));
        }
    }

    protected void addError(String error) {
        getErrors().addSecure(error);
    }
    
    protected void addErrors(BStringList messages) {
        getErrors().addAllSecure(messages);
    }

    protected void addErrors(StackTraceElement[] elements) {
        if(elements == null) return;
        getErrors().add(elements, 4);
    }

    protected void clearErrors() {
        getErrors().clear();
    }

    public BStringList getErrors() {
        // The error list is created lazily on first use, so getErrors never returns null.
        if(errors == null)
            errors = new BStringList();
        return errors;
    }

    protected void setError(String s) {
        // With exactly one entry the message is replaced in place; otherwise the list is cleared
        // first, so s ends up as the latest and only message added.
        if (getErrors().getCount() == 1)
            getErrors().set(0, s);
        else {
            getErrors().clear();
            getErrors().addSecure(s);
        }
    }

    /**
     * Registered on whichever window showThisGUI creates, and forwards its events back to the
     * panel.
     */
    private class BCmdWindowListener extends BWindowAdapter {

        @Override
        public void windowActivated(BWindowEvent bWindowEvent) {
            // Activating the window routes through selectThisGUI, which gives the panel focus
            // (standalone) or sends a select command.
            AbstractEditorPanel.this.selectThisGUI();
        }

        @Override
        public void windowClosing(BWindowEvent bWindowEvent) {
            windowClosing();
        }

        @Override
        public void windowClosing(WindowEvent windowEvent) {
            windowClosing();
        }

        @Override
        public void windowClosed(BWindowEvent bWindowEvent) {
            windowClosed();
            // After the closed handling, deactivation is also sent, so the adapter runs both
            // callbacks for a single close.
            windowDeactivated(bWindowEvent);
        }

        private void windowClosing() {
            // Properties are saved before a standalone panel ends the process, since System.exit
            // does not return.
            AbstractEditorPanel.this.saveGUIProperties();
            if (AbstractEditorPanel.this.isStandAlone()) {
                System.exit(0);
            }
        }

        private void windowClosed() {
            isShowing = false;
            if (AbstractEditorPanel.this.isStandAlone()) {
                System.exit(0);
            }
            // Only reached when not standalone; it asks the window manager to remove the panel,
            // or, without a kernel, closes its top-level window.
            AbstractEditorPanel.this.hideThisGUI();
        }
    }
}
