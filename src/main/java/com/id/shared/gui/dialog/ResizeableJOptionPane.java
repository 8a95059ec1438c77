package com.id.shared.gui.dialog;

import com.id.shared.BStringList;
import com.id.shared.app.util.TextUtils;
import com.id.shared.gui.dialect.BDialect;
import com.id.shared.log.CustomLogging;
import com.id.shared.log.CustomLoggingManagerFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

/**
 * JOptionPane whose static dialogs are resizable. The detailed variants add a second card with the
 * details, reached by a toggle button.
 */
public class ResizeableJOptionPane extends JOptionPane {

    /**
     * Shared by every details pane. The listener keeps no state, so one instance serves all
     * dialogs.
     */
    private final static HyperlinkListener DETAILEDPANE_HYPERLINK_LISTENER = new DefaultHyperlinkListener();

    private static class DefaultHyperlinkListener implements HyperlinkListener {

        @Override
        public void hyperlinkUpdate(HyperlinkEvent evt) {
            // Only a click counts. ENTERED and EXITED hover events are ignored.
            if (HyperlinkEvent.EventType.ACTIVATED.equals(evt.getEventType())) {
                final URL link = evt.getURL();
                // getURL() is null when the href cannot be turned into a URL, so such links do
                // nothing.
                if (link != null) {
                    try {
                        // Desktop.getDesktop() throws when the desktop is unsupported, so support
                        // is checked first.
                        Desktop defaultDesktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                        if (defaultDesktop != null && defaultDesktop.isSupported(Desktop.Action.BROWSE)) {
                            defaultDesktop.browse(link.toURI());
                        } else {
                            toClipboard(link, null);
                        }
                    } catch (Exception ex) {
                        // Any failure, such as a bad URI syntax or no registered browser, still
                        // leaves the user with the link on the clipboard.
                        toClipboard(link, ex);
                    }
                }
            }
        }

