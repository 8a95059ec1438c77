/*
 * Wraps one of seven int font-category codes. Equality and hash code depend only on the code, so a
 * new FontCategory(TableFont) finds the entry that FontManager stored under the shared instance
 * from values(). getTitle gives a German display name and toString gives the prefix of the
 * user-property keys; both return null for codes outside 0 to 6.
 */
package com.id.shared.app.font;

public class FontCategory {
	private int type;

	public static final int MenuFont = 0;
	public static final int ControlFont = 1;
	public static final int TableFont = 2;
	public static final int FixedWidthFont = 3;
	public static final int TextFieldFont = 4;
	public static final int WindowTitleFont = 5;
	public static final int LabelFont = 6;
	/**
	 * Shared instances in code order 0 to 6, so values()[i].getType() equals i. FontManager walks
	 * this array to load and save every category.
	 */
	private static final FontCategory[] values = {new FontCategory(MenuFont),
	        new FontCategory(ControlFont), new FontCategory(TableFont), new FontCategory(FixedWidthFont),
	        new FontCategory(TextFieldFont), new FontCategory(WindowTitleFont), new FontCategory(LabelFont)};

	public FontCategory(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public static String getTitle(FontCategory type) {
		switch (type.getType()) {
			case MenuFont :
				return "Menüs";
			case ControlFont :
				return "Steuerelemente";
			case TableFont :
				return "Tabellen";
			case FixedWidthFont :
				return "Feste Breite";
			case TextFieldFont :
				return "Textfelder";
			case WindowTitleFont :
				return "Fenstertitel";
			case LabelFont :
				return "Beschriftungen";
			default :
				return null;
		}
	}

	/**
	 * The result becomes the key prefix, e.g. TableFont_size in FontManager.saveProperties.
	 */
	@Override
	public String toString() {
		/* die Namen in Property-Datei nicht ändern */
		switch (getType()) {
			case MenuFont :
				return "MenuFont";
			case ControlFont :
				return "ControlFont";
			case TableFont :
				return "TableFont";
			case FixedWidthFont :
				return "FixedWidthFont";
			case TextFieldFont :
				return "TextFieldFont";
			case WindowTitleFont :
				return "WindowTitleFont";
			case LabelFont :
				return "LabelFont";
			default :
				return null;
		}
	}

	@Override
	public int hashCode() {
		return type;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FontCategory)) {
			return false;
		}
		return ((FontCategory) obj).type == type;
	}

	public static FontCategory[] values() {
		return values;
	}

}
