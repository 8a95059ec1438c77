/*
 * Shows system information as a read-only Name/Value table and can save it as a text file. The
 * constructor builds the widgets, then fills the table from SysInfo.getSysInfoArray and attaches
 * one shared renderer to both columns. Clicking a row or releasing a key in the table copies that
 * row's value into the status field below. The save button opens a file chooser and writes each
 * name/value pair on its own line.
 */
package com.id.shared.gui.misc;

import com.id.shared.SysInfo;
import com.id.shared.gui.dialect.BDialect;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

/**
 * JPanel which shows System + OS Information
 *
 */
public class SystemInfoPanel extends JPanel {
  private SysInfo sysinfo = new SysInfo();
  /**
   * One instance serves both columns; this works because the renderer returns itself after
   * reconfiguring its state on each call.
   */
  private SysInfoTableRenderer tableRenderer = new SysInfoTableRenderer();
  JFileChooser fileChooser;

  public SystemInfoPanel() {
    initComponents();
    fileChooser = new JFileChooser();
    fileChooser.setMultiSelectionEnabled(false);

    // This must run after initComponents, which creates the table. It replaces the one-row
    // placeholder model with the real data.
    jSysInfoTable.setModel(new DefaultTableModel(SysInfo.getSysInfoArray(), new String[]{"Name", "Value"}));
    jSysInfoTable.getColumnModel().getColumn(0).setCellRenderer(tableRenderer);
    jSysInfoTable.getColumnModel().getColumn(1).setCellRenderer(tableRenderer);
    // This replaces the fixed button label set in initComponents with the string looked up through
    // BDialect.
    btnSaveBtn.setText(BDialect.getString(this, "saveas"));

  }

  private javax.swing.JTable jSysInfoTable;
  private javax.swing.JTextField jStatusText;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JScrollPane jScrollPane;
  private javax.swing.JButton btnSaveBtn;
  private javax.swing.JPanel jPanel1;

  private void initComponents() {
    jScrollPane = new javax.swing.JScrollPane();
    jSysInfoTable = new javax.swing.JTable();
    jPanel1 = new javax.swing.JPanel();
    jStatusText = new javax.swing.JTextField();
    jPanel2 = new javax.swing.JPanel();
    btnSaveBtn = new javax.swing.JButton();

    setLayout(new java.awt.BorderLayout());

    setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(3, 3, 3, 3)));
    // The placeholder model holds a single null row and is replaced in the constructor.
    jSysInfoTable.setModel(new DefaultTableModel(
        new Object[][]{
          {null, null},
          },
        new String[]{
          "Name", "Value"}
        ) {
      Class[] types = new Class[]{
        String.class, String.class
      };

      boolean[] canEdit = new boolean[]{
        false, false
      };

      public Class getColumnClass(int columnIndex) {
        return types[columnIndex];
      }

      public boolean isCellEditable(int rowIndex, int columnIndex) {
        return canEdit[columnIndex];
      }
    });
    // Listening for key releases as well as clicks keeps the status field in step when the
    // selection is moved with the arrow keys.
    jSysInfoTable.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(java.awt.event.KeyEvent evt) {
        jSysInfoTable_keyReleased(evt);
      }
    });

    jSysInfoTable.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        jSysInfoTable_mouseClicked(evt);
      }
    });

    jScrollPane.setViewportView(jSysInfoTable);

    add(jScrollPane, java.awt.BorderLayout.CENTER);

    jPanel1.setLayout(new java.awt.BorderLayout());

    jStatusText.setEditable(false);
    jPanel1.add(jStatusText, java.awt.BorderLayout.NORTH);

    jPanel2.setLayout(new javax.swing.BoxLayout(jPanel2, javax.swing.BoxLayout.X_AXIS));

    jPanel2.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(2, 1, 2, 1)));
    btnSaveBtn.setText("Speichern...");
    btnSaveBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnSaveBtn_actionPerformed(evt);
      }
    });

    jPanel2.add(btnSaveBtn);

    jPanel1.add(jPanel2, java.awt.BorderLayout.CENTER);

    add(jPanel1, java.awt.BorderLayout.SOUTH);

  }

  private void btnSaveBtn_actionPerformed(ActionEvent evt) {
    saveSystemInfo();
  }

  private void jSysInfoTable_mouseClicked(MouseEvent evt) {
    setStatusInfo();
  }

  private void jSysInfoTable_keyReleased(KeyEvent evt) {
    setStatusInfo();
  }

  /**
   * Displays info string of selected row in jStatusText
   *
   */
  private void setStatusInfo() {

    int row = jSysInfoTable.getSelectedRow();
    String text;
    // getSelectedRow returns -1 when nothing is selected, and this branch then clears the status
    // field.
    if (row >= 0) {
      Object value = jSysInfoTable.getModel().getValueAt(row, 1);
      text = (String) value;
      jStatusText.setText(text);
    }
    else {
      jStatusText.setText("");
    }
  }

  /**
   * saves system info to file
   *
   */
  private void saveSystemInfo() {
    // Cancel or an error in the dialog returns another option, so nothing is written in that case.
    int result = fileChooser.showSaveDialog(this);
    if (result == JFileChooser.APPROVE_OPTION) {
      printToFile(fileChooser.getSelectedFile());
    }
  }

  private void printToFile(File file) {
    if (file != null) {
      try {
        // OutputStreamWriter without a charset uses the platform default encoding.
        BufferedWriter outfile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
        try {
          // The data is fetched again here, so the file reflects current values rather than the
          // table's contents.
          String[][] info = SysInfo.getSysInfoArray();
          String text;
          for (int i = 0; i < info.length; i++) {
            // A row such as {"os.name", "Linux"} becomes the line os.name=Linux.
            text = info[i][0] + "=" + info[i][1];
            outfile.write(text, 0, text.length());
            outfile.newLine();
          }
        }
        finally {
          // Closing in finally releases the file even when a write fails; an exception from close
          // is caught below as well.
          outfile.close();
        }
      }
      catch (Exception e) {
        // Any failure is both printed and shown in an error dialog with no title.
        e.printStackTrace();
        JOptionPane.showMessageDialog(this, e.toString(), null, JOptionPane.ERROR_MESSAGE);
      }
    }
  }

}