        /**
         * ex is null when browsing is unsupported, and non-null when browsing was tried and
         * failed. It only picks the log message.
         */
        private void toClipboard(URL link, Exception ex) {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(link.toExternalForm()), null);
            CustomLogging logger = CustomLoggingManagerFactory.getInstance().getCustomLogging(ResizeableJOptionPane.class);
            if (ex == null) {
                logger.warn(
                        "Opening link in systems default browser is not supported but URL was copied to clipboard to simply paste into browser manually!");
            } else {
                logger.warn(
                        "Opening link in systems default browser failed but URL was copied to clipboard to simply paste into browser manually!", ex);
            }
        }
    }

    public ResizeableJOptionPane() {
        super();
    }

    /**
     * @param message
     *            the message object to display
     */
    public ResizeableJOptionPane(Object message) {
        super(message);
    }

    /**
     * @param message
     *            the Object to display
     * @param messageType
     *            the message type for the icon (ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
     *            QUESTION_MESSAGE or PLAIN_MESSAGE)
     */
    public ResizeableJOptionPane(Object message, int messageType) {
        super(message, messageType);
    }

    /**
     * @param message
     *            the Object to display
     * @param messageType
     *            the message type for the icon (ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
     *            QUESTION_MESSAGE or PLAIN_MESSAGE)
     * @param optionType
     *            an integer indicating the options available on the dialog; one of: DEFAULT_OPTION,
     *            YES_NO_OPTION, YES_NO_CANCEL_OPTION, OK_CANCEL_OPTION
     */
    public ResizeableJOptionPane(Object message, int messageType, int optionType) {
        super(message, messageType, optionType);
    }

    /**
     * @param message
     *            the Object to display
     * @param messageType
     *            the message type for the icon (ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
     *            QUESTION_MESSAGE or PLAIN_MESSAGE)
     * @param optionType
     *            an integer indicating the options available on the dialog; one of: DEFAULT_OPTION,
     *            YES_NO_OPTION, YES_NO_CANCEL_OPTION, OK_CANCEL_OPTION
     * @param icon
     *            the icon to display in the dialog
     */
    public ResizeableJOptionPane(Object message, int messageType, int optionType, Icon icon) {
        super(message, messageType, optionType, icon);
    }

    /**
     * @param message
     *            the Object to display
     * @param messageType
     *            the message type for the icon (ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
     *            QUESTION_MESSAGE or PLAIN_MESSAGE)
     * @param optionType
     *            an integer indicating the options available on the dialog; one of: DEFAULT_OPTION,
     *            YES_NO_OPTION, YES_NO_CANCEL_OPTION, OK_CANCEL_OPTION
     * @param icon
     *            the icon to display in the dialog
     * @param options
     *            an array of objects indicating the possible choices the user can make; if the objects are components,
     *            they are rendered properly; non-String objects are rendered using their toString methods; if this
     *            parameter is null, the options are determined by the Look and Feel
     */
    public ResizeableJOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options) {
        super(message, messageType, optionType, icon, options);
    }

    /**
     * @param message
     *            the Object to display
     * @param messageType
     *            the message type for the icon (ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
     *            QUESTION_MESSAGE or PLAIN_MESSAGE)
     * @param optionType
     *            an integer indicating the options available on the dialog; one of: DEFAULT_OPTION,
     *            YES_NO_OPTION, YES_NO_CANCEL_OPTION, OK_CANCEL_OPTION
     * @param icon
     *            the icon to display in the dialog
     * @param options
     *            an array of objects indicating the possible choices the user can make; if the objects are components,
     *            they are rendered properly; non-String objects are rendered using their toString methods; if this
     *            parameter is null, the options are determined by the Look and Feel
     * @param initialValue
     *            the object that represents the default selection for the dialog; only meaningful if you are using the
     *            SelectionDialog option dialog type, otherwise it is ignored; if null, the Look and Feel chooses a
     *            value
     */
    public ResizeableJOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options, Object initialValue) {
        super(message, messageType, optionType, icon, options, initialValue);
    }

    /**
     * OK_OPTION and YES_OPTION are both 0, so this case serves both. Any other value, including
     * CLOSED_OPTION, throws.
     */
    public static String getLocalButtonTextForComponent(int defaultOption, Component parentComponent) throws IllegalArgumentException {

        String buttonText;
        switch (defaultOption) {
            case OK_OPTION :
                buttonText = getLocalStringForComponent("OptionPane.yesButtonText", parentComponent);
                break;
            case NO_OPTION :
                buttonText = getLocalStringForComponent("OptionPane.noButtonText", parentComponent);
                break;
            case CANCEL_OPTION :
                buttonText = getLocalStringForComponent("OptionPane.cancelButtonText", parentComponent);
                break;
            default :
                throw new IllegalArgumentException(defaultOption + " is not a valid default option value");
        }
        return buttonText;
    }

    public static int showConfirmDialog(Component parentComponent, Object message) {
        return showConfirmDialog(parentComponent, message, getLocalStringForComponent("OptionPane.titleText", parentComponent), YES_NO_CANCEL_OPTION);
    }

    public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType) {
        return showConfirmDialog(parentComponent, message, title, optionType, QUESTION_MESSAGE);
    }

    public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType, int messageType) {
        return showConfirmDialog(parentComponent, message, title, optionType, messageType, null);
    }

    public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon) {
        return showOptionDialog(parentComponent, message, title, optionType, messageType, icon, null, null);
    }

    public static int showDetailedConfirmDialog(Component parentComponent, Object message, BStringList details) {
        return showDetailedConfirmDialog(parentComponent, message, details, getLocalStringForComponent("OptionPane.titleText", parentComponent),
                YES_NO_CANCEL_OPTION);
    }

    public static int showDetailedConfirmDialog(Component parentComponent, Object message, BStringList details, String title, int optionType) {
        return showDetailedConfirmDialog(parentComponent, message, details, title, optionType, QUESTION_MESSAGE);
    }

    public static int showDetailedConfirmDialog(Component parentComponent, Object message, BStringList details, String title, String showDetailedLabel,
            String hideDetailedLabel, int optionType) {
        return showDetailedConfirmDialog(parentComponent, message, details, title, showDetailedLabel, hideDetailedLabel, optionType, QUESTION_MESSAGE);
    }

    public static int showDetailedConfirmDialog(Component parentComponent, Object message, BStringList details, String title, int optionType,
            int messageType) {
        return showDetailedConfirmDialog(parentComponent, message, details, title, null, null, optionType, messageType, null);
    }

    public static int showDetailedConfirmDialog(Component parentComponent, Object message, BStringList details, String title, String showDetailedLabel,
            String hideDetailedLabel, int optionType, int messageType) {
        return showDetailedConfirmDialog(parentComponent, message, details, title, showDetailedLabel, hideDetailedLabel, optionType, messageType, null);
    }

    public static int showDetailedConfirmDialog(Component parentComponent, Object message, BStringList details, String title, String showDetailedLabel,
            String hideDetailedLabel, int optionType, int messageType, Icon icon) {
        // Null or empty details fall through to a plain dialog without the toggle.
        if (details != null && details.getCount() >= 1) {
            // special case: simple string message and details with only exactly the same message -> no need to
            // show details!
            if (message instanceof String) {
                String msg = (String) message;
                // Exactly one detail that matches the message, ignoring case, adds nothing, so no
                // toggle is shown.
                if (details.getCount() < 2 && details.get(0).equalsIgnoreCase(msg)) {
                    return showOptionDialog(parentComponent, message, title, optionType, messageType, icon, null, null);
                }
            }

            // special case: multiple string message (list of messages for each single details as it would look like) and
            // details with only exactly the same messages -> no need
            // to show details!
            if (message instanceof String[]) {
                // removeAll drops every occurrence of each message, ignoring order and
                // case-sensitively. Message {"a","b"} with details ["a","b","a"] leaves nothing,
                // so no toggle. Details ["a","c"] leave "c", so the toggle is shown.
                @SuppressWarnings("null")
                List<String> msgList = Arrays.asList((String[]) message);
                // Works on a new Vector so removeAll never alters the caller's details list.
                Vector<String> dumpedDetails = new Vector<String>(details.internal());
                if (msgList != null) {
                    dumpedDetails.removeAll(msgList);
                }
                if (dumpedDetails.size() < 1) {
                    // details were empty or equal to message -> no need to show details!
                    return showOptionDialog(parentComponent, message, title, optionType, messageType, icon, null, null);
                }
            }

            JPanel messagePane = getDetailedMessagePane(message, details, showDetailedLabel, hideDetailedLabel);
            // Returns the value from showOptionDialog: a JOptionPane option constant, or
            // CLOSED_OPTION.
            return showOptionDialog(parentComponent, messagePane, title, optionType, messageType, icon, null, null);
        }

        return showOptionDialog(parentComponent, message, title, optionType, messageType, icon, null, null);
    }

    public static void showErrorDialog(Component parentComponent, Object message) {
        showMessageDialog(parentComponent, message, BDialect.getString(ResizeableJOptionPane.class, "error"), ERROR_MESSAGE);
    }

    public static void showErrorDialog(Component parentComponent, Object message, String title) {
        showMessageDialog(parentComponent, message, title, ERROR_MESSAGE);
    }

    public static void showDetailedErrorDialog(Component parentComponent, Object message, BStringList details) {
        showDetailedMessageDialog(parentComponent, message, details, BDialect.getString(ResizeableJOptionPane.class, "error"), ERROR_MESSAGE);
    }

    public static void showDetailedErrorDialog(Component parentComponent, Object message, BStringList details, String title, String showLabel,
            String hideLabel) {
        showDetailedMessageDialog(parentComponent, message, details, title, showLabel, hideLabel, ERROR_MESSAGE);
    }

    public static void showMessageDialog(Component parentComponent, Object message) {
        showMessageDialog(parentComponent, message, getLocalStringForComponent("OptionPane.messageDialogTitle", parentComponent), INFORMATION_MESSAGE);
    }

    public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType) {
        showMessageDialog(parentComponent, message, title, messageType, null);
    }

    public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType, Icon icon) {
        showOptionDialog(parentComponent, message, title, JOptionPane.DEFAULT_OPTION, messageType, icon, null, null);
    }

    public static void showDetailedMessageDialog(Component parentComponent, Object message, BStringList details) {
        showDetailedMessageDialog(parentComponent, message, details, getLocalStringForComponent("OptionPane.messageDialogTitle", parentComponent), null, null,
                INFORMATION_MESSAGE);
    }

    public static void showDetailedMessageDialog(Component parentComponent, Object message, BStringList details, String showLabel, String hideLabel) {
        showDetailedMessageDialog(parentComponent, message, details, getLocalStringForComponent("OptionPane.messageDialogTitle", parentComponent),
                showLabel, hideLabel, INFORMATION_MESSAGE);
    }

    public static void showDetailedMessageDialog(Component parentComponent, Object message, BStringList details, String title, int messageType) {
        showDetailedMessageDialog(parentComponent, message, details, title, null, null, messageType, null);
    }

    public static void showDetailedMessageDialog(Component parentComponent, Object message, BStringList details, String title, String showLabel,
            String hideLabel, int messageType) {
        showDetailedMessageDialog(parentComponent, message, details, title, showLabel, hideLabel, messageType, null);
    }

    public static void showDetailedMessageDialog(Component parentComponent, Object message, BStringList details, String title, int messageType, Icon icon) {
        showDetailedMessageDialog(parentComponent, message, details, title, null, null, messageType, icon);
    }

    public static void showDetailedMessageDialog(Component parentComponent, Object message, BStringList details, String title, String showLabel,
            String hideLabel, int messageType, Icon icon) {
        if (details != null && details.getCount() >= 1) {
            // special case: simple string message and details with only exactly the same message -> no need to
            // to show details!
            if (message instanceof String) {
                String msg = (String) message;
                if (details.getCount() < 2 && details.get(0).equalsIgnoreCase(msg)) {
                    showMessageDialog(parentComponent, message, title, messageType, icon);
                    return;
                }
            }

            // special case: multiple string message (list of messages for each single details as it would look like) and
            // details with only exactly the same messages -> no need
            // to show details!
            if (message instanceof String[]) {
                // Same matching as in showDetailedConfirmDialog: case-sensitive, and every
                // duplicate is removed.
                @SuppressWarnings("null")
                List<String> msgList = Arrays.asList((String[]) message);
                Vector<String> dumpedDetails = new Vector<String>(details.internal());
                if (msgList != null) {
                    dumpedDetails.removeAll(msgList);
                }
                if (dumpedDetails.size() < 1) {
                    // details were empty or equal to message -> no need to show details!
                    showMessageDialog(parentComponent, message, title, messageType, icon);
                    return;
                }
            }

            JPanel messagePane = getDetailedMessagePane(message, details, showLabel, hideLabel);
            // DEFAULT_OPTION gives a single OK button, as in showMessageDialog.
            showOptionDialog(parentComponent, messagePane, title, DEFAULT_OPTION, messageType, icon, null, null);
            return;
        }
        showMessageDialog(parentComponent, message, title, messageType, icon);
    }

    /**
     * Shows a modal, resizable dialog and blocks until it closes. With options null it returns the
     * chosen option constant. With options given it returns the index of the chosen entry. It
     * returns CLOSED_OPTION when the window is closed or nothing matches.
     */
    public static int showOptionDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon,
            Object[] options, Object initialValue) {
        final JOptionPane pane = new JOptionPane(message, messageType, optionType, icon, options, initialValue);

        pane.setInitialValue(initialValue);
        // Takes the orientation of the parent, or of the root frame when there is none, so
        // right-to-left locales are mirrored.
        pane.setComponentOrientation(((parentComponent == null) ? getRootFrame() : parentComponent).getComponentOrientation());

        int style = messageType;
        pane.setMessageType(style);

        JDialog dialog = pane.createDialog(parentComponent, title);
        dialog.setResizable(true);
        // createDialog has already packed the dialog. This widens it 25 pixels past the packed
        // width, e.g. 300 to 325, and keeps the height.
        dialog.setSize(dialog.getSize().width + 25, dialog.getSize().height);
        dialog.toFront();

        // Must run before setVisible, because setVisible on the modal dialog blocks until it is
        // closed.
        pane.selectInitialValue();

        dialog.setVisible(true);
        // getValue() below still works after dispose; the pane keeps its value.
        dialog.dispose();

        Object selectedValue = pane.getValue();

        // A null value means the window was closed without a button being pressed.
        if (selectedValue == null) {
            return CLOSED_OPTION;
        }
        if (options == null) {
            if (selectedValue instanceof Integer) {
                return ((Integer) selectedValue);
            }
            return CLOSED_OPTION;
        }
        int counter = 0;
        int maxCounter = options.length;
        while (counter < maxCounter) {
            // Compares with equals, so with duplicate option objects the first index wins.
            if (options[counter].equals(selectedValue)) {
                return counter;
            }
            counter++;
        }
        return CLOSED_OPTION;
    }

    /**
     * Uses this pane's own message. Unlike the static variants, it returns the dialog without
     * showing it.
     */
    public JDialog createDetailedDialog(Component parentComponent, BStringList details, String title) throws HeadlessException {
        return createDetailedDialog(parentComponent, details, title, null, null);
    }

    public JDialog createDetailedDialog(Component parentComponent, BStringList details, String title, String showLabel, String hideLabel)
            throws HeadlessException {
        // The same skip rules as the static detailed dialogs apply. In those cases a plain,
        // non-resizable dialog from createDialog is returned.
        if (details != null && details.getCount() >= 1) {
            Object msg = getMessage();

            // special case: simple string message and details with only exactly the same message -> no need to
            // to show details!
            if (msg instanceof String) {
                String message = (String) msg;
                if (details.getCount() < 2 && details.get(0).equalsIgnoreCase(message)) {
                    return createDialog(parentComponent, title);
                }
            }

            // special case: multiple string message (list of messages for each single details as it would look like) and
            // details with only exactly the same messages -> no need
            // to show details!
            if (msg instanceof String[]) {
                @SuppressWarnings("null")
                List<String> msgList = Arrays.asList((String[]) msg);
                Vector<String> dumpedDetails = new Vector<String>(details.internal());
                if (msgList != null) {
                    dumpedDetails.removeAll(msgList);
                }
                if (dumpedDetails.size() < 1) {
                    // details were empty or equal to message -> no need to show details!
                    return createDialog(parentComponent, title);
                }
            }

            JPanel messagePane = getDetailedMessagePane(this.message, details, showLabel, hideLabel);
            // Replaces this pane's message with the card panel, so getMessage() afterwards returns
            // the panel, not the original message.
            setMessage(messagePane);
            JDialog dialog = createDialog(parentComponent, title);
            dialog.setResizable(true);
            return dialog;
        }
        return createDialog(parentComponent, title);
    }

    /**
     * Prefers the parent's locale so the texts match the component. Without a parent it uses the
     * JVM default locale.
     */
    private static String getLocalStringForComponent(String key, Component parentComponent) {
        return UIManager.getString(key, (parentComponent == null) ? Locale.getDefault() : parentComponent.getLocale());
    }

    // Builds a message pane with buttons to toggle between the message and its details
    protected static JPanel getDetailedMessagePane(Object message, BStringList details) {
        return getDetailedMessagePane(message, details, null, null);
    }

    /**
     * Null labels fall back to the localized show and hide texts. The labels also serve as card
     * names, so they must differ, or show(hideLabel) below cannot find the message card.
     */
    protected static JPanel getDetailedMessagePane(Object message, BStringList details, String showLabel, String hideLabel) {
        if (showLabel == null) {
            showLabel = BDialect.getString(ResizeableJOptionPane.class, "show_details");
        }
        if (hideLabel == null) {
            hideLabel = BDialect.getString(ResizeableJOptionPane.class, "hide_details");
        }
        final JPanel messagePane = new JPanel();
        final CardLayout cardLayout = new CardLayout();
        messagePane.setLayout(cardLayout);

        final ActionListener switchActionListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // next() alternates between the two cards, so one listener serves both buttons.
                cardLayout.next(messagePane);
            }
        };

        JPanel layoutPanel1 = new JPanel();
        layoutPanel1.setLayout(new BorderLayout());
        // Takes the first child of a throwaway JOptionPane built for the message, so the message
        // is laid out by the look and feel as in a plain option pane.
        layoutPanel1.add(new JOptionPane(message).getComponent(0), BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        JButton button = new JButton(showLabel);
        button.addActionListener(switchActionListener);
        buttonPanel.add(button);
        layoutPanel1.add(buttonPanel, BorderLayout.SOUTH);

        messagePane.add(hideLabel, layoutPanel1);

        // required to determine necessary dimension of message pane!
        Dimension preferredLayoutSize = cardLayout.preferredLayoutSize(messagePane);

        // create details text for second card
        JEditorPane detailText = new JEditorPane();
        String text;
        // Details count as HTML only when the first entry starts with "<HTML>", ignoring case.
        // Later entries are not checked.
        if (details != null && details.getCount() > 0 && TextUtils.startsWithIgnoreCase(details.get(0), "<HTML>")) {
            detailText.setContentType("text/html");
            // HTML ignores raw line breaks, so each newline becomes <BR> to keep the entries on
            // separate lines.
            text = details.toPrettyString().replace("\n", "<BR>");

            Font font = UIManager.getFont("Label.font");
            // Makes the HTML text use the label font instead of the editor's default, e.g. "body {
            // font-family: Dialog; font-size: 12pt; }".
            String bodyRule = String.format("body { font-family: %s; font-size: %dpt; }", font.getFamily(), font.getSize());
            ((HTMLDocument) detailText.getDocument()).getStyleSheet().addRule(bodyRule);
            // Hyperlinks only exist in HTML content, so the listener is added just in this branch.
            detailText.addHyperlinkListener(DETAILEDPANE_HYPERLINK_LISTENER);
        } else {
            text = (details == null) ? null : details.toPrettyString();
        }
        detailText.setText(text);
        // JEditorPane fires hyperlink events only while it is not editable. Transparency and no
        // border below make the text look like a label.
        detailText.setEditable(false);
        detailText.setOpaque(false);
        detailText.setBorder(null);

        JPanel layoutPanel2 = new JPanel();
        layoutPanel2.setLayout(new BorderLayout());
        // Long details scroll inside this pane instead of stretching the dialog.
        layoutPanel2.add(new JScrollPane(detailText), BorderLayout.CENTER);
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        button = new JButton(hideLabel);
        button.addActionListener(switchActionListener);
        buttonPanel.add(button);
        layoutPanel2.add(buttonPanel, BorderLayout.SOUTH);

        messagePane.add(showLabel, layoutPanel2);

        // now switch to first card
        cardLayout.show(messagePane, hideLabel);
        // Pins the size measured with only the message card present. Switching to the details card
        // therefore keeps the dialog size, and the details scroll.
        messagePane.setPreferredSize(preferredLayoutSize);

        return messagePane;
    }
}
