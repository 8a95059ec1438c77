/*
 * Stacks one FontSelector per font category in a single column and offers a getter and setter per
 * category, each forwarding to that selector's getSelectedFont or setSelectedFont. Seven selectors
 * are built, each seeded from the FontManager's current font for its category, but only six are
 * added to the six-row grid; the window-title selector is not displayed yet still answers its
 * getter and setter.
 */
package com.id.shared.gui.font;

import com.id.shared.app.font.FontCategory;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JPanel;

public class FontSelectionPanel extends JPanel {

	/**
	 * Field initialisers run before the constructor body, so the menu and label selectors are
	 * built before the other five.
	 */
	private FontSelector fsMenuFont = new FontSelector(new FontCategory(FontCategory.MenuFont));
	private FontSelector fsControlFont;
	private FontSelector fsTableFont;
	private FontSelector fsFixedWidthFont;
	private FontSelector fsTextFieldFont;
	private FontSelector fsWindowTitleFont;
	private FontSelector fsLabelFont = new FontSelector(new FontCategory(FontCategory.LabelFont));


	public FontSelectionPanel() {
		fsControlFont =  new FontSelector(new FontCategory(FontCategory.ControlFont));
		fsTableFont = new FontSelector(new FontCategory(FontCategory.TableFont));
		fsFixedWidthFont = new FontSelector(new FontCategory(FontCategory.FixedWidthFont));
		fsTextFieldFont = new FontSelector(new FontCategory(FontCategory.TextFieldFont));
		fsWindowTitleFont = new FontSelector(new FontCategory(FontCategory.WindowTitleFont));
		// Six rows match the six selectors added below; GridLayout gives every row the same
		// height.
		setLayout(new GridLayout(6,1));
		add(fsMenuFont);
		add(fsLabelFont);
		add(fsControlFont);
		add(fsTableFont);
		add(fsFixedWidthFont);
		add(fsTextFieldFont);
	}

	/**
	 * Each getter returns a new Font from the selector's stored family, style and size fields.
	 */
	public Font getMenuFont() {
		return fsMenuFont.getSelectedFont();
	}

	public Font getControlFont() {
		return fsControlFont.getSelectedFont();
	}


	public Font getTableFont() {
		return fsTableFont.getSelectedFont();
	}


	public Font getFixedWidthFont() {
		return fsFixedWidthFont.getSelectedFont();
	}

	public Font getTextFieldFont() {
		return fsTextFieldFont.getSelectedFont();
	}

	public Font getWindowTitleFont() {
			return fsWindowTitleFont.getSelectedFont();
		}

	public Font getLabelFont() {
			return fsLabelFont.getSelectedFont();
		}

	/**
	 * Each setter updates the selector's controls and stored values; none of them notifies the
	 * FontManager.
	 */
	public void setMenuFont(Font font) {
		fsMenuFont.setSelectedFont(font);
	}

	public void setControlFont(Font font) {
		fsControlFont.setSelectedFont(font);
	}

	public void setTableFont(Font font) {
		fsTableFont.setSelectedFont(font);
	}

	public void setFixedWidthFont(Font font) {
		fsFixedWidthFont.setSelectedFont(font);
	}

	public void setTextFieldFont(Font font) {
		fsTextFieldFont.setSelectedFont(font);
	}

	public void setWindowTitleFont(Font font) {
			fsWindowTitleFont.setSelectedFont(font);
		}

	public void setLabelFont(Font font) {
				fsLabelFont.setSelectedFont(font);
			}

}
