/*
 * Font-settings plugin: it adds a menu entry that opens a window holding a FontSelectionPanel
 * above Standard, Apply, Cancel and OK buttons. The menu action opens the window, or only brings
 * it forward while the isShowing flag says it is open; the window listener clears that flag on
 * close. Apply and OK collect the panel's font for each category into a table and hand it to the
 * current FontManager in one call. The plugin also listens to that manager for FONT_CHANGE_EVENT
 * to restyle its own buttons through a FontControlList, and saves user properties on shutdown.
 */
package com.id.shared.gui.font;

import com.id.shared.BStringList;
import com.id.shared.DuplicateStringException;
import com.id.shared.UserProperties;
import com.id.shared.app.font.FontCategory;
import com.id.shared.app.font.FontControlList;
import com.id.shared.app.font.FontManager;
import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.dialect.BString;
import com.id.shared.gui.dialect.event.BDialectChangeCE;
import com.id.shared.gui.windowmanager.bwt.BWindowAdapter;
import com.id.shared.gui.windowmanager.bwt.BWindowEvent;
import com.id.shared.gui.windowmanager.event.BAddMenuItemCE;
import com.id.shared.gui.windowmanager.event.BAddWindowCE;
import com.id.shared.gui.windowmanager.event.BCloseWindowCE;
import com.id.shared.gui.windowmanager.event.BSelectWindowCE;
import com.id.shared.kernel.BCommandEvent;
import com.id.shared.kernel.BPlugin;
import com.id.shared.kernel.event.BBootCE;
import com.id.shared.kernel.event.BShutdownCE;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class FontSelectionGUI extends BPlugin
												 implements PropertyChangeListener {

	private JPanel mainPanel;
	private FontSelectionPanel pFontSelection;
	private JPanel pButtons;
	private JButton btnOK;
	private JButton btnCancel;
	private JButton btnApply;
	private JButton btnStandard;
	/**
	 * True from showWindow until the window-closed callback; it decides whether the menu item
	 * creates a window or selects the open one.
	 */
	private boolean isShowing = false;
	JMenuItem showMenuItem = new JMenuItem();
	/**
	 * Saved when a shutdown command event arrives.
	 */
	UserProperties userProperties = new UserProperties();
	private FontManager fm;
	/**
	 * Holds the four buttons under the control-font category so they can be restyled on a font
	 * change.
	 */
	private FontControlList fcl;

	public FontSelectionGUI() {
		// Order matters: initComponentList reads the button fields built here, and updateFonts
		// does nothing until fcl exists.
		initComponents();
		initComponentList();
		updateFonts();
		doDialect();
		fm = FontManager.current();
		// Registered last, so change events only reach a fully built plugin.
		fm.addPropertyChangeListener("FONT_CHANGE_EVENT", this);
	}

	/**
	 * Names the window manager plugin as a dependency by class name; a duplicate-string exception
	 * from add is ignored and the list is returned as is.
	 */
	public BStringList getDependancies() {
		BStringList dep = new BStringList();

		try {
			dep.add("com.id.shared.gui.windowmanager.BWindowManager");
		} catch (DuplicateStringException dse) {
		}

		return dep;
	}

	public void setup(BStringList s) {
		// The menu item either opens or focuses the window, see OnShowButton.
		showMenuItem.addActionListener(new OnShowButton());

		JMenu menu = new JMenu();
		menu.add(showMenuItem);

		dispatchEvent(new BAddMenuItemCE(this, menu,
																		 new BString(this, "settings"),
																		 new BString(this, "administration")));
	}

	private void initComponents() {
		mainPanel = new JPanel();
		pFontSelection = new FontSelectionPanel();
		pButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnOK = new JButton("OK");
		// OK applies first and then closes, so the chosen fonts reach the FontManager before the
		// window goes away; Cancel below only closes and leaves the manager untouched.
		btnOK.addActionListener(new ActionListener() {
															public void actionPerformed(ActionEvent event) {
																applySettings();
																BCloseWindowCE bCloseWindow =
																		new BCloseWindowCE(this, mainPanel);
																dispatchEvent(bCloseWindow);
															}
														});
		btnCancel = new JButton("Abbrechen");
		btnCancel.addActionListener(new ActionListener() {
																public void actionPerformed(ActionEvent event) {
																	BCloseWindowCE bCloseWindow =
																			new BCloseWindowCE(this, mainPanel);
																	dispatchEvent(bCloseWindow);
																}
															});
		btnApply = new JButton("Übernehmen");
		// Apply pushes the fonts but keeps the window open for further changes.
		btnApply.addActionListener(new ActionListener() {
															 public void actionPerformed(ActionEvent event) {
																 applySettings();
															 }
														 });
		btnStandard = new JButton("Standard");
		btnStandard.addActionListener(new ActionListener() {
																	public void actionPerformed(ActionEvent event) {
																		setStandardFonts();
																	}
																});
		pButtons.add(btnStandard);
		pButtons.add(btnApply);
		pButtons.add(btnCancel);
		pButtons.add(btnOK);
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(pFontSelection, BorderLayout.CENTER);
		mainPanel.add(pButtons, BorderLayout.SOUTH);
	}

	/**
	 * Resets six selectors to Dialog size 11, plain except the bold control font. Only the
	 * selectors change; nothing reaches the FontManager until Apply or OK.
	 */
	private void setStandardFonts() {
		pFontSelection.setMenuFont(new
															 Font("Dialog", Font.PLAIN, 11));
		pFontSelection.setControlFont(new
																	Font("Dialog", Font.BOLD, 11));
		pFontSelection.setTableFont(new
																Font("Dialog", Font.PLAIN, 11));
		pFontSelection.setTextFieldFont(new
																		Font("Dialog", Font.PLAIN,
																				 11));
		pFontSelection.setFixedWidthFont(new
																		 Font("Dialog", Font.PLAIN,
																					11));
		pFontSelection.setLabelFont(new
																 Font("Dialog", Font.PLAIN, 11));
	}

	/**
	 * Reads each selector's font, a new Font built from its stored family, style and size, maps it
	 * under its category (seven entries), then passes the whole table to setAllFonts at once. The
	 * local fm shadows the field.
	 */
	private void applySettings() {
		FontManager fm = FontManager.current();
		Hashtable h = new Hashtable();
		h.put(new FontCategory(FontCategory.MenuFont),
					pFontSelection.getMenuFont());
		h.put(new FontCategory(FontCategory.ControlFont),
					pFontSelection.getControlFont());
		h.put(new FontCategory(FontCategory.TableFont),
					pFontSelection.getTableFont());
		h.put(new FontCategory(FontCategory.TextFieldFont),
					pFontSelection.getTextFieldFont());
		h.put(new FontCategory(FontCategory.FixedWidthFont),
					pFontSelection.getFixedWidthFont());
		h.put(new FontCategory(FontCategory.WindowTitleFont),
					pFontSelection.getWindowTitleFont());
		h.put(new FontCategory(FontCategory.LabelFont),
					pFontSelection.getLabelFont());
		fm.setAllFonts(h);
	}

	public void showWindow() {
		BAddWindowCE bAddWindow = new BAddWindowCE(this, mainPanel,
																							 new BString(this, "charSettings"));
		bAddWindow.addWindowListener(new BCmdWindowListener());
		bAddWindow.setClosable(true);
		// The size and the flag are set before dispatch, so isShowing is already true by the time
		// the window manager handles the event.
		mainPanel.setSize(650, 300);
		isShowing = true;
		dispatchEvent(bAddWindow);
	}

	/**
	 * Boot is accepted without action; a dialect change relabels the menu item; shutdown persists
	 * user properties.
	 */
	public void onBCommandEvent(Object source, BCommandEvent ce) {
		if (ce instanceof BBootCE) {
		} else if (ce instanceof BDialectChangeCE) {
			doDialect();
		} else if (ce instanceof BShutdownCE) {
			System.out.println("Speichere Einstellungen...");
			userProperties.save();
		}
	}

	/**
	 * Asks the window manager to bring the already open panel to the front.
	 */
	protected void selectPlugin() {
		dispatchEvent(new BSelectWindowCE(this, mainPanel));
	}

	protected void doDialect() {
		showMenuItem.setText(BDialect.getString(this, "char"));
	}

	/**
	 * Focus handler that selects this plugin's window when focus arrives.
	 */
	class OnFocus extends FocusAdapter {
		public void focusGained(FocusEvent event) {
			selectPlugin();
		}
	}

	class BCmdWindowListener extends BWindowAdapter {

		public void windowActivated(BWindowEvent event) {
		}

		public void windowClosing(BWindowEvent event) {
		}

		/**
		 * Clearing the flag makes the next menu click create a new window instead of selecting a
		 * closed one; the adapter's deactivation handling then runs with the same event.
		 */
		public void windowClosed(BWindowEvent event) {
			isShowing = false;
			windowDeactivated(event);
		}
	}

	class OnShowButton implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Avoids a second window for the same panel while one is open.
			if (isShowing)
				selectPlugin();
			else
				showWindow();
		}
	}

		/* (non-Javadoc)
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			// Any FONT_CHANGE_EVENT from the manager, including one set off by applySettings,
			// restyles the buttons.
			updateFonts();
		}


	/**
	 * Must run after initComponents, because it reads the button fields, which are null before
	 * then.
	 */
	private void initComponentList() {
		fcl = new FontControlList();
		fcl.addComponent(btnCancel, new FontCategory(FontCategory.ControlFont));
		fcl.addComponent(btnOK, new FontCategory(FontCategory.ControlFont));
		fcl.addComponent(btnApply, new FontCategory(FontCategory.ControlFont));
		fcl.addComponent(btnStandard, new FontCategory(FontCategory.ControlFont));
	}


	/**
	 * The null check keeps a call made before initComponentList from failing.
	 */
	private void updateFonts() {
		if (fcl != null)
			fcl.updateFonts();
	}
}
