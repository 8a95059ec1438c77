package com.id.shared.gui.io;

import com.id.shared.FileUtils;
import com.id.shared.Utils;
import com.id.shared.app.util.TextUtils;
import com.id.shared.gui.SwingWorker;
import com.id.shared.gui.utils.IconFactory;
import com.id.shared.gui.windowmanager.bwt.BSwingUtilities;
import com.id.shared.io.FileLinesIterator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * {@link JFileChooser}-Accessory zum Einlesen von plain-text-Dateien. Sie ermöglicht
 * die Auswahl der Start-Zeile und einer Spalte(default: gesamte Zeile) in der Datei, sowie der Spalten-Trenner. Die {@link Charset}
 * in der die Dateiinhalte interpretiert werden soll, kann entweder aus der Liste direkt vom Benutzer ausgewählt oder
 * über {@link EncodingDetector} automatisch ermittelt werden.
 */
@SuppressWarnings("rawtypes")
public class ReadPlainTextFileAccessory<E> extends JPanel implements PropertyChangeListener {

	/** vordefinierte Seperatoren */
	private enum SEPARATOR {
		TAB("\\t", "Tabulator"), SEM(";", "Semikolon"), COM(",", "Komma"), PIPE("\\|", "Pipe");

		final String regEx;

		final String label;

		SEPARATOR(String regEx, String label) {
			this.regEx = regEx;
			this.label = label;
		}
	}

	// speichert den jeweiligen 'Enable'-Status, der disabled Komponenten
	private final Hashtable oldEnabledStates = new Hashtable();

	private Action autoDetectEncoding = null;

	private File lastSelection = null;

	private boolean directorySelectable = false;

	/** versucht die Zeichenkodierung der ausgewählten Datei automatisch zu erkennen*/
	JButton autoDetectEncodingButton;

	/** liste der, v.a. dem Benutzer, zur Auswahl angebotenen Zeichenkodierungen */
	JComboBox encodingCombobox;

	/** Spinner zur Angabe, ab welcher Zeile der Inhalt gelesen werden soll(1-N) */
	JSpinner startLineSpinner;

	/** Spinner zur Angabe, aus welcher Spalte der Inhalt gelesen werden soll(0-N). 0 = alle */
	JSpinner columnIndexSpinner;

	/** liste, die die verarbeiteten/angebotenen Daten darstellt */
	JList previewList;

	/** Combobox zur Auswahl des Spalten-Trenners */
	JComboBox separatorComboBox;

	private final SwingWorker encodingDetector;

	/**
	 * Initialisiert ein FileChooser-Accessory Objekt, um neben der Dateiauswahl ein Objekt der
	 * übergebenen Art zu ermitteln.
	 * 
	 * @param encodings
	 *            die Liste der anzubietenden {@link Charset}s
	 * @param obtainStartLine
	 *            {@code true} : es kann auch eine Start-Zeile ausgewählt werden
	 * @param obtainColumnIndex
	 *            {@code true} : es kann eine bestimmte Spalte für weitere Albtracht ausgewählt werden
	 * 
	 * @throws IllegalArgumentException
	 *             wenn keine Encodings angegeben wurden
	 * 
	 * @see #init(boolean, boolean, Object[])
	 */
	public ReadPlainTextFileAccessory(boolean obtainStartLine, boolean obtainColumnIndex, E... encodings) throws IllegalArgumentException {
		// Built first so an empty encodings array fails with IllegalArgumentException before any
		// component is created.
		encodingDetector = new EncodingDetector(encodings);
		// Must run before init, which uses the components created here.
		initComponents();
		init(obtainStartLine, obtainColumnIndex, encodings);
	}

