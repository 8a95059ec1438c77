/*
 * Holds one Font per FontCategory in an in-memory table, filled from UserProperties when the
 * single instance is first created; the whole table is written back after each change. Getters
 * read the table unless the standard-only flag is set, in which case every category gets Dialog
 * plain 11. Setters compare with the stored font, save, and then notify listeners through a
 * FONT_CHANGE_EVENT property change. After that, components listed in a FontControlList can
 * re-apply their fonts via updateFonts.
 */
package com.id.shared.app.font;

import com.id.shared.DefaultParameter;
import com.id.shared.UserProperties;
import com.id.shared.app.util.PropertySupport;

import java.awt.Font;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Der Fontmanager hält den unterschiedlichen Schriftarten-Kategorien verschiedene Fonts bereit. Mit Hilfe der Klasse
 * <code>FontControlList</code> werden die Fonts in den entsprechenden Komponenten gesetzt.
 * 
 * Liest und Speichert Schriftartänderungen.
 * 
 */
public class FontManager extends PropertySupport {

    /* the table that holds the different fonts */
    private Hashtable fonts = new Hashtable();

    /* use only the standard fonts? */
    private boolean useStandardFontsOnly;

    /**
     * Property name of every change notice. The old and new values -1 and 0 carry no font data, so
     * listeners must read the fonts again.
     */
    public static final String FONT_CHANGE_EVENT = "FONT_CHANGE_EVENT";

    /* user property for the font */
    public static final String PROPERTY_MENU_FONT = "MenuFont";
    /**
     * These PROPERTY_ keys name entries of the DefaultParameter built by getParameters. The
     * user-property keys are instead built from the category name, e.g. MenuFont_size.
     */
    public static final String PROPERTY_MENU_SIZE = "MenuSize";
    public static final String PROPERTY_MENU_STYLE = "MenuStyle";

    public static final String PROPERTY_TABLE_FONT = "TableFont";
    public static final String PROPERTY_TABLE_SIZE = "TableSize";
    public static final String PROPERTY_TABLE_STYLE = "TableStyle";

    public static final String PROPERTY_FIXED_FONT = "FixedFont";
    public static final String PROPERTY_FIXED_SIZE = "FixedSize";
    public static final String PROPERTY_FIXED_STYLE = "FixedStyle";

    public static final String PROPERTY_CONTROL_FONT = "ControlFont";
    public static final String PROPERTY_CONTROL_SIZE = "ControlSize";
    public static final String PROPERTY_CONTROL_STYLE = "ControlStyle";

    public static final String PROPERTY_TEXTFIELD_FONT = "TextFieldFont";
    public static final String PROPERTY_TEXTFIELD_SIZE = "TextFieldSize";
    public static final String PROPERTY_TEXTFIELD_STYLE = "TextFieldStyle";

    public static final String PROPERTY_LABEL_FONT = "LabelFont";
    public static final String PROPERTY_LABEL_SIZE = "LabelSize";
    public static final String PROPERTY_LABEL_STYLE = "LabelStyle";

    /**
     * Parameter key for the flag; UserProperties stores the same flag under
     * USE_STANDARD_FONTS_ONLY instead.
     */
    public static final String PROPERTY_USE_STANDARD_FONTS_ONLY = "OnlyStandardFonts";

    private static FontManager me;

    /**
     * Loading here means the table is already filled when current() first returns.
     */
    protected FontManager() {
        loadProperties();
    }

    /**
     * Creates the shared instance lazily on first use, without locking.
     */
    public static FontManager current() {
        if (me == null) {
            me = new FontManager();
        }
        return me;
    }

    /**
     * we load the fonts from a UserProperties-object.
     */
    public void loadProperties() {
        // Every category gets an entry because getFontFromUserProperties never returns null. A
        // later reload overwrites entries but never removes any.
        int max = FontCategory.values().length;
        for (int i = 0; i < max; i++) {
            FontCategory category = FontCategory.values()[i];
            Font font = getFontFromUserProperties(category);
            if (font != null) {
                fonts.put(category, font);
            }
        }
        useStandardFontsOnly = UserProperties.current().getBoolProperty("USE_STANDARD_FONTS_ONLY", false);
    }

    /**
     * Writes three keys per category using its toString prefix, e.g. TableFont_name,
     * TableFont_size and TableFont_style, then writes the flag and persists. setFont calls this on
     * every real change, so each change rewrites all categories.
     */
    public void saveProperties() {
        UserProperties userProperties = UserProperties.current();
        int max = FontCategory.values().length;
        for (int i = 0; i < max; i++) {
            FontCategory category = FontCategory.values()[i];
            Font font = (Font) fonts.get(category);
            if (font != null) {
                userProperties.setProperty(category + "_name", font.getFamily());
                userProperties.setProperty(category + "_size", font.getSize() + "");
                userProperties.setProperty(category + "_style", font.getStyle() + "");
            }
        }
        userProperties.setBoolProperty("USE_STANDARD_FONTS_ONLY", useStandardFontsOnly);
        userProperties.save();
    }

