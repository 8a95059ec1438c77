/*
 * Builds a preferences panel that lists the locales read from dialect.conf and shows a sample text
 * in whichever one is selected. Each selection change calls doSampleDialect, which updates
 * currentLocale. The apply button calls BDialect.doDialectChange, which reads that field back
 * through getNewLocale, so the locale applied is always the last one sampled. doDialect fetches
 * the label, button and border texts in the default locale, and BDialect calls it again after each
 * dialect change so the panel follows the new language.
 */
package com.id.shared.gui.dialect;

import com.id.shared.gui.BGridBagConstraints;
import com.id.shared.gui.BListModel;
import com.id.shared.gui.windowmanager.bwt.BSwingUtilities;
import com.id.shared.io.BTextdb;
import com.id.shared.io.BTextdbRecord;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Class does the selecting of a dialect
 */
public class BDialectPreferences extends JPanel {

  JScrollPane dialectScrollPane = new JScrollPane();
  JPanel samplePanel = new JPanel();
  JScrollPane sampleScrollPane = new JScrollPane();
  BorderLayout borderLayout1 = new BorderLayout();
  JButton applyButton = new JButton();
  JLabel dialectLabel = new JLabel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JList dialectList = new JList();
  JTextPane sampleTextArea = new JTextPane();
  BDialect dialect;
  Locale currentLocale = Locale.getDefault();
  BListModel listModel = new BListModel();
  /**
   * A single listener object handles both list selection events and the apply button.
   */
  BEventListener listener = new BEventListener();

  /**
   * Construct a dialect preferences pane.
   * @param dialect The dialect plugin for this window
   */
  public BDialectPreferences(BDialect dialect)
  {
    this.dialect = dialect;
    samplePanel.setLayout(borderLayout1);
    this.setLayout(gridBagLayout1);
    this.add(dialectScrollPane, new BGridBagConstraints(0, 1, 1, 2, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(5, 5, 5, 5), 0, 0));
    dialectScrollPane.getViewport().add(dialectList, null);
    this.add(samplePanel, new BGridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(5, 5, 5, 5), 0, 0));
    samplePanel.add(sampleScrollPane, BorderLayout.CENTER);
    sampleScrollPane.getViewport().add(sampleTextArea, null);
    this.add(applyButton, new BGridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));
    this.add(dialectLabel, new BGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));
    dialectList.setModel(listModel);
    dialectList.addListSelectionListener(listener);
    applyButton.addActionListener(listener);
    // Must run before doSampleDialect so the list holds the locales; nothing is selected yet, so
    // the first sample uses the default locale.
    doLocaleInitialisation();
    // Any failure while fetching texts is printed, and the panel is still built.
    try
    {
      doDialect();
      doSampleDialect();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }


  }

  void doLocaleInitialisation()
  {
    boolean loop = true;
    BTextdb db = new BTextdb();
    // Each record gives language, country and variant in its first three elements, which become a
    // BLocale below.
    InputStream is = this.getClass().getResourceAsStream("/com/id/shared/gui/dialect/dialect.conf");
    db.openFileForRead(is);
    while (loop) {
      BTextdbRecord bTextdbRecord = db.getRecord();
      // A null record marks the end of the data and stops the loop.
      loop = bTextdbRecord != null;
      if (loop) {
        BLocale locale = new BLocale(bTextdbRecord.getElement(0),
                bTextdbRecord.getElement(1), bTextdbRecord.getElement(2));
        listModel.addElement(locale);
      }
    }

    db.close();
  }

  protected void doDialect()
  {
    BSwingUtilities.setBorder(samplePanel, new TitledBorder(BDialect.getString(this, "sampletitle")));
    BSwingUtilities.setJButtonText(applyButton, BDialect.getString(this, "apply"));
    BSwingUtilities.setJLabelText(dialectLabel, BDialect.getString(this, "dialect"));
    BSwingUtilities.doBListModelRefresh(listModel);
  }

  protected Locale getNewLocale()
  {
    return currentLocale;
  }

  protected void doSampleDialect()
  {
    BLocale locale = (BLocale) dialectList.getSelectedValue();
    // With no selection, currentLocale falls back to the current default, so pressing apply then
    // changes nothing in BDialect.doDialectChange.
    if (locale == null)
    {
      currentLocale = Locale.getDefault();
    } else
    {
      currentLocale = locale.getLocale();
    }
    // The sample is looked up for the chosen locale directly, without changing the default locale.
    sampleTextArea.setText(BDialect.getString(this, "sample", currentLocale));
  }

  /**
   * the listener for this pane.
   */
  public class BEventListener implements ListSelectionListener, ActionListener
  {

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
      doSampleDialect();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      dialect.doDialectChange();
    }
  }
}
