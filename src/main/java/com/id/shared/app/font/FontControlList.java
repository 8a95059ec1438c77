package com.id.shared.app.font;

import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Eine Liste von Jcomponents undder zugehörigen Schriftarten-Kategorie.
 * Mit <code>updateFonts</code> können die Schriften der Komponenten aktualisiert werden.
 * 
 */
public class FontControlList {

	/**
	 * Parallel lists: entry i of categories belongs to entry i of components.
	 */
	private ArrayList components;
	private ArrayList categories;
	public boolean debug = false;

	public FontControlList() {
		components = new ArrayList();
		categories = new ArrayList();
	}

	/**
	 * Listet eine Jcomponents (JLabel, JButton, JMenu, ...) mit der zugehörigen Schriftarten-Kategorie
	 * @param comp
	 * @param category
	 */
	public void addComponent(JComponent comp, FontCategory category) {
		// A null component only prints a stack trace; it is still added.
		if (comp == null)
			Thread.dumpStack();
		// A component already listed keeps its first category, and the new one is ignored.
		if (!components.contains(comp)) {
			components.add(comp);
			categories.add(category);
		}
	}

	/**
	 * Fügt alle Komponenten eines FontControlList einer anderen Liste hinzu
	 * @param list
	 */
	public void addAll(FontControlList list) {
		for (int i = 0; i < list.components.size(); i++) {
			JComponent comp = (JComponent) list.components.get(i);
			FontCategory category = (FontCategory) list.categories.get(i);
			if (!components.contains(comp)) {
				components.add(comp);
				categories.add(category);
			}
		}
	}

	/**
	 * Setzt die Schriftarten der Komponenten mit Hilfe des FontManager. Bei einer JTable werden zusätzlich
	 * die Schrift des Tabellenkopfs (fett) und die Zeilenhöhe angepasst.
	 */

	public void updateFonts() {
		updateFonts(true);
	}

	public void updateFonts(boolean considerTableHeaderFont) {

		// While standard fonts only is set, every component gets Dialog, plain, 11.
		FontManager fm = FontManager.current();

		for (int i = 0; i < components.size(); i++) {
			JComponent comp = (JComponent) components.get(i);
			FontCategory category = (FontCategory) categories.get(i);
			Font font = fm.getFont(category);
			if (debug) {
				System.out.println("Cat = " + category + ", Font = " + font + ", Name = " + comp.getName());
			}
			// A category without a font leaves the component unchanged.
			if (font != null) {
				comp.setFont(font);
				if (comp instanceof JTable && considerTableHeaderFont) {
					JTable table = (JTable) comp;
					// Keeps the existing style bits and adds bold, so italic becomes bold italic.
					Font headerFont = new Font(font.getFamily(), font.getStyle() | Font.BOLD, font.getSize());
					JTableHeader th = table.getTableHeader();
					if (th != null) {
						th.setFont(headerFont);
					}
					// Row height follows the font size, e.g. size 11 gives 15 pixels.
					table.setRowHeight(font.getSize() + 4);
				}
			}
		}
	}

}
