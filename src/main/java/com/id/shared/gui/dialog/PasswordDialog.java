/*
 * Modal dialog that asks for a name and a password and reads them from, and writes them back to, a
 * PasswordInfo. The static show builds a dialog, runs showDialog and always disposes it
 * afterwards. showDialog loads the values and enable flags, clears ok and blocks in the modal
 * show. The OK button or Enter in either field sets ok and hides the dialog, while Cancel or
 * Escape only hides it. Labels start in German and are then replaced through BDialect lookups.
 */
package com.id.shared.gui.dialog;

import com.id.shared.gui.dialect.BDialect;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class PasswordDialog extends JDialog
   implements ActionListener, KeyListener {
	
   private JTextField name;
   
   private JPasswordField password;
   
   private JLabel lbName;
   
   private JLabel lbPassword;
   
   /**
    * True only when the dialog was closed by OK or Enter; showDialog resets it before each show.
    */
   private boolean ok;

   private JButton okBtn;

   private JButton cancelBtn;
   
/**
 * Labels sit in column 0. Both fields span columns 1 to 3 and take all extra space through their
 * weight of 100, and the buttons sit in row 2, columns 2 and 3.
 */
public PasswordDialog() {
   setTitle("Passwort");
   setModal(true);
   final Container content = getContentPane();
   content.setLayout(new GridBagLayout());
   lbName = new JLabel("Name:");
   lbPassword = new JLabel("Passwort:");
   name = new JTextField("");
   name.addKeyListener(this);   
   password = new JPasswordField("");
   password.addKeyListener(this);   
   okBtn = addButton("OK");
   cancelBtn = addButton("Abbrechen");
   setGridComp(content, lbName, 0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.EAST);
   setGridComp(content, lbPassword, 0, 1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.EAST);
   setGridComp(content, name, 1, 0, 3, 1, 100, 100, GridBagConstraints.BOTH, GridBagConstraints.CENTER);
   setGridComp(content, password, 1, 1, 3, 1, 100, 100, GridBagConstraints.BOTH, GridBagConstraints.CENTER);
   setGridComp(content, okBtn, 2, 2, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.EAST);
   setGridComp(content, cancelBtn, 3, 2, 1, 1, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER);
   // Must run after the components exist, because it overwrites the texts given to their
   // constructors.
   doDialect();
   // The size is set first because center reads the current width and height.
   setSize(240, 120);
   center();
}   

/**
 * For example, a 1920x1080 screen and a 240x120 dialog give x = 960 - 120 = 840 and y = 540 - 60 =
 * 480.
 */
public void center() {
	int nWidth = getWidth();
	int nHeight = getHeight();
	Toolkit toolkit = Toolkit.getDefaultToolkit();
	Dimension d = toolkit.getScreenSize();
	setBounds(d.width/2 - nWidth/2,	d.height/2 - nHeight/2,
		nWidth, nHeight);
}

// Dialect
public void doDialect() {
   setTitle(BDialect.getString(this, "PWDlgTitle"));
	lbName.setText(BDialect.getString(this, "PWDlgName"));
	lbPassword.setText(BDialect.getString(this, "PWDlgPassword"));
	okBtn.setText(BDialect.getString(this, "OK"));
	cancelBtn.setText(BDialect.getString(this, "Cancel"));
}

private void setGridComp(Container cont, Component comp,
                         int gridx, int gridy, int gridwidth, int gridheight,
                         int weightx, int weighty, int fill, int anchor) {

   GridBagConstraints gbc = new GridBagConstraints();
   gbc.gridx = gridx;
   gbc.gridy = gridy;
   gbc.gridwidth = gridwidth;
   gbc.gridheight = gridheight;
   gbc.weightx = weightx;
   gbc.weighty = weighty;
   gbc.fill = fill;
   gbc.anchor = anchor;
   gbc.insets.left = 2;
   gbc.insets.top = 2;
   gbc.insets.right = 2;
   gbc.insets.bottom = 2;
   cont.add(comp, gbc);
}

/**
 * Registers this as action listener so actionPerformed can tell the button apart by identity;
 * placing it in the layout is left to the caller.
 */
private JButton addButton(String text) {
   JButton h = new JButton(text);
   h.addActionListener(this);
   return h;
}

public void enableName(boolean enable) {
   name.setEnabled(enable);
}

public void enablePassword(boolean enable) {
   password.setEnabled(enable);
}

public void actionPerformed(ActionEvent evt) {
   Object o = evt.getSource();
   if (o == okBtn) {
   	ok = true;
	   setVisible(false);
   }
   if (o == cancelBtn) {
	   setVisible(false);
   }
}

public void keyTyped(KeyEvent ke) {
}

public void keyPressed(KeyEvent ke) {
}

/**
 * Registered on both text fields, so Enter accepts and Escape cancels from either one.
 */
public void keyReleased(KeyEvent ke) {
   if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
   	ok = true;
	   setVisible(false);
   }
   if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
	   setVisible(false);
   }
}

public boolean showDialog(PasswordInfo pwInfo) {
	name.setText(pwInfo.getName());
	password.setText(pwInfo.getPassword());
	name.setEnabled(pwInfo.getNameEnable());
	password.setEnabled(pwInfo.getPasswordEnable());
	ok = false;
	// Blocks until one of the handlers hides the dialog, because the dialog is modal.
	show();
	// On cancel, pwInfo keeps its original values.
	if (ok) {
	   pwInfo.setName(name.getText());
	   pwInfo.setPassword(password.getText());
	}
	return ok;
}

public static boolean show(PasswordInfo pwInfo) {
	PasswordDialog pwDlg = new PasswordDialog();
	try {
	   return pwDlg.showDialog(pwInfo);
	} finally {
	   pwDlg.dispose();
	}
}
}
