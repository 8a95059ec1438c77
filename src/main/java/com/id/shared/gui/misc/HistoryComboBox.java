package com.id.shared.gui.misc;

import com.id.shared.app.util.TextUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.MutableComboBoxModel;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.Position;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple but powerful {@link JComboBox} implementation providing edit-history
 * and comparable entries.
 * <p>
 * Make sure the edited values are finally applied or pushed to the history,
 * by setting the values to the model using {@link #pushEntry(String)} method in one
 * of the edit-confirm events of the {@link JComboBox}.
 * <p>
 * This combo box provides a customizable entry-recommendation function, which completes
 * the edited text with a matching entry of the current list.
 * <p>
 * The recommendation itself could be individually case sensitive, so users could insert a value
 * independent of the upper- and lowercase of previous or recommended values, if the 
 * {@link #PROPERTY_RECOMMENDATION_CASESENSITIVE case-sensitive property} is switched off.
 * The default is case insensitive.
 * With insertion-recommendation, fast typing wouldnt be annoying for users, because every entry-key 
 * press restarts the {@link #PROPERTY_RECOMMENDATION_DELAY_INSERT insert-typing delay}.
 * Deleting text restarts the {@link #PROPERTY_RECOMMENDATION_DELAY_REMOVE delete-typing delay}.
 */
public class HistoryComboBox extends JComboBox {
    /**
     * property key identifies the property change event of the 
     * {@link #setMaxHistorySize(int)}
     */
    public static final String PROPERTY_MAX_HISTORY_SIZE = "MaxHistorySize";

    /**
     * property key identifies the property change event of the 
     * {@link #setItemComparator(Comparator)}
     */
    public static final String PROPERTY_ITEM_COMPARATOR_CHANGED = "ItemComparatorChanged";

    /**
     * property key identifies the property change event of the 
     * {@link #setRecommendationDelayInsert(int)}
     */
    public static final String PROPERTY_RECOMMENDATION_DELAY_INSERT = "RecommendationDelayInsert";

    /**
     * property key identifies the property change event of the
     * {@link #setRecommendationDelayRemove(int)}
     */
    public static final String PROPERTY_RECOMMENDATION_DELAY_REMOVE = "RecommendationDelayRemove";

    /**
     * property key identifies the property change event of the
     * {@link #setRecommendationCaseSensitive(boolean)}
     */
    public static final String PROPERTY_RECOMMENDATION_CASESENSITIVE = "RecommendationCaseSensitive";

    /**
     * Default limit of 5 history entries.
     */
    private static final int DEFAULT_MAX_HISTORY_SIZE = 5;

    /**
     * Defines the maximum of history size.
     */
    private int maxHistorySize = DEFAULT_MAX_HISTORY_SIZE;

    /**
     * The pure history stack - note: this history list can be shorter than
     * the current combo box model and includes items,
     * which may currently not visible in the combo box.
     * <p>
     * Also the order of the entries doesnt depend on the combo box model.
     */
    private final Stack<String> historyStack = new Stack<String>();

    /**
     * Creates a new HistoryComboBox object.
     */
    public HistoryComboBox() {
        super();
        // The history is fed by typed text, which needs an editable box.
        setEditable(true);
    }

    /**
     * 
     * @return the latest history entry or null if the history is empty
     */
    public String peekEntry() {
        if (historyStack.empty()) {
            return null;
        } else {
            return historyStack.peek();
        }
    }

    /**
     * 
     * @return the popped item or null if there no items to pop
     */
    public String popEntry() {
        if (historyStack.empty()) {
            return null;
        } else {
            final String item = historyStack.pop();
            // Removing the entry from the list fires intervalRemoved, whose retainAll then finds
            // the stack already without it.
            removeItem(item);
            return item;
        }
    }

    /**
     * Push the given entry to the current history.
     * 
     * @param item the item to push
     * @return true if the entry was pushed and one entry needed to be removed
     *   from stack because the max historysize was exceeded,
     *   false otherwise
     */
    public boolean pushEntry(final String item) {
        return this.pushEntry(item, false);
    }

    /**
     * Pushes the given entry and select it.
     * <p>
     * Note: By doing this, if the <code>item</code> is already equal to the
     * currently selected item, the selected item is setted to an empty/null item.
     * <p>
     * This ensures that the push-event is always fired, even if the same element
     * is pushed, either by calling the push method manually or by inserting the new
     * element by typing in the editor-component or selecting it from combox list.
     * 
     * @param item the item to push
     * @return true if one entry needed to be removed from stack
     *             and the entry was successfully pushed,
     *   false otherwise.
     */
    private boolean pushEntry(final String item, final boolean forceNotifySelection) {
        // if the item is empty or already in stack ...
        final boolean isEmpty = TextUtils.isEmpty(item);
        if (isEmpty || historyStack.contains(item)) {
            // ... and we have to push because we entered a new selection event
            // (e.g entering from editor component, or a side effect of such an event like a FocusListener ...)
            if (forceNotifySelection && !isEmpty && item.equals(getSelectedItem())) {
                // ... fire a selection change by setting the selected item to null,
                // (Note: deselection is ignored at the history controller!)
                setSelectedItem(null);
            }
            // ... and then select the found item or an empty/null item
            // (Note: we have to ensure that even the same item is selected as before,
            //  and forcing a selection change event)
            setSelectedItem((isEmpty? null: item));
            // Nothing new was pushed and nothing was evicted.
            return false;
        }

        boolean shiftedStack = false;
        // The entry goes on the stack before addItem. Adding to the model fires intervalAdded, and
        // the HistoryListController then calls pushEntry(item) again. That nested call finds the
        // item already stacked, so it only selects it instead of pushing it twice.
        historyStack.push(item);
        if (historyStack.size() > getMaxHistorySize() && getMaxHistorySize() > 0) {
            // The stack grows at the end, so index 0 is the oldest entry. Example: with limit 5
            // and [a, b, c, d, e], pushing f evicts a from both the stack and the list and returns
            // true. A limit of 0 evicts nothing here.
            final String oldest = historyStack.remove(0);
            removeItem(oldest);
            shiftedStack = true;
        }
        addItem(item);
        return shiftedStack;
    }

    /**
     * @return the current historysize
     */
    public int getCurrentHistorySize() {
        return historyStack.size();
    }

    /**
     * @return the maxHistorySize
     */
    public int getMaxHistorySize() {
        return maxHistorySize;
    }

    /**
     * @param maxHistorySize the maxHistorySize to set
     * @return true if the current history size was sized down
     * by the specified size
     */
    public boolean setMaxHistorySize(int maxHistorySize) {
        final int oldMaxHistorySize = getMaxHistorySize();
        // Negative limits are stored as 0.
        if (maxHistorySize < 0) {
            maxHistorySize = 0;
        }

        if (oldMaxHistorySize == maxHistorySize)
            return false;

        this.maxHistorySize = maxHistorySize;
        // Taken before trimming, so the result tells whether entries are about to be dropped.
        final boolean changedSize = maxHistorySize < getCurrentHistorySize();

        // bullet proofing for popEntry() and other unpredicatable/hidden changes ...
        while (maxHistorySize < getCurrentHistorySize() && !historyStack.empty()) {
            // Trims the oldest entries first and removes each one from the list as well. Example:
            // limit 2 with [a, b, c, d] drops a and b. A limit of 0 empties the whole history.
            removeItem(historyStack.remove(0));
        }

        this.firePropertyChange(PROPERTY_MAX_HISTORY_SIZE, oldMaxHistorySize, this.maxHistorySize);
        return changedSize;
    }

    /**
     * Null until the editor of the box is a HistoryComboBoxEditor.
     */
    public Action getApplyAction() {
        final ComboBoxEditor editor = this.getEditor();
        if (editor instanceof HistoryComboBoxEditor) {
            return ((HistoryComboBoxEditor) editor).getEditApplyAction();
        }
        return null;
    }

    private synchronized HistoryComboBoxEditor getCurrentHistoryComboBoxEditor() {
        final ComboBoxEditor e = this.getEditor();
        if (e == null) {
            return null;
        }
        HistoryComboBoxEditor editor = null;
        if (e instanceof HistoryComboBoxEditor) {
            editor = (HistoryComboBoxEditor) e;
        } else {
            // A plain editor is wrapped on first access, and the wrapper is installed in its
            // place.
            editor = new HistoryComboBoxEditor(e, (SortedComboBoxModel) getModel());
            this.setEditor(editor);
        }
        return editor;
    }

    @Override
    public synchronized void setEditor(final ComboBoxEditor editor) {
        final ComboBoxEditor currentEditor = getEditor();
        // Setting the same editor again returns early, so listeners are not registered twice.
        if (currentEditor == null ? editor == null : currentEditor.equals(editor)) {
            return;
        }

        HistoryComboBoxEditor historyEditor = null;
        if (editor instanceof HistoryComboBoxEditor) {
            historyEditor = (HistoryComboBoxEditor) editor;
        } else {
            // Any other editor is wrapped, so an editor set here always ends up as a
            // HistoryComboBoxEditor.
            historyEditor = new HistoryComboBoxEditor(editor, (SortedComboBoxModel) getModel());
        }

        super.setEditor(historyEditor);
        // The wrapper mirrors the background, foreground and enabled state of the box; the old
        // wrapper stops listening.
        this.addPropertyChangeListener(historyEditor);
        if (currentEditor instanceof HistoryComboBoxEditor) {
            this.removePropertyChangeListener((HistoryComboBoxEditor) currentEditor);
        }
    }

    @Override
    public void setModel(final ComboBoxModel model) {
        if (model == null || (model instanceof SortedComboBoxModel)) {
            // the given model will be the current model ... 

            final SortedComboBoxModel sortedModel = (SortedComboBoxModel) model;
            super.setModel(model);
            if (model != null) {
                // if a history listener was already added to the given model, no new listener instance 
                // will be added
                final ListDataListener[] listeners = sortedModel.getListDataListeners();
                boolean neededToAddListener = true;
                // Setting the same model again must not register a second controller, which would
                // receive every change twice.
                for (int i = 0; listeners != null && i < listeners.length && neededToAddListener; i++) {
                    if (listeners[i] instanceof HistoryListController) {
                        neededToAddListener = false;
                    }
                }
                if (neededToAddListener) {
                    sortedModel.addListDataListener(new HistoryListController());
                }
            }
        } else {
            // Once a sorted model is installed, any other model is ignored. The first non-sorted
            // model, such as the default one the JComboBox constructor sets, is replaced by an
            // empty sorted model.
            if (getModel() instanceof SortedComboBoxModel) {
                return;
            }
            // At TERTIARY strength, differences in case and accents still count. "Abc" and "abc"
            // stay separate entries while sorting next to each other.
            final Collator collator = Collator.getInstance();
            collator.setStrength(Collator.TERTIARY);
            final SortedComboBoxModel sortedModel = new SortedComboBoxModel(collator);
            super.setModel(sortedModel);
            sortedModel.addListDataListener(new HistoryListController());
            final HistoryComboBoxEditor editor = (HistoryComboBoxEditor) getEditor();
            if (editor != null) {
                editor.setSortedComboBoxModel(sortedModel);
            }
        }
    }

    /**
     * Sets the {@link Comparator} used to sort all entries.
     * <p>
     * If the current model is null, a new SortedComboBoxModel is created with the given comparator
     * and the historystack as initial list-elements, and set using {@link #setModel(ComboBoxModel)}.
     * Otherwise the comparator of the current model will be switched.
     * <p>
     * In case of switching the comparator to <code><b>null</b></code>, the items will be setted
     * in unsorted order from the history stack, newest entry first.
     * 
     * @param comp the comparator to use, may be null
     * @see #getItemComparator()
     */
    public void setItemComparator(final Comparator comp) {
        final SortedComboBoxModel model = (SortedComboBoxModel) this.getModel();
        if (model == null) {
            this.setModel(new SortedComboBoxModel(this.historyStack, comp));
        } else {
            model.setComparator(comp);
            if (comp == null) {
                // unsort the data ...
                final Stack unsortedItems = (Stack) this.historyStack.clone();
                Collections.reverse(unsortedItems);
                // Afterwards the list holds exactly the history entries, newest first.
                model.setElements(unsortedItems);
            }
        }
    }

    /**
     * @return the item-comparator currently used by this combo box
     * @see #setItemComparator(Comparator)
     */
    public Comparator getItemComparator() {
        final SortedComboBoxModel model = (SortedComboBoxModel) this.getModel();
        if (model == null)
            return null;
        return model.getComparator();
    }

    /**
     * @return the time in milliseconds since the last insert in the
     * text-editor with no intervening changes
     * that should elapse before it recommends a matching entry,
     * or -1 if there is no editor
     */
    public int getRecommendationDelayInsert() {
        final HistoryComboBoxEditor editor = getCurrentHistoryComboBoxEditor();
        return (editor == null)? -1: editor.getRecommendationDelayInsert();
    }

    public void setRecommendationDelayInsert(final int delay) {
        final HistoryComboBoxEditor editor = getCurrentHistoryComboBoxEditor();
        if (editor == null)
            return;
        editor.setRecommendationDelayInsert(delay);
    }

    /**
     * @return the time in milliseconds since the last removal in the
     * text-editor with no intervening changes
     * that should elapse before it recommends a matching entry,
     * or -1 if there is no editor
     */
    public int getRecommendationDelayRemove() {
        final HistoryComboBoxEditor editor = getCurrentHistoryComboBoxEditor();
        return (editor == null)? -1: editor.getRecommendationDelayRemove();
    }

    public void setRecommendationDelayRemove(final int delay) {
        final HistoryComboBoxEditor editor = getCurrentHistoryComboBoxEditor();
        if (editor == null)
            return;
        editor.setRecommendationDelayRemove(delay);
    }

    /**
     * Checks whether selection recommendations should be given case sensitive.
     * If false, the next entry starting with the edited text, ignoring case, will be recommended.
     * Otherwise the recommended entry has to start with the edited text in the same case.
     * <p>
     * The returned value doesnt automatically indicate, if recommendation is even in use.
     * Recommendation can be disabled by setting negative delays.
     * 
     * @return true if the recommendation will be search case sensitive, false if searching case insensitive
     * or there is no editor.
     */
    public boolean isRecommendationCaseSensitive() {
        final HistoryComboBoxEditor editor = getCurrentHistoryComboBoxEditor();
        return (editor == null)? false: editor.isRecommendationCaseSensitive();
    }

    /**
     * Sets whether selection recommendations should be given case sensitive.
     * If false, the next entry starting with the edited text, ignoring case, will be recommended.
     * Otherwise the recommended entry has to start with the edited text in the same case.
     * <p>
     * This takes only place on the next recommendation of an given input.
     * 
     * @param caseSensitiveRecommendation true if case sensitive recommendation is desired,
     * false if recommendation should be search case insensitive.
     */
    public void setRecommendationCaseSensitive(boolean caseSensitiveRecommendation) {
        final HistoryComboBoxEditor editor = getCurrentHistoryComboBoxEditor();
        if (editor == null)
            return;
        editor.setRecommendationCaseSensitive(caseSensitiveRecommendation);
    }

    /**
     * Wraps the installed editor: it delegates the ComboBoxEditor calls and adds a timed
     * recommendation on the text field. It also adds an apply action that pushes the text to the
     * history.
     */
    private class HistoryComboBoxEditor implements ComboBoxEditor, PropertyChangeListener {

        public static final int DEFAULT_INSERT_RECOMMENDATION_DELAY = 500;
        public static final int DEFAULT_REMOVE_RECOMMENDATION_DELAY = 2000;

        /**
         * the time in milliseconds which has to be passed since the last selection change,
         * before the apply action is consumed.
         */
        private static final long APPLY_ACTION_THRESHOLD = 500L;

        private ComboBoxEditor originalEditor = null;
        private JTextField editorComponent = null;
        private final JList sortedList;
        private SortedComboBoxModel sortedComboBoxModel = null;
        private final Timer recommendationTimer;
        private Action applyAction = null;
        private boolean recommendationCaseSensitive = false;
        private int recommendationDelayInsert = DEFAULT_INSERT_RECOMMENDATION_DELAY;
        private int recommendationDelayRemove = DEFAULT_REMOVE_RECOMMENDATION_DELAY;
        private final Logger logger;

        public HistoryComboBoxEditor(final ComboBoxEditor originalEditor, final SortedComboBoxModel sortedComboBoxModel) {
            this.setOriginalEditor(originalEditor);
            this.sortedList = new JList();
            this.setSortedComboBoxModel(sortedComboBoxModel);
            // The initial delay is replaced before every restart by the insert or remove delay.
            this.recommendationTimer = new Timer(getRecommendationDelayInsert(), new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent evt) {
                    recommendEntry();
                }
            });
            // One-shot: each restart schedules a single recommendation once typing pauses.
            this.recommendationTimer.setRepeats(false);
            this.logger = LoggerFactory.getLogger(getClass());
        }

        public Component getEditorComponent() {
            final Component comp = this.originalEditor.getEditorComponent();
            // Listeners attach once per text field instance; a new field from the original editor
            // gets its own set.
            if (!comp.equals(this.editorComponent) && comp instanceof JTextField) {
                this.editorComponent = (JTextField) comp;

                this.editorComponent.getDocument().addDocumentListener(new DocumentListener() {

                    @Override
                    public void changedUpdate(final DocumentEvent e) { /* ignore style changes */ }

                    @Override
                    public void insertUpdate(final DocumentEvent e) {
                        final int delay = getRecommendationDelayInsert();
                        if (delay < 0) {
                            recommendationTimer.stop();
                        } else {
                            recommendationTimer.setInitialDelay(delay);
                            // Restarting postpones the pending recommendation, so only the last
                            // keystroke of a burst counts. A negative delay cancels it instead.
                            recommendationTimer.restart();
                        }
                    }

                    @Override
                    public void removeUpdate(final DocumentEvent e) {
                        final int delay = getRecommendationDelayRemove();
                        if (delay < 0) {
                            recommendationTimer.stop();
                        } else {
                            // Deleting uses the remove delay, 2000 ms by default against 500 ms
                            // for inserts.
                            recommendationTimer.setInitialDelay(delay);
                            recommendationTimer.restart();
                        }
                    }
                });

                final Action applyAction = getEditApplyAction();
                // Enter in the text field runs the apply action, which pushes the typed text.
                this.editorComponent.addActionListener(applyAction);
            }
            return comp;
        }

        public Action getEditApplyAction() {
            if (this.applyAction == null) {
                final HistoryComboBox thisBox = HistoryComboBox.this;
                final Action defaultAction = new AbstractAction() {
                    public void actionPerformed(final ActionEvent e) {
                        final SortedComboBoxModel model = HistoryComboBoxEditor.this.getSortedComboBoxModel();

                        // Both times are epoch milliseconds. Example: a selection change at 10,000
                        // and an action at 10,300 give 300, which is below the 500 ms threshold,
                        // so the action is dropped.
                        final long timeDifference = e.getWhen() - model.getLastSelectionChangeTimeStamp();
                        if (timeDifference < APPLY_ACTION_THRESHOLD) {
                            // ignore actions following a selection change too closely
                            {
                                logger.debug("fast action event in apply action ignored-elapsed time millis: " + timeDifference);
                                return;
                            }
                        }

                        // treat the currently editor content as last selection
                        // so if there is already a selection, this selection will have priority by moving it to history (top)
                        final String text = HistoryComboBoxEditor.this.editorComponent.getText();
                        pushEntry(text, true);
                    }
                };

                defaultAction.addPropertyChangeListener(new PropertyChangeListener() {
                    public void propertyChange(final PropertyChangeEvent evt) {
                        if (!"enabled".equals(evt.getPropertyName()))
                            return;

                        // prevent endless loops
                        final boolean enable = ((Boolean) evt.getNewValue()).booleanValue();
                        if (thisBox.isEnabled() ^ enable) {
                            thisBox.setEnabled(enable);
                        }
                    }

                });
                this.applyAction = defaultAction;
            }
            return this.applyAction;
        }

        /**
         * @return the time in milliseconds since the last insert in this editor
         * with no intervening changes that should elapse before it recommends a matching entry.<br>
         * A negative value means recommendation on insert is disabled
         * @see #setRecommendationDelayInsert(int)
         */
        public int getRecommendationDelayInsert() {
            return this.recommendationDelayInsert;
        }

        /**
         * Sets the time in milliseconds since the last insert in this editor
         * with no intervening changes that should elapse before it recommends a matching entry.<br>
         * If a value &lt; 0 is set, recommendation on insert will be disabled.
         * Default is {@value #DEFAULT_INSERT_RECOMMENDATION_DELAY} milliseconds.
         * 
         * @param ms the delay in milliseconds
         * @see #getRecommendationDelayInsert()
         */
        public void setRecommendationDelayInsert(int ms) {
            final int oldValue = this.recommendationDelayInsert;
            if (oldValue == ms)
                return;
            this.recommendationDelayInsert = ms;
            // firePropertyChange here belongs to the enclosing box. The editor receives the event
            // too, but ignores these property names.
            firePropertyChange(PROPERTY_RECOMMENDATION_DELAY_INSERT, oldValue, ms);
        }

        /**
         * @return the time in milliseconds since the last removal in this editor
         * with no intervening changes that should elapse before it recommends a matching entry.<br>
         * A negative value means recommendation on removal is disabled
         * @see #setRecommendationDelayRemove(int)
         */
        public int getRecommendationDelayRemove() {
            return this.recommendationDelayRemove;
        }

        /**
         * Sets the time in milliseconds since the last removal in this editor
         * with no intervening changes that should elapse before it recommends a matching entry.<br>
         * If a value &lt; 0 is set, recommendation on removal will be disabled.
         * Default is {@value #DEFAULT_REMOVE_RECOMMENDATION_DELAY} milliseconds.
         * 
         * @param ms the delay in milliseconds
         * @see #getRecommendationDelayRemove()
         */
        public void setRecommendationDelayRemove(int ms) {
            final int oldValue = this.recommendationDelayRemove;
            if (oldValue == ms)
                return;
            this.recommendationDelayRemove = ms;
            firePropertyChange(PROPERTY_RECOMMENDATION_DELAY_REMOVE, oldValue, ms);
        }

        /**
         * Checks whether selection recommendations should be given case sensitive.
         * If false, the next entry starting with the edited text, ignoring case, will be recommended.
         * Otherwise the recommended entry has to start with the edited text in the same case.
         * @return true if the recommendation will be search case sensitive, false if searching case insensitive.
         */
        public boolean isRecommendationCaseSensitive() {
            return recommendationCaseSensitive;
        }

        /**
         * Sets whether selection recommendations should be given case sensitive.
         * If false, the next entry starting with the edited text, ignoring case, will be recommended.
         * Otherwise the recommended entry has to start with the edited text in the same case.
         * This takes only place on the next recommendation of an given input.
         * 
         * @param caseSensitiveRecommendation true if case sensitive recommendation is desired,
         * false if recommendation should be search case insensitive.
         */
        public void setRecommendationCaseSensitive(final boolean caseSensitiveRecommendation) {
            final boolean oldValue = this.recommendationCaseSensitive;
            if (oldValue == caseSensitiveRecommendation)
                return;
            this.recommendationCaseSensitive = caseSensitiveRecommendation;
            firePropertyChange(PROPERTY_RECOMMENDATION_CASESENSITIVE, oldValue, caseSensitiveRecommendation);
        }

        private void recommendEntry() {
            // getNextMatch rejects a start index outside the list, so an empty model has to end
            // here before position 0 is used.
            if (this.getSortedComboBoxModel().getSize() < 1)
                return;

            final String enteredString = this.editorComponent.getText();

            final boolean recommendationCaseSensitive = isRecommendationCaseSensitive();

            if (TextUtils.isEmpty(enteredString))
                return;

            // start searching at the selected entry, or at the first one if nothing is selected
            final int currentPos0 = HistoryComboBox.this.getSelectedIndex();
            // No selection: start at the first entry.
            int currentPos = (currentPos0 < 0)? 0: currentPos0;
            final String currentFirstString = (String) HistoryComboBox.this.getItemAt(currentPos);

            logger.debug("search in ComboBoxEntry-History for '" + enteredString
                + "' from Position of " + currentFirstString);

            // search the position for entry recommendation
            final Comparator collator = this.getSortedComboBoxModel().getComparator();

            Position.Bias searchDirection = Position.Bias.Forward;
            if (collator != null) {
                final int comparatorResult = collator.compare(currentFirstString, enteredString);
                if (comparatorResult == 0) {
                    // entered string exist yet and thus would be a maybe cheap recommendation
                    return;
                }

                // Example: entries [apple, apricot, banana] with "apricot" selected and "ap"
                // typed. "apricot" sorts after "ap" and starts with it, so the search restarts at
                // 0 and recommends "apple", the first match in sort order.
                if (comparatorResult > 0) { // currentFirstString > enteredString
                    if (recommendationCaseSensitive?
                            currentFirstString.startsWith(enteredString):
                            currentFirstString.toLowerCase().startsWith(enteredString.toLowerCase())) {
                        // search from the start of the list
                        currentPos = 0;
                    } else {
                        // the current entry doesnt fit, so search backward from it
                        searchDirection = Position.Bias.Backward;
                    }
                } else { // currentFirstString < enteredString
                    // search next entry after the current one
                    searchDirection = Position.Bias.Forward;
                }
            } else {
                // Without a comparator the list is in insertion order, newest first, so the search
                // always starts at the top.
                currentPos = 0;
            }

            String currentString = null;
            // now we search the first possible recommendation
            do {
                // getNextMatch matches prefixes ignoring case and wraps around the list ends,
                // returning -1 when nothing matches. The checks below undo the wrap and the case
                // folding.
                int matchedPos = this.sortedList.getNextMatch(enteredString, currentPos, searchDirection);
                if (matchedPos < 0) {
                    return;
                }

                currentString = (String) this.getSortedComboBoxModel().getElementAt(matchedPos);
                // An exact match means there is nothing to complete.
                if (enteredString.equals(currentString)) {
                    // entered string exist yet and thus would be a cheap recommendation
                    return;
                }

                // Only the case-sensitive mode needs a recheck, since getNextMatch itself ignores
                // case. A match that differs in case is skipped by continuing one step beyond it
                // in the same direction.
                if (recommendationCaseSensitive) {
                    if (!currentString.startsWith(enteredString)) {
                        if (searchDirection.equals(Position.Bias.Backward)) {
                            // A backward match above the start position means the search wrapped
                            // past the list start.
                            if (matchedPos > currentPos) { // no recommendation over first one ...
                                return;
                            }
                            if ((matchedPos - 1) < 0) { // no recommendation should decrease over list start
                                return;
                            }
                            currentPos = matchedPos - 1;
                        } else {
                            // A forward match below the start position means the search wrapped
                            // past the list end.
                            if (matchedPos < currentPos) { // no wrap around at list end
                                return;
                            }
                            if ((matchedPos + 1) >= this.sortedList.getModel().getSize()) {
                                // no recommendation should increase over list bounds
                                return;
                            }
                            currentPos = matchedPos + 1;
                        }
                        currentString = null;
                    }
                }
            } while (currentString == null);

            // found the recommendation ...

            logger.debug("  found best Match: " + currentString);
            // The completed tail is selected so that further typing replaces it. Example: typing
            // "ap" and matching "apple" leaves the caret at 5 with "ple" selected from 2 to 5.
            // Setting the text fires document events, which restart the recommendation timer.
            this.editorComponent.setText(currentString);
            this.editorComponent.setCaretPosition(currentString.length());
            this.editorComponent.moveCaretPosition(enteredString.length());
        }

        public void addActionListener(ActionListener l) {
            this.originalEditor.addActionListener(l);
        }

        public void setItem(Object anObject) {
            this.originalEditor.setItem(anObject);
        }

        public Object getItem() {
            return this.originalEditor.getItem();
        }

        public void selectAll() {
            this.originalEditor.selectAll();
        }

        public void removeActionListener(ActionListener l) {
            this.originalEditor.removeActionListener(l);
        }

        /**
         * @return the originalEditor
         */
        public ComboBoxEditor getOriginalEditor() {
            return this.originalEditor;
        }

        /**
         * @param editor the originalEditor to set
         */
        public void setOriginalEditor(final ComboBoxEditor editor) {
            if (this.originalEditor != null && this.originalEditor.equals(editor))
                return;
            this.originalEditor = editor;
        }

        /**
         * @return the sortedComboBoxModel
         */
        public SortedComboBoxModel getSortedComboBoxModel() {
            return this.sortedComboBoxModel;
        }

        /**
         * @param model the sortedComboBoxModel to set
         */
        public void setSortedComboBoxModel(final SortedComboBoxModel model) {
            if (model == null)
                return;
            this.sortedComboBoxModel = model;
            this.sortedList.setModel(this.sortedComboBoxModel);
        }

        /**
         * Apply changes in the property of the {@link HistoryComboBox} also for the TextField
         */
        public void propertyChange(final PropertyChangeEvent evt) {
            if (evt == null)
                return;
            final String propName = evt.getPropertyName();
            final Object propValue = evt.getNewValue();
            if ("background".equals(propName)) {
                this.getEditorComponent().setBackground((Color) propValue);
            } else if ("foreground".equals(propName)) {
                this.getEditorComponent().setForeground((Color) propValue);
            } else if ("enabled".equals(propName)) {

                if (this.applyAction != null) {
                    final boolean enable = ((Boolean) evt.getNewValue()).booleanValue();
                    // Acts only when the states differ. The apply action's own listener mirrors
                    // back to the box, and this check stops the two from toggling each other
                    // forever.
                    if (this.applyAction.isEnabled() ^ enable) {
                        this.applyAction.setEnabled(enable);
                    }
                }
            }
        }
    }

    /**
     * Keeps the history in step with the model: added entries are pushed, removed ones are dropped
     * from the stack by retainAll, and content changes are ignored.
     */
    private class HistoryListController implements ListDataListener {

        /*
         * (non-Javadoc)
         * 
         * @see
         * javax.swing.event.ListDataListener#contentsChanged(javax.swing.event
         * .ListDataEvent)
         */
        public void contentsChanged(ListDataEvent event) {
            // nothing needs to be done as long as the data contained in a cell
            // changes
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * javax.swing.event.ListDataListener#intervalRemoved(javax.swing.event
         * .ListDataEvent)
         */
        public void intervalRemoved(ListDataEvent event) {
            // update the history list of the current combo box
            // in order to assure that the history list is containing only the entries of the
            // current model of the combo box
            HistoryComboBox.this.historyStack.retainAll(((SortedComboBoxModel) HistoryComboBox.this.getModel()).getElements());
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * javax.swing.event.ListDataListener#intervalAdded(javax.swing.event.
         * ListDataEvent)
         */
        public void intervalAdded(final ListDataEvent event) {
            final int from = event.getIndex0();
            final int to = event.getIndex1();

            // Negative indices carry no range to push.
            if (from < 0 || to < 0)
                return;

            for (int cnt = from; cnt <= to; cnt++) {
                HistoryComboBox.this.pushEntry((String) HistoryComboBox.this.getItemAt(cnt));
            }
        }

    }

    /**
     * Extern adaptable/comparable Sorted Combo Box Model -- holds Sorted Item Elements by adding, unsorted by selection
     */
    private class SortedComboBoxModel<I> extends AbstractListModel implements MutableComboBoxModel {

        private Comparator<? super I> comparator = null;
        private Vector<I> items = null;
        private int selectedIndex = -1;
        private volatile long lastSelectionChangeTimeStamp = 0L;

        public SortedComboBoxModel() {
            this(new Vector<I>(), null);
        }

        public SortedComboBoxModel(Comparator<? super I> comparator) {
            this(null, comparator);
        }

        public SortedComboBoxModel(final Vector<I> elements, final Comparator<? super I> comparator) {
            this.init(elements, comparator);
        }

        private void init(final Vector<I> elements, final Comparator<? super I> comparator) {
            // set comparator anyway, because of the chance to get the same items with different comparator-functionality
            boolean comparatorChanged = false;
            // A null comparator always counts as changed, so a null-to-null init still runs. A
            // changed comparator resorts the whole list below.
            if (comparator == null || !comparator.equals(this.comparator)) {
                this.comparator = comparator;
                comparatorChanged = true;
            }

            if (elements == null || elements.isEmpty()) {
                this.clear();
                return;
            }
            final I leadItem = this.getSelectedItem();
            int lastIndexToChange = -1;
            if (!this.items.equals(elements)) {
                final int oldSize = this.items.size();
                final int diffSize = oldSize - elements.size();
                this.items = elements;
                if (diffSize < 0) {
                    this.fireIntervalAdded(this, oldSize, elements.size() - 1);
                } else if (diffSize > 0) {
                    this.fireIntervalRemoved(this, elements.size(), oldSize - 1);
                }
                // Indices present in both the old and new list get a contents event. Example: 3
                // old and 5 new items fire intervalAdded 3 to 4 and contentsChanged 0 to 2. 5 old
                // and 3 new fire intervalRemoved 3 to 4 and contentsChanged 0 to 2.
                lastIndexToChange = Math.min(oldSize, elements.size()) - 1;
            }
            if (this.comparator != null) {
                if (comparatorChanged) {
                    Collections.sort(items, this.comparator);
                    lastIndexToChange = items.size() - 1;
                }
            }

            if (lastIndexToChange >= 0) {
                fireContentsChanged(this, 0, lastIndexToChange);
            }
            // Keeps the previous selection if it survived the reset, otherwise selects the first
            // item.
            if (items.contains(leadItem)) {
                this.setSelectedItem(leadItem);
            } else {
                this.setSelectedIndex(0);// first selection takes on the new items ...
            }
        }

        /**
         * Adds the specified object to the list.
         * @param anObject the object to add.
         */
        @SuppressWarnings(value = { "unchecked" })
        public void addElement(Object anObject) throws ClassCastException {
            if (anObject == null)
                return;

            @SuppressWarnings(value = { "unchecked" })
            final I temp = (I) anObject;
            int insertableIndex = this.getInsertableIndex(temp);

            if (insertableIndex < 0) {
                // Decodes the -(insertion point) - 1 result of binarySearch. Example: with items
                // [a, c], adding b gives -2, so b goes to index 1. Without a comparator indexOf
                // gives -1, which maps to 0, so unsorted entries are inserted newest first.
                insertableIndex = -(insertableIndex + 1);
                items.add(insertableIndex, temp);

                this.updateSelectedIndex(true, insertableIndex);
                this.setSelectedIndex(insertableIndex); // new element will be selected

                this.fireIntervalAdded(this, insertableIndex, insertableIndex);
            } else {
                // The element already exists, so only the selection moves and no interval event
                // reaches the HistoryListController.
                this.setSelectedIndex(insertableIndex); // new element will be selected
            }
        }

        /**
         * Adds the specified object to the list. The parameter <code>index</code> is ignored.
         * @param anObject the object to add
         * @param index the position
         */
        @SuppressWarnings(value = { "unchecked" })
        public void insertElementAt(Object anObject, int index) {
            // The position always follows the comparator or, without one, the front of the list.
            this.addElement(anObject);
        }

        /**
         * Returns the element at the specified index.
         * @param index the index
         * @return the element
         */
        public I getElementAt(int index) {
            // Out-of-range indices, including -1, yield null, so getSelectedItem is null without a
            // selection.
            return (index < 0 || index >= items.size())? null : items.get(index);
        }

        /**
         * Removes the element from the list.
         * @param anObject the object to remove
         */
        @SuppressWarnings(value = { "unchecked" })
        public void removeElement(Object anObject) throws ClassCastException {
            // An unknown object maps to -1, which removeElementAt ignores.
            this.removeElementAt(this.getIndexOf((I) anObject));
        }

        /**
         * Removes the element from the list.
         * @param index the position
         */
        public void removeElementAt(int index) {
            if (index < 0 || index >= this.items.size())
                return;

            items.remove(index);

            // A removed selection leaves nothing selected rather than moving to a neighbour.
            if (index == this.getSelectedIndex()) { // removed element was selected
                this.setSelectedIndex(-1);
            } else { // keep the selection on the same element
                this.updateSelectedIndex(false, index);
            }
            this.fireIntervalRemoved(this, index, index);
        }

        /**
         * Returns the elements of the model as vector.
         * 
         * @return the current set of elements
         */
        public Vector<I> getElements() {
            return this.items;
        }

        /**
         * Puts the given elements into the model
         * @param elements the elements as vector
         */
        public void setElements(Vector<I> elements) {
            if (elements != null && elements.equals(items))
                return ;
            this.init(elements, this.getComparator());
        }

        /**
         * Removes all elements from the model.
         */
        public void clear() {
            // On first init items is still null. The -1 passes the first bounds test, so
            // items.size() is not reached before the vector exists.
            this.setSelectedIndex(-1);

            if (items == null)
                items = new Vector<I>();
            final int oldSize = items.size();

            // An empty list fires no removal event.
            if (oldSize < 1)
                return;

            items.clear();
            this.fireIntervalRemoved(this, 0, oldSize - 1);
        }

        /**
         * Returns the index-position of the specified object.
         * @param anObject the object to find
         * @return index-position or <code>-1</code> if the object is null or not contained
         */
        public int getIndexOf(I anObject) {
            if (anObject == null)
                return -1;

            final int idx = this.getInsertableIndex(anObject);
            return (idx < 0)? -1 : idx;
        }

        /**
         * Returns the index-position of the specified object or where it can be inserted.
         * @param anObject the object to find
         * @return index-position <code>&gt;= 0</code> if exists,
         * otherwise a negative value; with a comparator <code>-(insertion-position) - 1</code>.
         */
        private int getInsertableIndex(I anObject) {
            if (anObject == null) {
                throw new IllegalArgumentException("argument is null");
            }
            int idx = -1;
            if (items == null)
                return idx;
            if (getComparator() != null) {
                // binarySearch relies on the items being sorted by this comparator. init ensures
                // that on a change, and addElement keeps it by inserting at the search position.
                // Items the comparator rates equal count as the same entry.
                idx = java.util.Collections.binarySearch(items, anObject, getComparator());
            } else {
                idx = items.indexOf(anObject);
            }
            return idx;
        }

        // implementation of interface 'javax.swing.ListModel'
        /**
         * Returns the length of the list.
         * @return the length of the list
         */
        public int getSize() {
            return this.items.size();
        }

        // implementation of interface 'javax.swing.MutableComboBoxModel'
        /**
         * Returns the index of the currently selected item.
         * @return the selected index or <code>-1</code> if no valid position is selected
         */
        public int getSelectedIndex() {
            return this.selectedIndex;
        }

        /**
         * Sets the selected index to the specified position.
         * @param index the position
         */
        public void setSelectedIndex(int index) {
            // The time is stamped before the no-change check. Reselecting the same index, or an
            // out-of-range index mapped to -1, therefore still restarts the apply-action
            // threshold.
            this.setLastSelectionChangeTimeStamp(System.currentTimeMillis());

            if (index < 0 || index >= this.items.size())
                index = -1;
            if (this.selectedIndex != index) {
                this.selectedIndex = index;
                // The -1, -1 range is the Swing convention for a selection change; JComboBox
                // reacts to it by firing its selection events.
                fireContentsChanged(this, -1, -1);
            }
        }

        /**
         * @param eventBroadcast if set to true the modifying action was
         * broadcasted by using the {@link #fireIntervalAdded(Object, int, int)}
         * method, otherwise by using it's removing counterpart
         * {@link #fireIntervalRemoved(Object, int, int)}
         * @param matchedIndex the index of the modification ...
         */
        private void updateSelectedIndex(boolean eventBroadcast, int matchedIndex) {
            // Keeps the selected index on the same element after the list shifted at matchedIndex.
            // Example: with selection 3, an insert at 1 gives 4 and a removal at 1 gives 2. The
            // caller handles removal of the selected element itself.
            if (eventBroadcast) {
                if (this.getSelectedIndex() >= matchedIndex) {
                    ++selectedIndex;
                }
            } else {
                if (this.getSelectedIndex() >= matchedIndex) {
                    --selectedIndex;
                }
            }
        }

        /**
         * Sets the selected item in the list.
         * @param anObject Object
         **/
        @SuppressWarnings(value = { "unchecked" })
        public void setSelectedItem(final Object anObject) throws ClassCastException {
            if (anObject == null) {
                this.setSelectedIndex(-1);
                return;
            }
            @SuppressWarnings(value = { "unchecked" })
            final int matchIdx = this.getIndexOf((I) anObject);
            if (matchIdx < 0) {
                // An unknown item is added rather than rejected. Selecting a typed value therefore
                // also inserts it into the list, and its intervalAdded event pushes it to the
                // history via the HistoryListController.
                this.addElement(anObject);
            } else {
                this.setSelectedIndex(matchIdx);
            }
        }

        /**
         * Returns the currently selected item.
         * @return the item
         */
        public I getSelectedItem() {
            return this.getElementAt(this.getSelectedIndex());
        }

        // implementation of specific methods
        /**
         * Returns the comparator to use for searching.
         * @return the comparator
         */
        public Comparator<? super I> getComparator() {
            return this.comparator;
        }

        /**
         * Sets the comparator to use for searching.
         * @param comp the comparator
         */
        public void setComparator(Comparator<? super I> comp) {
            final Comparator<? super I> oldComp = this.getComparator();
            // Same comparator: nothing to resort and no event.
            if (comp == null ? oldComp == null : comp.equals(oldComp)) {
                // no propertychange needed to be fired, because the new value is the same as before
                return;
            }

            this.init(this.items, comp);

            // Going from null to a comparator fires with a null old value. Going to null fires
            // through the else branch with null as the new value.
            if (oldComp == null) {
                if (comp != null) {
                    HistoryComboBox.this.firePropertyChange(PROPERTY_ITEM_COMPARATOR_CHANGED, null, comp);
                }
            } else if (!oldComp.equals(comp)) {
                HistoryComboBox.this.firePropertyChange(PROPERTY_ITEM_COMPARATOR_CHANGED, oldComp, comp);
            }
        }

        /**
         * @return the time of the last selection change, or if there is
         * no last selection change yet, the background default time 0
         */
        public long getLastSelectionChangeTimeStamp() {
            return this.lastSelectionChangeTimeStamp;
        }

        /**
         * @param stamp the time of the last selection change to set
         */
        private void setLastSelectionChangeTimeStamp(long stamp) {
            this.lastSelectionChangeTimeStamp = stamp;
        }

    }
}
