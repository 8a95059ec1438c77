/*
 * Provides a base for tabbed Swing editors that manage one edited record across several editor
 * panels, with a command toolbar, keyboard shortcuts, a progress bar and a save-log pane.
 * Construction picks the enabled commands, and init then runs preCustomInit, the subclass's
 * customInit and postCustomInit strictly in that order, because later steps use the worker,
 * actions and logger built earlier. Each toolbar action hands its handler to the shared
 * EditWorker, except OPTIONS and EXIT, which run directly. Panels registered through addGUI share
 * the editor's progress listeners, "Edited" observer and save logger. The editor's edited,
 * editable and read-only flags are combined with the panels' own state and pushed down to them.
 */
package com.id.shared.gui.editmanager;

import com.id.shared.BStringList;
import com.id.shared.CodeTextRecord;
import com.id.shared.FileProperties;
import com.id.shared.Parameter;
import com.id.shared.Utils;
import com.id.shared.app.progress.ProgressListener;
import com.id.shared.app.progress.ProgressListenerSet;
import com.id.shared.app.util.TextUtils;
import com.id.shared.gui.dialog.ResizeableJOptionPane;
import com.id.shared.gui.options.OptionManager;
import com.id.shared.gui.utils.IconFactory;
import com.id.shared.gui.windowmanager.AbstractBPluginGUITabbedContainer;
import com.id.shared.log.gui.SwingLogPropertyChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public abstract class AbstractEditor<P extends EditorPanel<?>> extends AbstractBPluginGUITabbedContainer<P> {

    /**
     * Computed per instance from the runtime subclass's simple name, passed through TextUtils.trim
     * with the digit characters, so each concrete editor reads its own FileProperties keys built
     * on this prefix.
     */
    protected final String FILE_PROPERTY_KEY_PREFIX = TextUtils.trim(this.getClass().getSimpleName(), null, "0123456789");
    protected final String FILE_PROPERTY_KEY_LOG_PATH_PROSA = FILE_PROPERTY_KEY_PREFIX + ".logPathProsa";
    protected final String FILE_PROPERTY_KEY_MODE_READONLY = FILE_PROPERTY_KEY_PREFIX + ".ReadOnly";
    
    private EditorPanelProgressObserver defaultEditedPropertyListener = null;
    protected final ProgressListenerSet<ProgressListener> editorPanelProgressListeners;
    
    protected EditWorker editWorker = null;
    protected final OptionManager optionManager;
    
    protected SwingLogPropertyChangeListener saveLogger = null;
    protected final Collection<P> editorPanels = Collections.synchronizedCollection(new LinkedHashSet<P>());
        /**
         * EnumMap iterates in enum declaration order, which is also the default toolbar order; the
         * constructor stores null placeholders, and preCustomInit replaces each with a real
         * Action. Keys absent from the map make getAction return null.
         */
        private final Map<ACTION, Action> usedActionMap = new EnumMap<ACTION, Action>(ACTION.class);
    /**
     * Null while no record is loaded; replaced only through setEditedObject so that
     * PROPERTY_EDITED_OBJECT events are fired.
     */
    private CodeTextRecord editedObject = null;
    private boolean editable = false;
    private boolean edited = false;
    private boolean readOnly = false;
    private String editableObjectName = null;
    
    public static final String
            PROPERTY_EDITED_OBJECT = "editedObject";

    /**
     * Each command carries a small and a large icon resource path and a default accelerator;
     * COPY2NEW has no accelerator, so its Action gets a null ACCELERATOR_KEY.
     */
    protected static enum ACTION {

        NEW(
                "/com/id/shared/images/toolbarButtonGraphics/general/New16.gif",
                "/com/id/shared/images/toolbarButtonGraphics/general/New24.gif",
                KeyStroke.getKeyStroke("ctrl N")
        ),
        COPY2NEW(
                "/com/id/shared/images/toolbarButtonGraphics/general/AddCopy16.gif",
                "/com/id/shared/images/toolbarButtonGraphics/general/NewCopy24.gif",
                null
        ),
        EDIT(
                "/com/id/shared/images/toolbarButtonGraphics/general/Edit16.gif",
                "/com/id/shared/images/toolbarButtonGraphics/general/Edit24.gif",
                KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0)
        ),
        OPEN(
                "/com/id/shared/images/toolbarButtonGraphics/general/Open16.gif",
                "/com/id/shared/images/toolbarButtonGraphics/general/Open24.gif",
                KeyStroke.getKeyStroke("ctrl O")
        ),
        DETAIL(
                "/com/id/diacos/images/IDIco16.gif",
                "/com/id/diacos/images/id_detail24.gif",
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.ALT_DOWN_MASK)
        ),
        DELETE(
                "/com/id/shared/images/toolbarButtonGraphics/general/Remove16.gif",
                "/com/id/shared/images/toolbarButtonGraphics/general/Remove24.gif",
                KeyStroke.getKeyStroke("ctrl D")
        ),
        SWITCH_VALIDITY(
                "/com/id/shared/images/toolbarButtonGraphics/general/CancelRed16.gif",
                "/com/id/shared/images/toolbarButtonGraphics/general/CancelRed24.gif",
                KeyStroke.getKeyStroke("ctrl U")
        ),
        ABORT(
                "/com/id/shared/images/toolbarButtonGraphics/general/Undo16.gif",
                "/com/id/shared/images/toolbarButtonGraphics/general/Undo24.gif",
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)
        ),
        SAVE(
                "/com/id/shared/images/toolbarButtonGraphics/general/Save16.gif",
                "/com/id/shared/images/toolbarButtonGraphics/general/Save24.gif",
                KeyStroke.getKeyStroke("ctrl S")
        ),
        RELOAD(
                "/com/id/shared/images/toolbarButtonGraphics/general/Refresh16.gif",
                "/com/id/shared/images/toolbarButtonGraphics/general/Refresh24.gif",
                KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0)
        ),
        OPTIONS(
                "/com/id/shared/images/toolbarButtonGraphics/general/Options16.gif",
                "/com/id/shared/images/toolbarButtonGraphics/general/Options24.gif",
                KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.ALT_DOWN_MASK)
        ),
        EXIT(
                "/com/id/shared/images/toolbarButtonGraphics/general/Stop16.gif",
                "/com/id/shared/images/toolbarButtonGraphics/general/Stop24.gif",
                KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.ALT_DOWN_MASK)
        );
        protected final String defaultIconPathSmall, defaultIconPathLarge;
        protected final KeyStroke defaultAcceleratorKey;

        /**
         * Delegates with all nulls, giving a constant declared without arguments no icons and no
         * shortcut.
         */
        private ACTION() {
            this(null, null, null);
        }

        private ACTION(String smallIconPath, String largeIconPath, KeyStroke defaultAcceleratorKey) {
            // Empty paths are normalized to null so IconFactory sees one "no icon" value.
            defaultIconPathSmall = TextUtils.isEmpty(smallIconPath) ? null : smallIconPath;
            defaultIconPathLarge = TextUtils.isEmpty(largeIconPath) ? null : largeIconPath;
            this.defaultAcceleratorKey = defaultAcceleratorKey;
        }
    }

    /**
     * Enables every command.
     */
    public AbstractEditor() {
        this(ACTION.values());
    }
    
    /**
     * A null or empty array falls back to all commands; null elements are skipped and duplicates
     * collapse into one map key.
     */
    public AbstractEditor(ACTION... actions) {

        super();
        editorPanelProgressListeners = new ProgressListenerSet<ProgressListener>();
        optionManager = new OptionManager();
        
        if (Utils.isEmpty((Object[]) actions)) {
            actions = ACTION.values();
        }

        for (ACTION action : actions) {
            if (action != null) {
                usedActionMap.put(action, null);
            }
        }
    }

    /**
     * Runs preCustomInit(), customInit() and postCustomInit() in this order.
     */
    @Override
    public final void init() {

        // Return values of the three steps are ignored, so a false result does not stop the later
        // steps.
        preCustomInit();
        customInit();
        postCustomInit();
    }

    /**
     * Builds the shared infrastructure that customInit and addGUI rely on: the EditWorker, the
     * actions, the progress observer and the save logger.
     */
    protected boolean preCustomInit() {

        getPanel().setSize(new Dimension(750, 760));

        restoreGUIProperties();

        // addGUI calls editWorker.addCascadedProgressor, so panels can only be added after this
        // line has run.
        editWorker = new EditWorker(getPanel());
        editorPanelProgressListeners.add(editWorker.getProgressListener());
        // Keeps editorPanelProgressListeners in step with the worker: when it swaps its
        // ProgressListener, the old one is removed and the new one added, but only when the two
        // differ by equals.
        editWorker.addPropertyChangeListener("ProgressListener", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ((evt != null) && "ProgressListener".equals(evt.getPropertyName())) {
                    ProgressListener oldListener = (ProgressListener) evt.getOldValue();
                    ProgressListener newListener = (ProgressListener) evt.getNewValue();
                    if (!((oldListener == null) ? (newListener == null) : oldListener.equals(newListener))) {
                        editorPanelProgressListeners.remove((oldListener));
                        editorPanelProgressListeners.add((newListener));
                    }
                }
            }
        });
        // Replaces each null placeholder in place through the entry, so only the commands chosen
        // in the constructor get an Action.
        for (Map.Entry<ACTION, Action> mapEntry : usedActionMap.entrySet()) {
            mapEntry.setValue(createAction(mapEntry.getKey()));
        }
        JProgressBar progressBar = new JProgressBar();
            getContentPane().add(progressBar, BorderLayout.SOUTH);
        // The observer reacts to "Edited" events from the editor and its panels; it receives the
        // SAVE action looked up from the map built just above.
        defaultEditedPropertyListener = new EditorPanelProgressObserver(progressBar, getAction(ACTION.SAVE));
        FileProperties fp = FileProperties.current();
        // With no current FileProperties the path stays null and no prosa log file is set up.
        String logPath = ((fp == null) ? null : ((Parameter) (Object) fp).getProperty(FILE_PROPERTY_KEY_LOG_PATH_PROSA));
        Class enclosingClass = getClass();
        // The logger name is the package name, plus ".SimpleName" unless running standalone; for a
        // non-standalone class a.b.MyEditor it becomes "a.b.MyEditor", standalone just "a.b".
        saveLogger = new SwingLogPropertyChangeListener(
                new JTextArea(), 
                logPath, 
                enclosingClass.getPackage().getName() + (isStandAlone() ? "" : "." + enclosingClass.getSimpleName())
        );
        // Must match the property name addGUI uses when registering the logger on each panel.
        saveLogger.setPropertyName("LastSaveLog");
            // An error is reported only when a path was configured yet file output could not be
            // enabled; no path means no error.
            if ((logPath != null) && !saveLogger.isProsaLogFileOutputEnabled()) {
                addError(String.format("Couldn't initialize specified prosa logfile '%s' for write access!", saveLogger.getLogFileNameProsa(null)));
            }
        return true;
    }

    protected abstract boolean customInit();

    /**
     * Finishes the layout after customInit has added the tabbed pane, binds the save shortcut,
     * wires the log pane and sets the initial read-only and editable state.
     */
    protected boolean postCustomInit() {

        // Binding under WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets the SAVE accelerator fire from
        // whichever descendant has focus; the input map and the action map are linked by the
        // ACTION.SAVE key.
        getContentPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                (KeyStroke) getAction(ACTION.SAVE).getValue(Action.ACCELERATOR_KEY),
                ACTION.SAVE
        );
        getContentPane().getActionMap().put(
                ACTION.SAVE,
                getAction(ACTION.SAVE)
        );
        
        // Editor-level "Edited" changes go to the same observer that addGUI attaches to every
        // panel.
        addPropertyChangeListener("Edited", getDefaultEditedPropertyListener());
        
            // add scrollable log-pane below the tabbed pane
            JSplitPane southSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
                // A resize weight of 1.0 gives all extra height to the tabbed pane on top, keeping
                // the log pane at its preferred size.
                southSplitPane.setResizeWeight(1.0d);
                southSplitPane.setOneTouchExpandable(true);
                int componentSize = getContentPane().getComponentCount();
                boolean tabbedPaneFound = false;
                // Moves the first JTabbedPane in the content pane into the split pane; adding it
                // there takes it out of the content pane and shifts the indices, so the loop must
                // stop right after the first match. With no tabbed pane the split pane is never
                // added.
                for (int componentIdx = 0; (componentIdx < componentSize) && !tabbedPaneFound; componentIdx++) {
                    Component component = getContentPane().getComponent(componentIdx);
                    if (component instanceof JTabbedPane) {
                        southSplitPane.setTopComponent(component);
                        getContentPane().add(southSplitPane, BorderLayout.CENTER);
                        tabbedPaneFound = true;
                    }
                }
            JTextArea logArea = saveLogger.getDisplayArea();
                logArea.setEditable(false);
                logArea.setRows(3);
                // Uses the look-and-feel label background so the read-only log reads like a label,
                // not an input field.
                logArea.setBackground(UIManager.getDefaults().getColor("Label.background"));
                // getEditableObjectName returns "Objekt" here if no panel has been added yet.
                logArea.setToolTipText(""
                        + "<HTML>\n"
                        + "Bearbeitungs-Protokoll<BR>\n"
                        + "Hier werden die letzten gespeicherten Änderungen<BR>\n"
                        + "am " + getEditableObjectName() + " aufgelistet.\n"
                        + "</HTML>"
                );
            JScrollPane logScrollPane = new JScrollPane(logArea);
                southSplitPane.setBottomComponent(logScrollPane);
                logScrollPane.setVisible(false); // shown as soon as the log document changes
            Document doc = logArea.getDocument();
                // One-shot listener: the first change of the log document reveals the pane, resets
                // the divider to preferred sizes and then unregisters itself, so later log lines
                // do not reset the divider again.
                doc.addDocumentListener(new DocumentListener() {
                    public void insertUpdate(DocumentEvent e) { showLocalLogPane(e); }
                    public void removeUpdate(DocumentEvent e) { showLocalLogPane(e); }
                    public void changedUpdate(DocumentEvent e) { showLocalLogPane(e); }
                    private void showLocalLogPane(DocumentEvent e) {
                        logScrollPane.setVisible(true);
                        southSplitPane.resetToPreferredSizes();
                        doc.removeDocumentListener(this);
                    }
                });
        
        FileProperties fileProps = FileProperties.current();
        // Read-only applies when the prefix.ReadOnly property is true or when
        // isReadOnlyModeRecommended says so; without FileProperties only the recommendation
        // counts.
        setReadOnlyMode(((fileProps == null) ? false : ((Parameter) (Object) fileProps).getBoolProperty(FILE_PROPERTY_KEY_MODE_READONLY, false)) || isReadOnlyModeRecommended());
        // toggle once so that an "Editable" change is fired and the panels start non-editable
        setEditable(true, true);
        setEditable(false, false);
        doDialect();

        return true;
    }
    
    /**
     * Builds a toolbar from the given commands, with null entries turned into vertical separators;
     * e.g. (SAVE, null, EXIT) yields two buttons split by a separator.
     */
    protected JToolBar createCommandToolbar(boolean iconsOnly, ACTION... actions) {

        JToolBar toolBar = new JToolBar("Kommando-Toolbar", JToolBar.HORIZONTAL);

        // An empty array, or one that Utils.isSingleValued matches against null, falls back to
        // every enabled command in enum order.
        if (Utils.isEmpty((Object[]) actions) || Utils.isSingleValued(actions, null)) {
            actions = usedActionMap.keySet().toArray(new ACTION[usedActionMap.size()]);
        }

        for (ACTION action : actions) {
            if (action == null) {
                toolBar.add(new JSeparator(JSeparator.VERTICAL));
            } else {
                Action accessedAction = null;
                // Commands not chosen in the constructor have no Action and are skipped without a
                // placeholder.
                if ((accessedAction = getAction(action)) != null) {
                    JButton button = new JButton(accessedAction);
                    button.setHorizontalTextPosition(JButton.CENTER);
                    button.setVerticalTextPosition(JButton.BOTTOM);
                    // Text is put below the icon first; iconsOnly then drops the text so only the
                    // icon is shown.
                    if (iconsOnly) {
                        button.setText(null);
                    }
                    toolBar.add(button);
                }
            }
        }
        return toolBar;
    }

    protected Action getAction(ACTION key) {
        return usedActionMap.get(key);
    }

    /**
     * Builds the Swing Action for one command, labelled with the enum constant name, e.g. "SAVE".
     */
    private Action createAction(ACTION key) {

        if (key == null) {
            return null;
        }
        Action result;

        String label = key.toString();
        Icon smallIcon = IconFactory.getInstance(key.defaultIconPathSmall);

        switch (key) {
            case NEW:
                result = new AbstractAction(label, smallIcon) {
                    public void actionPerformed(ActionEvent e) {
                        // Handlers run through editWorker.start rather than inline in
                        // actionPerformed, so the worker and its progress listeners handle the
                        // call.
                        editWorker.start(new Runnable() {
                            public void run() {
                                newInvoked();
                            }
                        });
                    }
                };
                break;

            case COPY2NEW:
                result = new AbstractAction(label, smallIcon) {
                    public void actionPerformed(ActionEvent e) {
                        editWorker.start(new Runnable() {
                            public void run() {
                                copy2NewInvoked();
                            }
                        });
                    }
                };
                break;

            case EDIT:
                result = new AbstractAction(label, smallIcon) {
                    public void actionPerformed(ActionEvent e) {
                        editWorker.start(new Runnable() {
                            public void run() {
                                editInvoked();
                            }
                        });
                    }
                };
                break;

            case OPEN:
                result = new AbstractAction(label, smallIcon) {
                    public void actionPerformed(ActionEvent e) {
                        editWorker.start(new Runnable() {
                            public void run() {
                                openInvoked();
                            }
                        });
                    }
                };
                break;

            case DETAIL:
                result = new AbstractAction(label, smallIcon) {
                    public void actionPerformed(ActionEvent e) {
                        editWorker.start(new Runnable() {
                            public void run() {
                                detailsInvoked();
                            }
                        });
                    }
                };
                break;

            case DELETE:
                result = new AbstractAction(label, smallIcon) {
                    public void actionPerformed(ActionEvent e) {
                        editWorker.start(new Runnable() {
                            public void run() {
                                deleteInvoked();
                            }
                        });
                    }
                };
                break;

            case SWITCH_VALIDITY:
                result = new AbstractAction(label, smallIcon) {
                    public void actionPerformed(ActionEvent e) {
                        editWorker.start(new Runnable() {
                            public void run() {
                                switchValidityInvoked();
                            }
                        });
                    }
                };
                break;

            case ABORT:
                result = new AbstractAction(label, smallIcon) {
                    public void actionPerformed(ActionEvent e) {
                        editWorker.start(new Runnable() {
                            public void run() {
                                abortInvoked();
                            }
                        });
                    }
                };
                break;

            case SAVE:
                result = new AbstractAction(label, smallIcon) {
                    public void actionPerformed(ActionEvent e) {
                        editWorker.start(new Runnable() {
                            public void run() {
                                saveInvoked();
                            }
                        });
                    }
                };
                break;

            case RELOAD:
                result = new AbstractAction(label, smallIcon) {
                    public void actionPerformed(ActionEvent e) {
                        editWorker.start(new Runnable() {
                            public void run() {
                                reloadInvoked();
                            }
                        });
                    }
                };
                break;

            case OPTIONS:
                result = new AbstractAction(label, smallIcon) {
                    public void actionPerformed(ActionEvent e) {
                        // Options and exit run directly in actionPerformed, not through the
                        // worker.
                        optionsInvoked();
                    }
                };
                // Enabled only while the option manager has tabs; the listener below re-checks on
                // every tab added or removed.
                result.setEnabled(optionManager.hasTabs()); 
                optionManager.addTabListener(new ContainerListener() {
                    @Override
                    public void componentAdded(ContainerEvent e) { updateActionState(e);}
                    @Override
                    public void componentRemoved(ContainerEvent e) { updateActionState(e);}
                    private void updateActionState(ContainerEvent e) {
                        boolean hasTabs = optionManager.hasTabs();
                        // The XOR is true only when the enabled state differs from hasTabs, so
                        // setEnabled is called only on a real change.
                        if (result.isEnabled() ^ hasTabs) {
                            result.setEnabled(hasTabs);
                        }
                    }
                });
                break;

            case EXIT:
                result = new AbstractAction(label, smallIcon) {
                    public void actionPerformed(ActionEvent e) {
                        exitInvoked();
                    }
                };
                break;
            default:
                result = null;
        }

        if (result != null) {
            // Applied after the switch so every created action gets its large icon and shortcut in
            // one place.
            result.putValue(Action.LARGE_ICON_KEY, IconFactory.getInstance(key.defaultIconPathLarge));
            result.putValue(Action.ACCELERATOR_KEY, key.defaultAcceleratorKey);
        }

        return result;
    }

    protected void newInvoked() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected void copy2NewInvoked() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected abstract void editInvoked();

    protected void detailsInvoked() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected void switchValidityInvoked() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected abstract boolean openInvoked();

    /**
     * Refuses when unsaved edits exist (assertNotEdited shows the error), otherwise drops the
     * edited object, firing PROPERTY_EDITED_OBJECT, and clears all panels.
     */
    protected void deleteInvoked() {

        if (!assertNotEdited()) {
            return;
        }

        setEditedObject((CodeTextRecord) null);
        clearAll();
    }

    protected void abortInvoked() {

        // Discarding changes is done by reloading the current data.
        reloadInvoked();
    }

    protected abstract boolean saveInvoked();

    protected abstract boolean reloadInvoked();

    protected void optionsInvoked() {
        optionManager.showDialog(getContentPane());
    }
    
    protected void exitInvoked() {
        doExit();
    }

    /**
     * Resets the editor and its panels: non-editable, not edited, observer state cleared, then
     * each panel cleared. Panel failures are gathered into the returned list, which is empty when
     * all panels clear without failures.
     */
    protected BStringList clearAll() {
        setEditable(false, false);
        setEdited(false);
        // Only a record with a negative id is dropped here; one with id 0 or above stays as the
        // edited object.
        if ((getEditedObject() != null) && (getEditedObject().id < 0)) {
            setEditedObject((CodeTextRecord) null);
        }
        defaultEditedPropertyListener.clearEditedState();

        BStringList failureList = new BStringList();
        for (P editorPanel : editorPanels) {
                failureList.addAllSecure(editorPanel.clear());
        }
        return failureList;
    }

    public CodeTextRecord getEditedObject() {
        return editedObject;
    }

    // returns true, if set
    // returns false, if current==setting
    protected boolean setEditedObject(CodeTextRecord newValue) {

        // Equality is by equals, so an equal but distinct record counts as unchanged and fires no
        // event.
        CodeTextRecord oldValue = getEditedObject();

        if ((oldValue == null) ? (newValue == null) : oldValue.equals(newValue)) {
            return false;
        }

        editedObject = newValue;
        firePropertyChange(PROPERTY_EDITED_OBJECT, oldValue, editedObject);
        return true;
    }
    // caches the class name of the first panel's edited object
    protected String getEditableObjectName() {
        // The "Objekt" fallback is not cached, so a call made after the first panel is added still
        // computes and stores the real name, e.g. "Article" for an Article class.
        if (editableObjectName == null){
            if (editorPanels.isEmpty()) {
                return "Objekt";
            }
            editableObjectName = editorPanels.iterator().next().getEditableObjectClass().getSimpleName();
        }
        return editableObjectName;
    }

    private PropertyChangeListener getDefaultEditedPropertyListener() {
        return defaultEditedPropertyListener;
    }

    // returns true, if not edited
    // returns false, if edited, and showError()
    // to determine, if something changed
    protected boolean assertNotEdited() {
        if (isEdited()) {
            showError(new String[]{
                "Das aktuelle Objekt wurde bereits bearbeitet!",
                "Die Änderungen bitte erst speichern oder explizit verwerfen."
            });
            return false;
        } else {
            return true;
        }
    }

    /**
     * The editor is edited if its own flag is set or if any panel reports edits, so
     * setEdited(false) alone does not clear panel-level edits; clearAll also clears the panels.
     */
    public boolean isEdited() {

        if (edited) {
            return true;
        }

        for (P editorPanel : editorPanels) {
            if (editorPanel.isEdited()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fires "Edited" only on a real change, which reaches the observer registered in
     * postCustomInit.
     */
    protected void setEdited(boolean edited) {
        
        boolean oldEdited = this.edited;
        if (oldEdited == edited) {
            return;
        }
        this.edited = edited;
        firePropertyChange("Edited", oldEdited, this.edited);
    }

    protected boolean isEditable() {
        return editable;
    }

    /**
     * Only enabling is blocked in read-only mode (unless skipReadOnlyCheck); disabling always goes
     * through. An unchanged value returns before the event and before the panels are touched.
     */
    protected void setEditable(boolean editable, boolean skipReadOnlyCheck) {
        
        if (editable && !skipReadOnlyCheck) {
            if (!assertNotReadOnly()) {
                return;
            }
        }

        boolean oldEditable = isEditable();
        if (oldEditable == editable) {
            return;
        }
        
        this.editable = editable;
        firePropertyChange("Editable", oldEditable, this.editable);

        // Pushes the new state to every registered panel so they stay in step with the editor.
        for (P editorPanel : editorPanels) {
            editorPanel.setEditable(editable);
        }
    }

    @Override
    public boolean isReadOnlyMode() {
        return readOnly;
    }

    /**
     * Private and called from postCustomInit only, so the mode is fixed once init has run.
     */
    private void setReadOnlyMode(boolean readOnly) {
        this.readOnly = readOnly;
    }

    // returns true, if readOnly==false
    // returns false, if readOnly==true, and showError
    // to determine, if a changing is allowed
    protected boolean assertNotReadOnly() {
        if (isReadOnlyMode()) {
            showError(new String[]{
                "Der " + getInvokerLabel() + " befindet sich im Nur-Lese-Modus!",
                "Es können keine Änderungen an den Daten vorgenommen werden."
            });
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String addGUI(P editorPanel) {
        editorPanel.addPropertyChangeListener("Edited",  getDefaultEditedPropertyListener());
        editorPanel.addPropertyChangeListener("LastSaveLog", saveLogger);
        editorPanel.setProgressListener(editorPanelProgressListeners);
        String editorTitle = super.addGUI(editorPanel);
        editorPanels.add(editorPanel);
        // A new panel always starts non-editable, whatever the editor's current editable state is.
        editorPanel.setEditable(false);
        editWorker.addCascadedProgressor(editorPanel);
        optionManager.add(editorPanel);
        return editorTitle;
    }
    
    
    /**
     * Shows error content in a resizable dialog parented to the content pane; the String[] callers
     * pass gives one line per element.
     */
    protected void showError(Object error) {
        ResizeableJOptionPane.showErrorDialog(getContentPane(), error);
    }
    /**
     * Like showError, but adds the collected failure list, such as the one clearAll returns, as
     * details.
     */
    protected void showErrorList(Object error, BStringList failureList) {
       ResizeableJOptionPane.showDetailedErrorDialog(getContentPane(), error, failureList);
    }
}