	/**
	 * registriert alle Komponeneten und initialisiert die Daten
	 * 
	 * @param obtainStartLine
	 *            {@code true} : es kann auch eine Start-Zeile ausgewählt werden
	 * @param obtainColumnIndex
	 *            {@code true} : es kann eine bestimmte Spalte für weitere Albtracht ausgewählt werden
	 * @param encodings
	 *            die Liste der zur Verfügung stehenden {@link Charset}s
	 * 
	 * @throws NullPointerException
	 */
	protected boolean init(boolean obtainStartLine, boolean obtainColumnIndex, E... encodings) throws NullPointerException {
		// Encodings
		encodingCombobox.setModel(new DefaultComboBoxModel(encodings));
		encodingCombobox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				// Each selection change fires DESELECTED for the old item and SELECTED for the new
				// one; only the latter rebuilds the preview.
				if (itemEvent.getStateChange() == ItemEvent.DESELECTED) return;

				File selection;
				// Only regular files are re-read; directories and missing selections are left
				// alone.
				if ((selection = getLastSelection()) == null || !selection.isFile()) return;

				updatePreview(selection);
			}
		});

		autoDetectEncoding = new AbstractAction("autodetect", IconFactory
			.getInstance("/com/id/shared/images/eclipse/find_obj.gif")) {
			/**
			 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				// Ignores clicks while a detection is already running.
				if (encodingDetector.isWorking()) return;

				encodingDetector.start();
			}
		};
		autoDetectEncoding.putValue(Action.SHORT_DESCRIPTION,
			"<html>Versucht die Zeichenkodierung automatisch zu erkennen.<BR><i>Als Default wird 'ISO 8859-1' angenommen.</i></html>");
		autoDetectEncodingButton.setAction(autoDetectEncoding);
		// Removes the "autodetect" name copied by setAction, so only the icon shows.
		autoDetectEncodingButton.setText(null);
		autoDetectEncodingButton.setHorizontalTextPosition(SwingConstants.CENTER);
		autoDetectEncodingButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		// Startzeile
		startLineSpinner.getModel().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				File selection;
				if ((selection = getLastSelection()) == null || !selection.isFile()) return;

				updatePreview(selection);
			}
		});

		// Vorschau
		final PreviewListModel previewListModel = new PreviewListModel();
		previewList.setModel(previewListModel);

		// Spalten-Trenner
		separatorComboBox.setModel(new DefaultComboBoxModel(SEPARATOR.values()));
		separatorComboBox.setRenderer(new SeparatorComboBoxRenderer());

		separatorComboBox.setEditor(new SeparatorComboBoxEditor());
		JTextField editor = (JTextField) separatorComboBox.getEditor().getEditorComponent();
		if (separatorComboBox.getPrototypeDisplayValue() != null) {
			// The prototype is SEM, whose toString is its name, so the editor gets 3 columns.
			editor.setColumns(separatorComboBox.getPrototypeDisplayValue().toString().length());
		}

		separatorComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				if (itemEvent.getStateChange() == ItemEvent.DESELECTED) return;

				// The item is either a SEPARATOR or a typed regular expression string.
				previewListModel.setSeparatorRegEx(getRegularExpression(itemEvent.getItem()));
			}
		});

		// Spaltenummer
		columnIndexSpinner.getModel().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				int index = -1;
				Number num = ((SpinnerNumberModel) e.getSource()).getNumber();
				if (num != null) {
					index = num.intValue();
				}

				// The separator only matters when a single column is chosen.
				final boolean setSeparatorEnabled = (index > 0);
				if (setSeparatorEnabled ^ separatorComboBox.isEnabled()) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							separatorComboBox.setEnabled(setSeparatorEnabled);
						}
					});
				}
				// Spinner value 0 (whole line) becomes column index -1, which makes
				// calculateProcessedValue return the raw line; spinner 3 becomes index 2, the
				// third token.
				previewListModel.setColumnIndex(index - 1);
			}
		});

		// Sets the initial separator state, since the listener above only reacts to later changes.
		Number num = ((SpinnerNumberModel) columnIndexSpinner.getModel()).getNumber();
		boolean value = (num != null && num.intValue() > 0);
		if (value ^ separatorComboBox.isEnabled()) {
			separatorComboBox.setEnabled(value);
		}

		// Start-Line
		startLineSpinner.getParent().setVisible(obtainStartLine);
		startLineSpinner.setValue(0);

		// Spalte
		columnIndexSpinner.getParent().setVisible(obtainColumnIndex);
		columnIndexSpinner.setValue(0);

		// Separator
		separatorComboBox.getParent().setVisible(obtainColumnIndex);
		// No separator selected, so the preview model keeps lines whole until one is chosen.
		separatorComboBox.setSelectedIndex(-1);

		return true;
	}

	/**
	 * gibt den Namen des, die Datei-Zeichen interpretierenden, {@link Charset}-Namens zurück
	 * 
	 * @param selectedItem
	 *            das ausgewählte Element
	 * @return sprechender Charset-Name
	 * 
	 * @see Object#toString()
	 */
	protected String getCharsetName(E selectedItem) {
		// A null selection falls back to the platform default charset.
		return ((selectedItem != null) ? selectedItem.toString() : Charset.defaultCharset().name());
	}

	/**
	 * @return the selected encoding
	 */
	public E getSelectedEncoding() {
		return (E) encodingCombobox.getSelectedItem();
	}

	/**
	 * selects the encoding object inside the {@link JComboBox}
	 * @param encoding object
	 */
	public void setSelectedEncoding(E encoding) {
		encodingCombobox.setSelectedItem(encoding);
	}

	/**
	 * @return the selected StartLine
	 */
	public int getSelectedStartLine() {
		Number num = ((SpinnerNumberModel) startLineSpinner.getModel()).getNumber();
		return ((num == null) ? -1 : num.intValue());
	}

	/**
	 * set the StartLine to process; minimum is 1
	 * @param startLine startLine to process
	 */
	public void setSelectedStartLine(int startLine) {
		// Values below 1 are clamped to 1.
		startLineSpinner.setValue((startLine < 1) ? 1 : startLine);
	}

	/**
	 * @return the column to use
	 */
	public int getSelectedColumn() {
		Number num = ((SpinnerNumberModel) columnIndexSpinner.getModel()).getNumber();
		return ((num == null) ? -1 : num.intValue());
	}

	/**
	 * set the column to use. use '0' for all columns
	 * @param column the column to use
	 */
	public void setSelectedColumn(int column) {
		// Values below 0 are clamped to 0, meaning the whole line.
		columnIndexSpinner.setValue((column < 0) ? 0 : column);
	}

	/**
	 * @return the separator to use
	 */
	public String getSelectedSeparator() {
		// Null when no separator is selected.
		return getRegularExpression(separatorComboBox.getSelectedItem());
	}

	/**
	 * @param separator is the regular expression of the new separator
	 */
	public void setSelectedSeparator(String separator) {
		separatorComboBox.setSelectedItem(getSeparatorItem(separator));
	}

	/** extract the regular expression from a separator-object inside the JCombobox */
	private static String getRegularExpression(Object selectedItem) {
		if (selectedItem instanceof SEPARATOR) {
			SEPARATOR separator = (SEPARATOR)selectedItem;
			return separator.regEx;
		}
		// Anything that is not a predefined separator is used as a regular expression via
		// toString.
		return selectedItem == null ? null :  selectedItem.toString();
	}

	/** create a separator-object from a regular expression */
	private static Object getSeparatorItem(String regularExpression) {
		// Null or empty clears the selection; a known regex maps to its constant, so ";" selects
		// SEM and shows its label.
		if (regularExpression == null || regularExpression.isEmpty()) {
			return null;
		}
		
		// check for predefined separators
		for (SEPARATOR separator : SEPARATOR.values()) {
			if (regularExpression.equals(separator.regEx)) {
				return separator;
			}
		}
		
		// just return the regular expression
		return regularExpression;
	}

	/**
	 * Registriert sich beim uebergebenen {@link JFileChooser}-Objekt
	 * 
	 * @param fileChooser
	 *            das registrierte {@link JFileChooser}-Objekt
	 * @return <code>true</code> : Accessory wurde erfolgreich registriert<br>
	 *         <code>false</code> : --O--
	 * 
	 * @see #propertyChange(PropertyChangeEvent)
	 */
	public boolean register(JFileChooser fileChooser) {
		// Refuses a second registration on the same chooser, which would add every listener twice.
		if (fileChooser == null || equals(fileChooser.getAccessory())) {
			// kein Dialog oder bereits registriert
			return false;
		}

		fileChooser.setAccessory(this);

		/*
		 * In diesem Accessory soll auf Änderungen im Dialog reagiert werden
		 * 
		 * Falls sich das Verzeichnis ändert ist die Änderung der Datei zu übernehmen
		 */
		fileChooser.addPropertyChangeListener(JFileChooser.DIRECTORY_CHANGED_PROPERTY, this);
		fileChooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
		fileChooser.addPropertyChangeListener(JFileChooser.FILE_SELECTION_MODE_CHANGED_PROPERTY, this);
		fileChooser.addPropertyChangeListener(JFileChooser.ACCESSORY_CHANGED_PROPERTY, this);

		// FILE_SELECTION_MODE
		setDirectorySelectable(fileChooser.getFileSelectionMode() != JFileChooser.FILES_ONLY);
		return true;
	}

	/**
	 * Meldet das Accessory beim JFileChooser-Dialog ab
	 * 
	 * @param fileChooser
	 *            der JFileChooser-Dialog
	 * @return true : abgemeldet<br>
	 *         false : kein Dialog übergeben
	 * 
	 * @see #register(JFileChooser)
	 */
	private boolean unregister(JFileChooser fileChooser) {
		if (fileChooser == null)
			return false;

		fileChooser.removePropertyChangeListener(JFileChooser.DIRECTORY_CHANGED_PROPERTY, this);
		fileChooser.removePropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
		fileChooser.removePropertyChangeListener(JFileChooser.FILE_SELECTION_MODE_CHANGED_PROPERTY, this);
		fileChooser.removePropertyChangeListener(JFileChooser.ACCESSORY_CHANGED_PROPERTY, this);

		return true;
	}

	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		String prop = propertyChangeEvent.getPropertyName();
		Object val = propertyChangeEvent.getNewValue();
		if (JFileChooser.FILE_SELECTION_MODE_CHANGED_PROPERTY.equals(prop)) {
			// The new value is the boxed selection mode.
			setDirectorySelectable(!Integer.valueOf(JFileChooser.FILES_ONLY).equals(val));
			return;
		} else if (JFileChooser.ACCESSORY_CHANGED_PROPERTY.equals(prop)) {
			// Accessory von diesem JFileChooser-Objekt gelöst?
			if (!equals(val)) {
				// dann melde dich beim 'alten' Objekt ab
				unregister((JFileChooser) propertyChangeEvent.getSource());
			}
			return;
		} else if (!(JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop) || JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop))) {
			return;
		}

		/*
		 * Änderung übernehmen(Der Eintrag änderte sich) und updaten, wenn sich etwas änderte
		 */
		if (setLastSelection((File) val)) {
			update(getLastSelection());
		}
	}

	/**
	 * Aktualisiert den Status des Accessorys. Ist das Accessory aktiv(liegt ein auswählbares Verzeichnis oder eine Datei vor),
	 * so werden die Komponenten aktiviert, andernfalls deaktiviert. Die Vorschau wird in jedem Fall aktualisiert.
	 * 
	 * @see #propertyChange(PropertyChangeEvent)
	 * @see #setDirectorySelectable(boolean)
	 * @see #setLastSelection(File)
	 */
	private void update(File file) {
		// Enabled for a regular file, or for any non-null entry when directories may be chosen.
		final boolean enable = ((file != null) && (isDirectorySelectable() || file.isFile()));

		// Switched only when the overall state flips, so the states saved in oldEnabledStates are
		// not overwritten by repeated calls.
		if (isEnabled() ^ enable) {
			BSwingUtilities.setEnabled(oldEnabledStates, this, enable);
		}

		updatePreview(file);
		
		if (enable) {
			// Autodetection only for regular files of at most 2 MB; while disabled the action
			// keeps its last state.
			autoDetectEncoding.setEnabled(file.isFile() && (file.length() <= EncodingDetector.MAX_FILESIZE));
		}
	}

	private void updatePreview(File file) {
		// Vorschau
		final PreviewListModel previewListModel = (PreviewListModel) previewList.getModel();

		// A missing or nonexistent entry empties the preview.
		if ((file == null) || !file.exists()) {
			previewListModel.setProcessedValues(null);
			return;
		}

		if (file.isDirectory()) {
			// File.list returns null on an I/O error, which also empties the preview.
			String[] content = file.list();
			previewListModel.setProcessedValues((content == null ? null : Arrays.asList(content)));
			return;
		}

		final FileLinesIterator fileLinesIterator = new FileLinesIterator(file.getAbsolutePath(), getCharsetName(getSelectedEncoding()));
		// On a failed open the iterator is closed and its errors are shown instead of lines.
		if (!fileLinesIterator.isInitialized()) { // Fehler?
			fileLinesIterator.close();
			previewListModel.setProcessedValues(fileLinesIterator.getErrors().internal());
			return;
		}

		// The start line is 1-based: line 1 gives 0 and line 5 skips 4 lines; a value of 0 gives
		// -1 and nothing is skipped.
		int start = getSelectedStartLine() - 1;
		if (start > 0) {
			fileLinesIterator.skip(start);
		}
		// At most 10 lines are copied here, so the iterator can be closed right after.
		previewListModel.setRawValues(fileLinesIterator, PreviewListModel.MAX_PREVIEW_LINES_DEFAULT);
		fileLinesIterator.close();
	}

	/**
	 * @return das zuletzt gewählte Element des JFileChoosers
	 * 
	 * @see #setLastSelection(File)
	 */
	private synchronized File getLastSelection() {
		return lastSelection;
	}

	/**
	 * Setzt das als letztes gewählte Element des JFileChoosers
	 * 
	 * @param lastSelection
	 *            das zuletzt gewählte Element
	 * @return true : neue Auswahl<br>
	 *         false : --O--
	 * 
	 * @see #getLastSelection()
	 * @see #propertyChange(PropertyChangeEvent)
	 */
	private synchronized boolean setLastSelection(File lastSelection) {
		// Null-safe equality; an unchanged selection returns false so no redundant update happens.
		if ((lastSelection == null ? getLastSelection() == null : lastSelection.equals(getLastSelection())))
			return false;

		this.lastSelection = lastSelection;
		return true;
	}

	/**
	 * @return true : Das Auswählen eines Verzeichnisses ist erlaubt<br>
	 *         false : --O--
	 * 
	 * @see #setDirectorySelectable(boolean)
	 */
	private boolean isDirectorySelectable() {
		return directorySelectable;
	}

	/**
	 * Setzt, ob die Auswahl eines Verzeichnisses erlaubt ist.
	 * 
	 * @param directorySelectable
	 *            {@code true}-Auswahl erlaubt, {@code false} nicht
	 * 
	 * @see #isDirectorySelectable()
	 * @see #propertyChange(PropertyChangeEvent)
	 */
	private void setDirectorySelectable(boolean directorySelectable) {
		if (this.directorySelectable == directorySelectable) {
			return;
		}
		this.directorySelectable = directorySelectable;
	}

	/** Erzeugt die Komponenten und ordnet sie an. Wird vom Konstruktor aufgerufen. */
	private void initComponents() {

		JPanel topPanel = new JPanel();
		autoDetectEncodingButton = new JButton();
		encodingCombobox = new JComboBox();
		JPanel centerPanel = new JPanel();
		JPanel startLinePanel = new JPanel();
		startLineSpinner = new JSpinner();
		JPanel previewPanel = new JPanel();
		JScrollPane previewScrollPane = new JScrollPane();
		previewList = new JList();
		JPanel columnIndexPanel = new JPanel();
		columnIndexSpinner = new JSpinner();
		JPanel separatorPanel = new JPanel();
		separatorComboBox = new JComboBox();

		setMinimumSize(new Dimension(48, 75));
		setLayout(new BorderLayout());

		topPanel.setBorder(BorderFactory.createTitledBorder("Encoding"));
		topPanel.setToolTipText("Zeichenkodierung der zu verarbeitenden Datei.");
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.LINE_AXIS));

		autoDetectEncodingButton.setToolTipText("<html>\n<u>Versucht</u> das Encoding der Datei automatisch zu erkennen.\n</html>");
		autoDetectEncodingButton.setIconTextGap(0);
		autoDetectEncodingButton.setMargin(new Insets(2, 2, 2, 2));
		autoDetectEncodingButton.setMinimumSize(new Dimension(8, 8));
		topPanel.add(autoDetectEncodingButton);

		encodingCombobox.setToolTipText(topPanel.getToolTipText());
		topPanel.add(encodingCombobox);

		add(topPanel, BorderLayout.NORTH);

		centerPanel.setLayout(new GridBagLayout());

		startLinePanel.setBorder(BorderFactory.createTitledBorder("ab Zeile"));
		startLinePanel.setToolTipText("Nummer der ersten Zeile(beginnend bei 1), die verarbeitet werden soll.");
		startLinePanel.setMinimumSize(new Dimension(60, 43));
		startLinePanel.setLayout(new BoxLayout(startLinePanel, BoxLayout.LINE_AXIS));

		// Start line begins at 1 with no upper limit.
		startLineSpinner.setModel(new SpinnerNumberModel(1, 1, null, 1));
		startLineSpinner.setToolTipText(startLinePanel.getToolTipText());
		startLinePanel.add(startLineSpinner);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(5, 0, 0, 2);
		centerPanel.add(startLinePanel, gridBagConstraints);

		previewPanel.setBorder(BorderFactory.createTitledBorder("Vorschau"));
		previewPanel.setMinimumSize(new Dimension(30, 46));
		previewPanel.setPreferredSize(new Dimension(100, 153));
		previewPanel.setLayout(new BorderLayout());

		previewScrollPane.setMinimumSize(new Dimension(0, 23));
		previewScrollPane.setViewportView(previewList);

		previewPanel.add(previewScrollPane, BorderLayout.CENTER);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.9;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 2, 0, 0);
		centerPanel.add(previewPanel, gridBagConstraints);

		columnIndexPanel.setBorder(BorderFactory.createTitledBorder("Spalte Nr."));
		columnIndexPanel.setToolTipText("<HTML>\nNummer der Spalte(beginnend bei 1), dessen Inhalt verarbeitet werden soll.<BR>\nBei <i>0</i> wird die gesamte Zeile verarbeitet.\n</HTML>");
		columnIndexPanel.setLayout(new BoxLayout(columnIndexPanel, BoxLayout.LINE_AXIS));

		// Column 0 means the whole line; no upper limit.
		columnIndexSpinner.setModel(new SpinnerNumberModel(0, 0, null, 1));
		columnIndexSpinner.setToolTipText(columnIndexPanel.getToolTipText());
		columnIndexPanel.add(columnIndexSpinner);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(5, 0, 0, 2);
		centerPanel.add(columnIndexPanel, gridBagConstraints);

		separatorPanel.setBorder(BorderFactory.createTitledBorder("Trenner"));
		separatorPanel.setLayout(new BoxLayout(separatorPanel, BoxLayout.LINE_AXIS));

		// Editable so any regular expression can be typed in addition to the predefined ones.
		separatorComboBox.setEditable(true);
		separatorComboBox.setToolTipText("<HTML>\nTrenner, der die Spalten von einander trennt.<BR>\nStatt die Vordefinierten kann auch ein<BR>\n<u>beliebiger</u> regulärer Ausdruck eingegeben werden.\n</HTML>");
		// Also sizes the editor width in init.
		separatorComboBox.setPrototypeDisplayValue(SEPARATOR.SEM);
		separatorPanel.add(separatorComboBox);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		centerPanel.add(separatorPanel, gridBagConstraints);

		add(centerPanel, BorderLayout.CENTER);

	}

	private class EncodingDetector extends SwingWorker<E> {
		/** the maximum file size to try an automatic detection of the file encoding */
		static final long MAX_FILESIZE = 2 * 1024 * 1024; // 2MByte

		private final E[] encodings;

		/**
		 * @param encodings the available encodings
		 * @throws IllegalArgumentException if encodings is empty
		 */
		EncodingDetector(E... encodings) throws IllegalArgumentException {
			// An empty array is rejected here, which makes the outer constructor fail.
			if (Utils.isEmpty(encodings)) throw new IllegalArgumentException("no encodings given");

			this.encodings = encodings;
		}

		/**
		 * @see com.id.shared.gui.SwingWorker#construct()
		 */
		@Override
		public E construct() {
			// Returns null when aborted or when no offered encoding matches.
			updateProgressListener("working");

			// detect default encoding
			E defaultEncoding;
			// Runs off the event thread and reads the selection through the synchronized getter.
			defaultEncoding = translateEncoding(detectEncoding(getLastSelection()));

			if (isAborted()) {
				updateProgressListener("aborted");
				return null;
			}

			return defaultEncoding;
		}

		/**
		 * The first entry in list order wins. It matches the detected charset's canonical name,
		 * display name or any alias, ignoring case, so an entry "utf8" matches UTF-8 through its
		 * "UTF8" alias. Returns null when nothing matches.
		 */
		protected E translateEncoding(Charset detected) {
			if (detected == null) return null;

			String charsetName;
			for (E enc : encodings) {
				charsetName = getCharsetName(enc);
				if (detected.name().equalsIgnoreCase(charsetName) || detected.displayName().equalsIgnoreCase(charsetName)) {
					return enc;
				}

				for (String alias : detected.aliases()) {
					if (alias.equalsIgnoreCase(charsetName)) {
						return enc;
					}
				}
			}

			return null;
		}

		private Charset detectEncoding(File file) {
			// Checked again here because the selection may have changed after the button was
			// enabled; over 2,097,152 bytes no detection is tried.
			if ((file == null) || (file.length() > MAX_FILESIZE)) return null;

			return FileUtils.detectEncoding(file);
		}

		/**
		 * @see com.id.shared.gui.SwingWorker#finished()
		 */
		@Override
		public void finished() {
			super.finished();
			// Selecting the result fires the encoding listener, which rebuilds the preview with
			// the new charset.
			setSelectedEncoding(get());
		}
	}

	private static class SeparatorComboBoxRenderer extends DefaultListCellRenderer {
		/**
		 * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if ((value == null) || !(value instanceof SEPARATOR)) {
				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}

			SEPARATOR separatorValue = (SEPARATOR) value;
			// Tooltip shows label and regex, e.g. "Semikolon ';'".
			setToolTipText(separatorValue.label + " '" + separatorValue.regEx + "'");

			value = separatorValue.label;
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}

	private static class SeparatorComboBoxEditor implements ComboBoxEditor {
		private final JFormattedTextField editorComponent;

		public SeparatorComboBoxEditor() {
			editorComponent = new JFormattedTextField(new SeparatorEditFormatter());

			editorComponent.setInputVerifier(new InputVerifier() {
				/**
				 * @see javax.swing.InputVerifier#verify(javax.swing.JComponent)
				 */
				@Override
				public boolean verify(JComponent input) {
					// Focus stays in the editor while the text maps to nothing or to an invalid
					// pattern, e.g. an empty text or "(".
					return SeparatorEditFormatter.isValid(SeparatorEditFormatter.fromEditorComponent(((JTextField) input).getText())) == null;
				}
			});
		}

		/**
		 * @see javax.swing.ComboBoxEditor#getEditorComponent()
		 */
		@Override
		public Component getEditorComponent() {
			return editorComponent;
		}

		/**
		 * @see javax.swing.ComboBoxEditor#setItem(java.lang.Object)
		 */
		@Override
		public void setItem(Object item) {
			editorComponent.setValue(item);
		}

		/**
		 * @see javax.swing.ComboBoxEditor#getItem()
		 */
		@Override
		public Object getItem() {
			return editorComponent.getValue();
		}

		/**
		 * @see javax.swing.ComboBoxEditor#selectAll()
		 */
		@Override
		public void selectAll() {
			editorComponent.selectAll();
			editorComponent.requestFocus();
		}

		/**
		 * @see javax.swing.ComboBoxEditor#addActionListener(java.awt.event.ActionListener)
		 */
		@Override
		public void addActionListener(ActionListener l) {
			editorComponent.addActionListener(l);
		}

		/**
		 * @see javax.swing.ComboBoxEditor#removeActionListener(java.awt.event.ActionListener)
		 */
		@Override
		public void removeActionListener(ActionListener l) {
			editorComponent.removeActionListener(l);
		}
	}

	private static class SeparatorEditFormatter extends JFormattedTextField.AbstractFormatter {
		/**
		 * @see javax.swing.JFormattedTextField.AbstractFormatter#stringToValue(java.lang.String)
		 */
		@Override
		public Object stringToValue(String text) throws ParseException {
			// "komma" in any case maps to COM, ";" to SEM, anything else stays a string; an
			// invalid pattern raises ParseException.
			Object value = fromEditorComponent(text);
			assertValid(isValid(value));
			return value;
		}

		/**
		 * @see javax.swing.JFormattedTextField.AbstractFormatter#valueToString(java.lang.Object)
		 */
		@Override
		public String valueToString(Object value) throws ParseException {
			assertValid(isValid(value));
			return toEditorComponent(value);
		}

		private void assertValid(PatternSyntaxException pse) throws ParseException {
			// Always called, so a valid value also resets colour and tooltip.
			setErrorStatus(pse);

			if (pse == null) return;

			// Keeps the pattern's error position and the original exception as cause.
			ParseException pe = new ParseException(pse.getDescription(), pse.getIndex());
			pe.initCause(pse);

			throw pe;
		}

		private void setErrorStatus(Throwable pse) {
			final String tooltip;
			final Color color;

			if (pse != null) {
				tooltip = "Ungültige Eingabe: " + pse.getMessage();
				color = Color.RED;
			} else {
				tooltip = null;
				// Restores the look-and-feel foreground after an error.
				color = UIManager.getColor("FormattedTextField.foreground");
			}

			final JFormattedTextField jftf = getFormattedTextField();
			if (jftf == null) return;

			// Applied later on the event thread, after the current edit is handled.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					jftf.setForeground(color);
					jftf.setToolTipText(tooltip);
				}
			});
		}

		private static String toEditorComponent(Object value) {
			final String regEx;

			if (value instanceof SEPARATOR) {
				SEPARATOR separator = (SEPARATOR) value;
				// Predefined separators are edited by label, e.g. TAB shows "Tabulator", not its
				// regex.
				regEx = separator.label;
			} else {
				regEx = ((value == null) ? "" : value.toString());
			}

			return regEx;
		}

		private static Object fromEditorComponent(String text) {
			// Labels are matched first, ignoring case; other text goes through getSeparatorItem.
			for (SEPARATOR separator : SEPARATOR.values()) {
				if (separator.label.equalsIgnoreCase(text)) {
					return separator;
				}
			}
			return getSeparatorItem(text);
		}

		private static PatternSyntaxException isValid(Object value) {
			String regEx = getRegularExpression(value);
			// Null or empty counts as invalid, reported at index 0.
			if ((regEx == null) || regEx.isEmpty()) {
				return new PatternSyntaxException("no regular expression ascertainable: " + value, regEx, 0);
			}

			try {
				Pattern.compile(regEx);
			} catch (PatternSyntaxException e) {
				return e;
			}

			// valid
			return null;
		}
	}

	private static class PreviewListModel extends AbstractListModel {

		/**
		 * Anzahl der anzuzeigenden Zeilen im default-Fall
		 * 
		 * @see #setRawValues(Iterator, int)
		 */
		public static final int MAX_PREVIEW_LINES_DEFAULT = 10;

		private final List<String> rawValues = new ArrayList<>();

		private final List<String> processedValues = Collections.synchronizedList(new ArrayList<String>());

		private int columnIndex = 0;

		private String separatorRegEx = null;

		// kompilierter Spalten-Trenner; null, wenn der gesetzte Ausdruck ungültig ist
		private Pattern compiledSeparator = Pattern.compile("\n");

		/**
		 * diese Funktion ist die Hauptfunktion zum Setzen der anzuzeigenden Daten. Die Daten werden nicht direkt angezeigt, sondern zunächst verarbeitet;
		 * es werden maximal <code>maxLines</code>-viele Zeilen gelesen. Es werden sowohl die unverarbeiteten, als auch die verarbeiteten Daten gespeichert.
		 * 
		 * @param lineIterator
		 *            eine Zeilen-Iterator
		 * @param maxLines
		 *            die Anzahl der Zeilen, die maximal verwendet und gespeichert werden sollen. (<code>0</code>: keine Zeilen, negative Werte: keine Begrenzung)
		 * 
		 * @see #setProcessedValues(Collection)
		 */
		public void setRawValues(Iterator<String> lineIterator, int maxLines) {
			clear(false);

			// maxLines 0 reads nothing; a negative value reads all lines.
			if ((lineIterator == null) || !lineIterator.hasNext() || maxLines == 0) return;

			for (int lineCount = 0; lineIterator.hasNext() && (maxLines < 0 || lineCount < maxLines); lineCount++) {
				rawValues.add(lineIterator.next());
			}

			updateProcessedValues();
		}

		/**
		 * verarbeitet die unverarbeiteten Daten(wenn die Eineinstellungen dafür vollständig eingestellt sind)
		 */
		private void updateProcessedValues() {
			// Updates in place and fires only the needed events. With 10 processed and 4 raw
			// entries, 4..9 are removed and 0..3 recomputed; with 0 processed and 6 raw, 0..5 are
			// added.
			final int raw = rawValues.size();
			// Nothing is processed without raw lines or with an invalid separator.
			if ((raw == 0) || (compiledSeparator == null)) return;

			int index;
			final int proc = processedValues.size();
			if (raw < proc) { // rm surplus processedValues
				processedValues.subList(raw, proc).clear();
				fireIntervalRemoved(PreviewListModel.this, raw, (proc - 1));
			}

			if ((index = processedValues.size()) > 0) {
				// re-calculate existing processedValues
				for (int i = 0; i < index; i++) {
					processedValues.set(i, calculateProcessedValue(rawValues.get(i)));
				}
				fireContentsChanged(this, 0, (index - 1));
			}

			if (raw > index) { // more raw values than processed ones?
				// calculate additional ones
				for (int i = index; i < raw; i++) {
					processedValues.add(calculateProcessedValue(rawValues.get(i)));
				}
				fireIntervalAdded(this, index, (raw - 1));
			}
		}

		/**
		 * verarbeitet eine Zeile und gibt den verarbeiteten Wert zurück
		 * 
		 * @param rawValue
		 *            ein Zeileninhalt
		 * @return der verarbeitete Zeileninhalt
		 */
		private String calculateProcessedValue(String rawValue) {
			final int column = getColumnIndex();
			final String separator = getSeparatorRegEx();

			// Column -1, no separator or an empty line returns the line unchanged.
			if ((rawValue == null) || rawValue.isEmpty() || (column < 0) || (separator == null) || separator.isEmpty())
				return rawValue;

			if (compiledSeparator == null) {
				return "ILLEGAL Separator";
			}

			// Pattern.split drops trailing empty tokens: "a;b;;" split on ";" gives ["a","b"], so
			// column index 1 yields "b" and index 2 yields "".
			final String[] tokens = compiledSeparator.split(rawValue);
			return ((column >= tokens.length) ? "" : tokens[column]);
		}

		/**
		 * {@link Collection} zum Anzeigen der verbeiteten Daten, ohne deren Verarbeitung anzustoßen
		 * 
		 * @param values
		 *            {@code null} -> Anzeige leeren <br>
		 *            ansonsten: Anzeige vorher leeren und neue Daten anzeigen
		 * 
		 * @see #setRawValues(Iterator, int)
		 */
		public void setProcessedValues(Collection<String> values) {
			// Raw lines are dropped too, so later column or separator changes have nothing to
			// reprocess and leave these entries as they are.
			clear(false);

			if ((values == null) || values.isEmpty()) return;

			processedValues.addAll(values);
			fireIntervalAdded(PreviewListModel.this, 0, (processedValues.size() - 1));
		}

		/**
		 * Methode fügt eine Fehlermeldung(message) oder/und eine Stacktrace(throwable) ein
		 * 
		 * @param throwable
		 * @param messages
		 */
		private void setErrorValues(Throwable throwable, String... messages) {
			if ((throwable == null) && TextUtils.isEmpty(messages, -1))
				return;

			// Only the shown entries are cleared; the raw lines stay, so setting a valid separator
			// later reprocesses them.
			clear(true);

			for (CharSequence m : messages) {
				if (m != null) {
					processedValues.add(m.toString());
				}
			}
			if (throwable != null) {
				// Falls back to toString when there is no message.
				String exceptionMessage = (throwable.getLocalizedMessage() == null ? throwable.toString() : throwable.getLocalizedMessage());
				// Shown as an HTML list entry: the message in a pre block followed by the
				// exception class and package.
				String stacktrace = String.format("<HTML><pre>%s</pre>Caused by %s(<i>%s</i>)</HTML>",
						TextUtils.subst(exceptionMessage, null, System.getProperty("line.separator", "\n"), null, "<BR>", true),
						throwable.getClass().getSimpleName(), throwable.getClass().getPackage().getName());
				processedValues.add(stacktrace);
			}

			fireIntervalAdded(PreviewListModel.this, 0, (processedValues.size() - 1));
		}

		/**
		 * Leert die angezeigten Daten und, wenn <code>keepRawValues</code> falsch ist, auch die gespeicherten Daten.
		 * 
		 * @param keepRawValues
		 *            true : es werden lediglich die angezeigten Daten gelöscht<br>
		 *            false : es handelt sich um ein generelles Löschen
		 */
		private void clear(boolean keepRawValues) {
			if (!keepRawValues) {
				rawValues.clear();
			}

			// The last index is taken before clearing; no removal event is fired for an already
			// empty list.
			int lastIndex = (processedValues.size() - 1);
			processedValues.clear();

			if (lastIndex >= 0) {
				fireIntervalRemoved(PreviewListModel.this, 0, lastIndex);
			}
		}

		/**
		 * @return die Nummer der anzuzeigenden Spalte
		 */
		public int getColumnIndex() {
			return columnIndex;
		}

		/**
		 * @param columnIndex
		 *            die Nummer der anzuzuzeigenden Spalte
		 */
		public void setColumnIndex(int columnIndex) {
			// Unchanged values skip reprocessing.
			if (columnIndex == getColumnIndex()) return;

			this.columnIndex = columnIndex;

			updateProcessedValues();
		}

		/**
		 * @return der Trenner, der die Spalten in den Zeilen von einander trennt
		 */
		public String getSeparatorRegEx() {
			return separatorRegEx;
		}

		/**
		 * @param separatorRegEx
		 *            der Trenner, der die Spalten in den Zeilen von einander trennt
		 */
		public void setSeparatorRegEx(String separatorRegEx) {
			// Null and empty count as equal, so switching between them does nothing.
			if (!(separatorRegEx == null || separatorRegEx.isEmpty() ? (getSeparatorRegEx() == null || getSeparatorRegEx().isEmpty())
					: separatorRegEx.equals(getSeparatorRegEx())))
			{
				this.separatorRegEx = separatorRegEx;

				try {
					// Null or empty falls back to the newline pattern so compiledSeparator stays
					// non-null.
					compiledSeparator = Pattern.compile((separatorRegEx == null || separatorRegEx.isEmpty() ? "\n" : separatorRegEx));
				} catch (PatternSyntaxException e) {
					// Null marks the separator invalid and blocks processing until a valid one is
					// set.
					compiledSeparator = null;
					setErrorValues(e, "Invalid regular expression set as separator!", "Pattern: " + separatorRegEx);
				}
				// After a failed compile this returns at once because compiledSeparator is null,
				// so the error entries stay visible.
				updateProcessedValues();
			}
		}

		/**
		 * @see javax.swing.ListModel#getSize()
		 */
		@Override
		public int getSize() {
			return processedValues.size();
		}

		/**
		 * @see javax.swing.ListModel#getElementAt(int)
		 */
		@Override
		public Object getElementAt(int index) {
			// Out-of-range indexes return null instead of throwing.
			return ((index < 0) || (index >= processedValues.size()) ? null : processedValues.get(index));
		}
	}
}