    /**
     * Size and style are stored as decimal ints. A missing or unparsable size and a stored size of
     * 0 all become 11, and a missing or unparsable style becomes plain (0). For example, stored
     * Arial, size abc and style 1 give Arial bold 11. The last return is reached when there are no
     * user properties or no stored name for the category.
     */
    private Font getFontFromUserProperties(FontCategory category) {
        String fontname = "Dialog";
        int style = Font.PLAIN;
        int size = 11;

        UserProperties userProperties = UserProperties.current();

        if (userProperties != null) {
            fontname = userProperties.getProperty(category + "_name");
            if (fontname != null) {
                String sizeString = userProperties.getProperty(category + "_size");
                String styleString = userProperties.getProperty(category + "_style");
                int newSize = 11;
                int newStyle = 0;
                try {
                    if (sizeString != null) {
                        newSize = Integer.parseInt(sizeString);
                    }
                    if (newSize == 0) {
                        newSize = 11;
                    }
                } catch (Exception nfe) {
                }
                try {
                    if (styleString != null) {
                        newStyle = Integer.parseInt(styleString);
                    }
                } catch (Exception nfe) {
                }
                return new Font(fontname, newStyle, newSize);
            }
        }
        return new Font(fontname, style, size);
    }

    /**
     * Reads the fonts again from user properties rather than from the table and ignores the
     * standard-only flag, so it reports the stored choices. Six categories are exported;
     * WindowTitleFont is not. The flag itself comes from the in-memory field.
     */
    public DefaultParameter getParameters() {
        Font f;
        DefaultParameter param = new DefaultParameter();
        f = getFontFromUserProperties(new FontCategory(FontCategory.MenuFont));
        if (f != null) {
            param.setProperty(PROPERTY_MENU_FONT, f.getFamily());
            param.setIntProperty(PROPERTY_MENU_SIZE, f.getSize());
            param.setIntProperty(PROPERTY_MENU_STYLE, f.getStyle());
        }
        f = getFontFromUserProperties(new FontCategory(FontCategory.TableFont));
        if (f != null) {
            param.setProperty(PROPERTY_TABLE_FONT, f.getFamily());
            param.setIntProperty(PROPERTY_TABLE_SIZE, f.getSize());
            param.setIntProperty(PROPERTY_TABLE_STYLE, f.getStyle());
        }
        f = getFontFromUserProperties(new FontCategory(FontCategory.TextFieldFont));
        if (f != null) {
            param.setProperty(PROPERTY_TEXTFIELD_FONT, f.getFamily());
            param.setIntProperty(PROPERTY_TEXTFIELD_SIZE, f.getSize());
            param.setIntProperty(PROPERTY_TEXTFIELD_STYLE, f.getStyle());
        }
        f = getFontFromUserProperties(new FontCategory(FontCategory.ControlFont));
        if (f != null) {
            param.setProperty(PROPERTY_CONTROL_FONT, f.getFamily());
            param.setIntProperty(PROPERTY_CONTROL_SIZE, f.getSize());
            param.setIntProperty(PROPERTY_CONTROL_STYLE, f.getStyle());
        }
        f = getFontFromUserProperties(new FontCategory(FontCategory.LabelFont));
        if (f != null) {
            param.setProperty(PROPERTY_LABEL_FONT, f.getFamily());
            param.setIntProperty(PROPERTY_LABEL_SIZE, f.getSize());
            param.setIntProperty(PROPERTY_LABEL_STYLE, f.getStyle());
        }
        f = getFontFromUserProperties(new FontCategory(FontCategory.FixedWidthFont));
        if (f != null) {
            param.setProperty(PROPERTY_FIXED_FONT, f.getFamily());
            param.setIntProperty(PROPERTY_FIXED_SIZE, f.getSize());
            param.setIntProperty(PROPERTY_FIXED_STYLE, f.getStyle());
        }
        param.setBoolProperty(PROPERTY_USE_STANDARD_FONTS_ONLY, isUseStandardFontsOnly());
        return param;
    }

    /**
     * When the flag is set, each of these getters returns a new Dialog plain 11 font and ignores
     * the table. Otherwise the lookup works with a fresh FontCategory because equality depends
     * only on the type code.
     */
    public Font getMenuFont() {
        if (isUseStandardFontsOnly()) {
            return getStandardFont();
        }
        return (Font) fonts.get(new FontCategory(FontCategory.MenuFont));
    }

    public Font getControlFont() {
        if (isUseStandardFontsOnly()) {
            return getStandardFont();
        }
        return (Font) fonts.get(new FontCategory(FontCategory.ControlFont));
    }

    public Font getTableFont() {
        if (isUseStandardFontsOnly()) {
            return getStandardFont();
        }
        return (Font) fonts.get(new FontCategory(FontCategory.TableFont));
    }

