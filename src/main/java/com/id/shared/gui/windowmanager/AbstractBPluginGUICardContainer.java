package com.id.shared.gui.windowmanager;

import com.id.shared.debug.Debug;
import com.id.shared.gui.BPluginGUI;
import com.id.shared.gui.windowmanager.bwt.BWindowAdapter;
import com.id.shared.gui.windowmanager.bwt.BWindowEvent;
import com.id.shared.gui.windowmanager.event.BAddWindowCE;
import com.id.shared.gui.windowmanager.event.BCloseWindowCE;
import com.id.shared.gui.windowmanager.event.BSelectWindowCE;
import com.id.shared.kernel.BCommandEvent;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Verwaltet {@link BPluginGUI} in einem CardLayout und baut die Benutzeroberfl&auml;che entsprechend auf.
 * Zu Beginn wird im Konstruktor die Methode {@link #initComponents()} aufgerufen, die
 * s&auml;mtliche ben&ouml;tigte Container erzeugt.
 */
public abstract class AbstractBPluginGUICardContainer<P extends BPluginGUI> extends AbstractBPluginGUIContainer<P> {

    /**
     * Index i here, in guiPlugins, in guiListeners and among guiContainer's cards all refer to the
     * same GUI. removeGUI(int) relies on these lists staying in step.
     */
    private final Vector<String> guiKeyLabels = new Vector<String>();
    private CardLayout cardLayout = null;
    private JPanel contentPane;
    private JPanel guiContainer;
    private JPanel mainPanel;

    /** Konstruktor des ContainerObjektes. Es wird ein Hauptpanel <code>mainPanel</code> erzeugt,
     * der zentralisiert den CardLayout beinhaltet
     */
    public AbstractBPluginGUICardContainer() {
        super();
        initComponents();
    }

    /**
     * Erzeugt die ben&ouml;tigten Container. Wird im Konstruktor ausgef&uuml;hrt.
     */
    private void initComponents() {
        mainPanel = new JPanel();
        JScrollPane guiContainerScrollPane = new JScrollPane();
        contentPane = new JPanel();
        guiContainer = new JPanel();

        mainPanel.setLayout(new BorderLayout());

        contentPane.setLayout(new BorderLayout());

        guiContainer.setLayout(new CardLayout());
        contentPane.add(guiContainer, BorderLayout.CENTER);

        guiContainerScrollPane.setViewportView(contentPane);

        mainPanel.add(guiContainerScrollPane, BorderLayout.CENTER);

    }

    /**
     * {@inheritDoc}
     */
    public String addGUI(P pluginGUI) {
        if( pluginGUI == null ) {
            return null;
        }
        String returnedKeyLabel = pluginGUI.getInvokerLabel();
        addGUI(pluginGUI, returnedKeyLabel);
        return returnedKeyLabel;
    }

    /**
     * F&uuml;gt ein neues {@link BPluginGUI} zur Verwaltung und nat&uuml;rlich zur Darstellung in den Container hinzu.
     * @param pluginGUI Ein gehaltenes {@link BPluginGUI}.
     * @param labelKey Schl&uuml;ssel zur Identifizierung des {@link BPluginGUI}.
     */
    public void addGUI(P pluginGUI, String labelKey) {
        // The kernel must be set before init() so the GUI can use it during initialisation.
        if( pluginGUI == null ) {
            return;
        }

        // mini-Kernel setzen
        pluginGUI.setKernel( miniKernel );
        pluginGUI.init();

        // The first GUI added becomes the front GUI when no front history exists yet.
        if( getCurrentFrontHistorySize() < 1 ) {
            pushFrontGUI(pluginGUI);
        }
        reAddGUI(pluginGUI, labelKey);
    }

    /**
     * {@inheritDoc}
     */
    public String reAddGUI(P pluginGUI) {
        if( pluginGUI == null ) {
            return null;
        }
        String returnedKeyLabel = pluginGUI.getInvokerLabel();
        reAddGUI(pluginGUI, returnedKeyLabel);
        return returnedKeyLabel;
    }

    /**
     * F&uuml;gt ein bereits vorhandenes {@link BPluginGUI} wieder zur Verwaltung und nat&uuml;rlich zur Darstellung in den Container
     * hinzu. Im Unterschied zu {@link #addGUI(BPluginGUI, String)} wird <code>init()</code> nicht aufgerufen.
     * @param pluginGUI Ein gehaltenes {@link BPluginGUI}.
     * @param labelKey Schl&uuml;ssel zur Identifizierung des {@link BPluginGUI}.
     * @see #addGUI(com.id.shared.gui.BPluginGUI, String)
     */
    public void reAddGUI(P pluginGUI, String labelKey) {
        // Adding a GUI that is already managed is a no-op. Both close handlers of a detached
        // window depend on this.
        if( pluginGUI == null || guiPlugins.contains(pluginGUI) ) {
            return;
        }
        if( labelKey == null ) {
            labelKey = pluginGUI.getInvokerLabel();
        }
        // The returned listeners are stored at the same index and handed back to the GUI when it
        // is removed.
        ActionListener[] alList = pluginGUI.setActionListener4Exit(getGUIPluginActionListeners());
        guiPlugins.add(pluginGUI);
        guiListeners.add(alList);
        JPanel pane4Scr = new JPanel(new BorderLayout());
        pane4Scr.add(pluginGUI.getContentPane(), BorderLayout.CENTER);
        // The name marks the content pane as embedded. Removal resets it to null.
        pluginGUI.getContentPane().setName("true");

        if( pluginGUI.getKernel() != miniKernel ) {
            pluginGUI.setKernel(miniKernel);
        }

        guiContainer.add(labelKey, pane4Scr);
        guiKeyLabels.add(labelKey);
        // The GUI is embedded again, so any detached-window reference for this key is dropped.
        removedReferences.remove(labelKey);

        guiContainer.doLayout();
    }

    /**
     * {@inheritDoc}
     * @param labelKey Schl&uuml;ssel zur Identifizierung des {@link BPluginGUI}.
     */
    public boolean removeGUI(String labelKey) {
        if( labelKey == null ) {
            return false;
        }

        return removeGUI(guiKeyLabels.indexOf(labelKey));
    }

    /**
     * {@inheritDoc}
     * @param pluginGUI Ein gehaltenes {@link BPluginGUI}.
     */
    public boolean removeGUI(BPluginGUI pluginGUI) {
        if( pluginGUI == null ) {
            return false;
        }

        return removeGUI(guiPlugins.indexOf(pluginGUI));
    }

    /**
     * Entfernt ein Panel von der internen Verwaltung
     * @param indexOfRemovedGUI Index im Datencontainer.
     * @return Kennzeichnung der erfolgreichen Ausführung.
     */
    private boolean removeGUI(int indexOfRemovedGUI) {
        // Out-of-range indexes, including -1 from a failed lookup, return false without changing
        // anything.
        if( indexOfRemovedGUI < 0 || indexOfRemovedGUI >= guiPlugins.size() ) {
            return false;
        }
        BPluginGUI pluginGUI = guiPlugins.get(indexOfRemovedGUI);

        JScrollPane scrollPane = null;
        try {
            // If the GUI's panel does not start with a JScrollPane, nothing is removed and false
            // is returned.
            scrollPane = (JScrollPane)pluginGUI.getPanel().getComponent(0);
        } catch( Exception exc ) {
            return false;
        }

        ((Container)guiContainer.getComponent(indexOfRemovedGUI)).removeAll();
        guiContainer.remove(indexOfRemovedGUI);

        pluginGUI.getContentPane().setName(null);
        scrollPane.setViewportView(pluginGUI.getContentPane());

        guiPlugins.remove(indexOfRemovedGUI);
        guiKeyLabels.remove(indexOfRemovedGUI);
        // Removal from all three lists at the same index keeps them aligned.
        pluginGUI.setActionListener4Exit(guiListeners.remove(indexOfRemovedGUI));
        return true;
    }

    /**
     * {@inheritDoc}
     * @param pluginGUI Ein gehaltenes {@link BPluginGUI}.
     */
    public boolean embeddedGUI2Front(BPluginGUI pluginGUI) {
        if( pluginGUI == null ) {
            return false;
        }
        int iKeyPos = guiPlugins.indexOf(pluginGUI);

        // A GUI not managed here may still be open in a detached window.
        if( iKeyPos < 0 ) {
            return swappedGUI2Front(pluginGUI.getInvokerLabel());
        } else {
            return embeddedGUI2Front(guiKeyLabels.get(iKeyPos));
        }
    }

    /**
     * {@inheritDoc}
     * @param labelKey Schl&uuml;ssel zur Identifizierung des {@link BPluginGUI}.
     */
    public boolean embeddedGUI2Front(String labelKey) {
        if( labelKey == null ) {
            return false;
        }
        if( isGUIEmbedded(labelKey) == false ) {
            return swappedGUI2Front(labelKey);
        }

        final int iKeyPos = guiKeyLabels.indexOf(labelKey);
        if( iKeyPos >= 0 ) {
            final BPluginGUI gui2Show = guiPlugins.get(iKeyPos);

            // Showing the card is deferred to the event thread, while the front history is updated
            // immediately.
            Runnable doWork = new Runnable() {

                public void run() {
                    getLayout().show(guiContainer, labelKey);
                }
            };
            SwingUtilities.invokeLater(doWork);

            pushFrontGUI((P)gui2Show);
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     * @return ein Array mit allen vorhandenen {@link BPluginGUI}-LabelKeys.
     */
    public String[] getAllGUIKeyLabels() {
        String[] stringArray = new String[guiKeyLabels.size()];
        guiKeyLabels.toArray(stringArray);
        return stringArray;
    }

    /**
     * Gibt ein ContextMenu eines Invokers zur&uuml;ck, mit dem das {@link BPluginGUI} eines Invokers aus dem {@link AbstractBPluginGUICardContainer}
     * herausgelöst werden kann.
     * @param labelKey Schl&uuml;ssel zur Identifizierung des {@link BPluginGUI}.
     * @return ein javax.swing.JMenuItem
     */
    protected JMenuItem getInvokerContextMenu(String labelKey) {
        return getInvokerContextMenu(labelKey, labelKey);
    }

    /**
     * Gibt ein ContextMenu eines Invokers zur&uuml;ck, mit dem das {@link BPluginGUI} eines Invokers aus dem {@link AbstractBPluginGUICardContainer}
     * herausgelöst bzw. dessen eigenes Fenster wieder geschlossen werden kann.
     * @param labelKey Schl&uuml;ssel zur Identifizierung des {@link BPluginGUI}.
     * @param shortLabelKey ein leicht lesbarer String, der einem Benutzer beim ContextMenu angezeigt wird.
     * @return ein javax.swing.JMenuItem
     */
    protected JMenuItem getInvokerContextMenu(String labelKey, String shortLabelKey) {
        if( labelKey == null ) {
            return null;
        }
        // The state and index are captured when the item is built. The action uses that snapshot,
        // so the item should be rebuilt after the GUI is embedded or detached.
        final boolean isRemoved = isGUIRemoved(labelKey);
        JMenuItem item = new JMenuItem();
        final String finalLabelKey = labelKey;
        final String finalShortLabelKey = shortLabelKey;
        final int fPaneNr = guiKeyLabels.indexOf(labelKey);
        if( isRemoved == false ) {
            item.setText("open '" + shortLabelKey + "' in new window");
        } else {
            item.setText("close own window of '" + shortLabelKey + "'");
        }
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if( isRemoved ) {
                    disposeNewWindow(finalLabelKey);
                } else {
                    openInNewWindow(fPaneNr, finalShortLabelKey, finalLabelKey);
                }
            }
        });
        return item;
    }

    /**
     * {@inheritDoc}
     * @param labelKey Schl&uuml;ssel zur Identifizierung des {@link BPluginGUI}.
     */
    protected boolean isGUIEmbedded(String labelKey) {
        if( labelKey == null ) {
            return false;
        }
        return guiKeyLabels.contains(labelKey);
    }

    /**
     * L&ouml;st das {@link BPluginGUI} aus dem Container heraus und zeigt es in einem eigenen Fenster an.
     * @param paneNr Index im Datencontainer
     * @param shortLabelKey Titel des neuen Fensters
     * @param finalLabelKey Schl&uuml;ssel zur Identifizierung des {@link BPluginGUI}
     */
    private void openInNewWindow(int paneNr, String shortLabelKey, final String finalLabelKey) {
        // The GUI and its listeners are read before removeGUI, which drops them from the lists.
        final BPluginGUI dPluginGUI = guiPlugins.get(paneNr);
        ActionListener[] trListener = guiListeners.get(paneNr);

        // Wird dass Panel wieder integriert?
        final boolean panelRemovedFromGUI = !isExportGUIWithScrollPane();
        // The pane is chosen before removeGUI. If it is the content pane, adding it to the new
        // window takes it out of the scroll pane removeGUI put it in.
        final JPanel iPane2Show = isExportGUIWithScrollPane() ? dPluginGUI.getPanel() : dPluginGUI.getContentPane();

        if( !removeGUI(paneNr) ) {
            return;
        }

        if( isStandAlone() ) {
            final JFrame newFrame = new JFrame(shortLabelKey);
            newFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

            // Both closing and closed call reAddGUI. The second call does nothing because the GUI
            // is already managed again.
            newFrame.addWindowListener(new java.awt.event.WindowAdapter() {

                public void windowClosing(java.awt.event.WindowEvent e) {
                    // Container wieder freigeben
                    if( panelRemovedFromGUI ) {
                        try {
                            ((JScrollPane)dPluginGUI.getPanel().getComponent(0)).setViewportView(dPluginGUI.getContentPane());
                        } catch( Exception thr2 ) {
                        }
                    }

                    reAddGUI((P)dPluginGUI, finalLabelKey);
                }

                public void windowClosed(java.awt.event.WindowEvent e) {
                    // Container wieder freigeben
                    if( panelRemovedFromGUI ) {
                        try {
                            ((JScrollPane)dPluginGUI.getPanel().getComponent(0)).setViewportView(dPluginGUI.getContentPane());
                        } catch( Exception thr2 ) {
                        }
                    }

                    reAddGUI((P)dPluginGUI, finalLabelKey);
                }
            });
            // The window takes the pane's current size.
            newFrame.setSize(iPane2Show.getSize());
            newFrame.getContentPane().add(iPane2Show);
            newFrame.setVisible(true);
            // The frame is kept so swappedGUI2Front and disposeNewWindow can find it by key.
            removedReferences.put(finalLabelKey, newFrame);
        } else {
            if( dPluginGUI.getKernel() == null ) {
                dPluginGUI.setKernel(miniKernel);
            }
            BAddWindowCE addCmd = new BAddWindowCE(dPluginGUI, iPane2Show, shortLabelKey);


            addCmd.addWindowListener(new BCmdWindowListener4InternalGUI((P)dPluginGUI, finalLabelKey, panelRemovedFromGUI));
            addCmd.setClosable(true);

            // Type 1 opens the window as a non-modal dialog parented to this container's content
            // pane.
            if( getWindowExportType() == EXPORT_AS_DIALOG ) {
                addCmd.setDialog(true);
                addCmd.setParentDialog(getContentPane());
                addCmd.setModal(false);
            }

            addCmd.setCloseAction(BAddWindowCE.kDisposeOnClose);

            // Focus is moved only when there is a focus owner and a default component. Otherwise
            // the NullPointerException is ignored.
            try {
                FocusTraversalPolicy ftp = null;
                Container rootContainer = BWindowManager.getFocusOwner().getFocusCycleRootAncestor();
                ftp = iPane2Show.getFocusTraversalPolicy();
                if( ftp != null ) {
                    ftp.getDefaultComponent(iPane2Show).requestFocus();
                }
            } catch( NullPointerException exc ) {
            }
            dispatchEvent(addCmd);

            BSelectWindowCE stCmd = new BSelectWindowCE(dPluginGUI, iPane2Show);
            // The select command is kept so it can be dispatched again to raise the window, and
            // its source and content can build the close command.
            removedReferences.put(finalLabelKey, stCmd);
        }
    }

    /**
     * Diese Methode schlie&szlig;t das neue Fenster, welches das aus dem PluginGUICardContainer herausgetrennte {@link BPluginGUI} enth&auml;lt.
     * @param labelKey der KeyLabel f&uuml;r die Map
     */
    private void disposeNewWindow(String labelKey) {
        // The stored object is a JFrame in standalone mode and a BSelectWindowCE otherwise. A
        // mismatch is ignored.
        final Object oRef2Frame = removedReferences.get(labelKey);
        if( oRef2Frame == null ) {
            return;
        }
        try {
            if( isStandAlone() ) {
                ((JFrame)oRef2Frame).dispose();
            } else {
                BSelectWindowCE stCmd = (BSelectWindowCE)oRef2Frame;

                dispatchEvent(new BCloseWindowCE(stCmd.getSource(), stCmd.getWindowContent()));
            }
        } catch( java.lang.ClassCastException cce ) {
        }
    }

    /**
     * Bringt das Fenster eines herausgel&ouml;sten {@link BPluginGUI} in den Vordergrund.
     * @param labelKey der KeyLabel f&uuml;r die Map
     * @return true bei Erfolg
     */
    private boolean swappedGUI2Front(String labelKey) {
        final Object oRef2Frame = removedReferences.get(labelKey);
        if( oRef2Frame == null ) {
            return false;
        }
        // In standalone mode this returns true before the deferred setVisible has run.
        try {
            if( isStandAlone() ) {
                Runnable doWork = new Runnable() {

                    public void run() {

                        ((JFrame)oRef2Frame).setVisible(true);
                    }
                };
                SwingUtilities.invokeLater(doWork);
            } else {
                BSelectWindowCE stCmd = (BSelectWindowCE)oRef2Frame;

                BPluginGUI dGUI = (BPluginGUI)stCmd.getSource();
                dispatchEvent(stCmd);
                pushFrontGUI((P)dGUI);
            }
        } catch( java.lang.ClassCastException cce ) {
            return false;
        }
        return true;
    }

    /**
     * Gibt den CardLayout zur&uuml;ck, der f&uuml;r die Navigation innerhalb des CardLayout zust&auml;ndig ist.
     * @return den CardLayout aus dem GUI-Objekt.
     */
    private CardLayout getLayout() {
        // Cached on first use. guiContainer gets its CardLayout in initComponents.
        if( cardLayout == null ) {
            cardLayout = (CardLayout)guiContainer.getLayout();
        }
        return cardLayout;
    }

    /**
     * @return das Hauptpanel
     * @see BPluginGUI#getPanel()
     */
    public JPanel getPanel() {
        return mainPanel;
    }

    /**
     * @return das Panel, das den CardLayout-Container enth&auml;lt
     * @see BPluginGUI#getContentPane()
     */
    public JPanel getContentPane() {
        return contentPane;
    }

    /**
     * Erlaubt die lokale Verarbeitung von Kommandos &uuml;ber eine abgeleitete Klasse.
     * @param sender Das instanziierte Objekt, welches die Kommandoanfrage gestellt hat.
     * @param cmdObj Eine Subklasse von BCommandEvent, die das eigentliche Kommando und
     * alle gebrauchten Daten daf&uuml;r kapselt.
     */
    protected boolean localProcessedEvent(Object sender, BCommandEvent cmdObj) {
        if( sender instanceof BPluginGUI == false ) {
            return false;
        }
        BPluginGUI pluginGUI = (BPluginGUI)sender;
        // Select and add requests bring the GUI to the front, embedded or detached. They count as
        // handled even when that fails; the failure is only logged.
        if( cmdObj instanceof BSelectWindowCE || cmdObj instanceof BAddWindowCE ) {
            if( isStandAlone() == false ) {
                showWindow();
            }
            if( embeddedGUI2Front(pluginGUI) == false ) {
                Debug.doPrintln("konnte nicht in den Vordergrund bringen", Debug.kWarningLevel);
            }

            return true;
        } else if( cmdObj instanceof BCloseWindowCE ) {
            disposeNewWindow(pluginGUI.getInvokerLabel());
            return true;
        }
        return false;
    }

    //====================================================== private inner classes
    /**
     * Reagiert auf die Beendigung eines Senders (BPluginGUI)
     */
    private class BCmdWindowListener4InternalGUI extends BWindowAdapter {

        P gui = null;
        /**
         * Stays null with the shorter constructors, so reAddGUI then falls back to the invoker
         * label.
         */
        String labelKey = null;
        boolean panelRemovedFromGUI = false;

        /**
         * Konstruktor
         * @param pluginGUI
         */
        public BCmdWindowListener4InternalGUI(P pluginGUI) {
            this.gui = pluginGUI;
        }

        /**
         * Konstruktor
         * @param pluginGUI
         * @param labelKey
         */
        public BCmdWindowListener4InternalGUI(P pluginGUI, String labelKey) {
            this.gui = pluginGUI;
            this.labelKey = labelKey;
        }

        /**
         * Konstruktor
         * @param pluginGUI
         * @param labelKey
         * @param panelRemovedFromGUI
         */
        public BCmdWindowListener4InternalGUI(P pluginGUI, String labelKey, boolean panelRemovedFromGUI) {
            this.gui = pluginGUI;
            this.labelKey = labelKey;
            this.panelRemovedFromGUI = panelRemovedFromGUI;
        }

        /**
         * Kommandooberfl&auml;che wird geschlossen
         * @param bwe
         */
        public void windowClosed(BWindowEvent bwe) {
            // Container wieder freigeben
            if( panelRemovedFromGUI ) {
                try {
                    ((JScrollPane)gui.getPanel().getComponent(0)).setViewportView(gui.getContentPane());
                } catch( Exception thr2 ) {
                }
            }
            // The GUI is re-embedded before unload() is called on it.
            reAddGUI(gui, labelKey);
            gui.unload();
        }
    }
} // class AbstractBPluginGUICardContainer