    public Font getFixedWidthFont() {
        if (isUseStandardFontsOnly()) {
            return getStandardFont();
        }
        return (Font) fonts.get(new FontCategory(FontCategory.FixedWidthFont));

    }

    public Font getTextFieldFont() {
        if (isUseStandardFontsOnly()) {
            return getStandardFont();
        }
        return (Font) fonts.get(new FontCategory(FontCategory.TextFieldFont));
    }

    public Font getWindowTitleFont() {
        if (isUseStandardFontsOnly()) {
            return getStandardFont();
        }
        return (Font) fonts.get(new FontCategory(FontCategory.WindowTitleFont));
    }

    public Font getLabelFont() {
        if (isUseStandardFontsOnly()) {
            return getStandardFont();
        }
        return (Font) fonts.get(new FontCategory(FontCategory.LabelFont));
    }

    /**
     * Returns null only for a category that has no entry; FontControlList.updateFonts then leaves
     * that component's font alone.
     */
    public Font getFont(FontCategory category) {
        if (isUseStandardFontsOnly()) {
            return getStandardFont();
        }

        return (Font) fonts.get(category);
    }

    public void setMenuFont(Font menuFont) {
        setFont(new FontCategory(FontCategory.MenuFont), menuFont);
    }

    public void setControlFont(Font controlFont) {
        setFont(new FontCategory(FontCategory.ControlFont), controlFont);
    }

    public void setTableFont(Font tableFont) {
        setFont(new FontCategory(FontCategory.TableFont), tableFont);
    }

    public void setFixedWidthFont(Font fixedWidthFont) {
        setFont(new FontCategory(FontCategory.FixedWidthFont), fixedWidthFont);
    }

    public void setTextFieldFont(Font textFieldFont) {
        setFont(new FontCategory(FontCategory.TextFieldFont), textFieldFont);
    }

    public void setWindowTitleFont(Font windowTitleFont) {
        setFont(new FontCategory(FontCategory.WindowTitleFont), windowTitleFont);
    }

    public void setLabelFont(Font labelFont) {
        setFont(new FontCategory(FontCategory.LabelFont), labelFont);
    }

    /**
     * Keys must be FontCategory instances and values must be Fonts, or the casts fail. Each
     * changed category is saved at once, but only one event is fired at the end, and it fires even
     * if nothing changed.
     */
    public void setAllFonts(Hashtable ht) {
        setAllFonts(ht, true);
    }

    private void setAllFonts(Hashtable ht, boolean fire) {
        Iterator i = ht.keySet().iterator();
        while (i.hasNext()) {
            FontCategory key = (FontCategory) i.next();
            Font font = (Font) ht.get(key);
            setFont(key, font, false);
        }
        if (fire) {
            fireEvent();
        }
    }

    /**
     * Each category that changes is saved and fires its own event. The stored fonts are compared,
     * so this also applies while the standard-only flag is set.
     */
    public void setStandardFonts() {
        for (int i = 0; i < FontCategory.values().length; i++) {
            setFont(FontCategory.values()[i], getStandardFont());
        }
    }

    /**
     * Returns a new instance on each call, matching the defaults in getFontFromUserProperties.
     * Font equality compares name, style and size, so calling setStandardFonts again after the
     * first time changes nothing.
     */
    public Font getStandardFont() {
        return new Font("Dialog", Font.PLAIN, 11);
    }

    public void setFont(FontCategory category, Font font) {
        setFont(category, font, true);
    }

    /**
     * oldFont comes from the font table, so the comparison is against the stored font even while
     * the standard-only flag is set.
     */
    private void setFont(FontCategory category, Font font, boolean fire) {
        Font oldFont = (Font) fonts.get(category);
        if (oldFont == null && font == null) {
            return;
        }
        if (oldFont != null && oldFont.equals(font)) {
            return; // nicht auslösen, wenn kein Font geändert wurde!
        }
        // Hashtable accepts no null values, so passing a null font for a category that already has
        // one throws NullPointerException before anything is saved.
        fonts.put(category, font);
        // Saving before firing means listeners that reload from user properties, such as through
        // getParameters, already see the new font.
        saveProperties();
        if (fire) {
            fireEvent();
        }
    }

    private void fireEvent() {
        /* anderen Objekten mitteilen, daß sich die Schreibweise geändert hat */
        firePropertyChange(FONT_CHANGE_EVENT, -1, 0);
    }

    public boolean isUseStandardFontsOnly() {
        return useStandardFontsOnly;
    }

    /**
     * Fires even when the value does not change, and does not save. The flag reaches user
     * properties only with the next saveProperties, e.g. on the next font change.
     */
    public void setUseStandardFontsOnly(boolean useStandardFontsOnly) {
        this.useStandardFontsOnly = useStandardFontsOnly;
        fireEvent();
    }

}
