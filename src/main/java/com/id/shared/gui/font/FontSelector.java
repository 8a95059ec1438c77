/*
 * A row panel for choosing the family, size and style of one font category. It is seeded from the
 * FontManager's current font for that category, or Dialog plain 11 when none is set, and keeps the
 * choice in three fields that the combo and spinner listeners update; getSelectedFont builds a
 * Font from those fields. The empty newFontSelected hook runs after each change so subclasses can
 * react. Its own labels and controls are restyled through a FontControlList whenever the manager
 * fires FONT_CHANGE_EVENT.
 */
package com.id.shared.gui.font;

import com.id.shared.app.font.FontCategory;
import com.id.shared.app.font.FontControlList;
import com.id.shared.app.font.FontManager;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.FontUIResource;

public class FontSelector extends JPanel implements PropertyChangeListener {

	private JComboBox cbCharset;
	private JComboBox cbStyle;
	private JSpinner spSize;
	private SpinnerNumberModel model;
	private JLabel lbCharset;
	private JLabel lbSize;
	private JLabel lbStyle;
	private JLabel lbTitle;
	private String fontName;
	/**
	 * Stays 11 only until the constructor copies the seed font's size.
	 */
	private int fontSize = 11;
	private int fontStyle;
	private FontManager fm;
	private FontControlList fcl;


	public FontSelector(FontCategory fc) {
		this(fc, FontCategory.getTitle(fc));
	}

	public FontSelector(FontCategory fc, String title) {

		setLayout(new FlowLayout());

				// A null lookup falls back to Dialog plain 11, so the seed font is never null
				// below.
				Font fntTemp = FontManager.current().getFont(fc);
				if (fntTemp == null)
					fntTemp = new Font("Dialog",Font.PLAIN,11);
		
				lbTitle = new JLabel(title);
				lbTitle.setPreferredSize(new Dimension(90, 32));
				lbTitle.setMaximumSize(new Dimension(90, 32));
				lbTitle.setMinimumSize(new Dimension(90, 32));
		
				lbCharset = new JLabel("Zeichensatz");
		
				cbCharset = new JComboBox();
				String[] fontNames =
						GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
				for (int i = 0; i < fontNames.length; i++) {
					cbCharset.addItem(fontNames[i]);
				}
		
				fontName = fntTemp.getFamily();
		
				// Selected before the item listener is attached, so this first selection does not
				// run it.
				setSelectedFont(fontName);
				cbCharset.addItemListener(new ItemListener() {
					
									public void itemStateChanged(ItemEvent e) {
										fontName = (String) cbCharset.getSelectedItem();
										newFontSelected();
									}
								});
				lbSize = new JLabel("Größe");
				fontSize = fntTemp.getSize();
				// Range 6 to 32 in steps of 1; the seed size must lie in that range, otherwise the
				// model constructor throws IllegalArgumentException.
				model = new SpinnerNumberModel(fontSize, 6, 32, 1);
				spSize = new JSpinner(model);
				spSize.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent evt){
                                        fontSize = model.getNumber().intValue();
                                        newFontSelected();
                                    }
				});
				lbStyle = new JLabel("Stil");
				cbStyle = new JComboBox();
				cbStyle.addItem("Standard");
				cbStyle.addItem("Fett");
				cbStyle.addItem("Kursiv");
				cbStyle.addItem("Fett + Kursiv");
				fontStyle = fntTemp.getStyle();
				// Font style constants PLAIN 0, BOLD 1, ITALIC 2 and BOLD+ITALIC 3 line up with
				// the four entries, so the style is used directly as the index; getStyle maps
				// back.
				cbStyle.setSelectedIndex(fontStyle);
				cbStyle.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						int selIndex = cbStyle.getSelectedIndex();
						fontStyle = getStyle(selIndex);
						newFontSelected();
					}
				});
				add(lbTitle);
				add(lbCharset);
				add(cbCharset);
				add(lbSize);
				add(spSize);
				add(lbStyle);
				add(cbStyle);
				// Runs the hook once at construction.
				newFontSelected();
			
				// Called after the controls exist, since it registers them.
				initComponentList();
			
					fm = FontManager.current();
					fm.addPropertyChangeListener("FONT_CHANGE_EVENT", this);
	}



	/**
	 * Maps a combo index to a Font style, e.g. 3 gives BOLD+ITALIC = 3; any other index, including
	 * -1 for no selection, gives PLAIN.
	 */
	public static int getStyle(int which) {
		switch (which) {
			case 0:
				return Font.PLAIN;
			case 1:
				return Font.BOLD;
			case 2:
				return Font.ITALIC;
			case 3:
				return Font.BOLD + Font.ITALIC;
		}
		return Font.PLAIN;
	}

	public void setSelectedFont(String selFont) {
		cbCharset.setSelectedItem(selFont);
	}

	/**
	 * The font must not be null. Each field is assigned before its control is set, so listeners
	 * fired by these calls read matching values; newFontSelected may therefore run several times.
	 */
	public void setSelectedFont(Font font) {
		fontName = font.getFamily();
		setSelectedFont(fontName);
		fontStyle = font.getStyle();
		cbStyle.setSelectedIndex(fontStyle);
		fontSize = font.getSize();
		spSize.setValue(new Integer(fontSize));
		newFontSelected();
	}

	public void newFontSelected() {
    // Just to allow overriding
  }

	/**
	 * Builds a new Font from the stored fields on each call.
	 */
	public Font getSelectedFont() {
		return new Font(fontName,fontStyle,fontSize);
	}

	public FontUIResource getSelectedFontUIResource() {
		return new FontUIResource(fontName,fontStyle,fontSize);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		updateFonts();
	}

	private void initComponentList() {
		fcl = new FontControlList();
		fcl.addComponent(cbCharset, new FontCategory(FontCategory.LabelFont));
		fcl.addComponent(cbStyle, new FontCategory(FontCategory.LabelFont));
		fcl.addComponent(lbCharset, new FontCategory(FontCategory.LabelFont));
		fcl.addComponent(lbSize, new FontCategory(FontCategory.LabelFont));
		fcl.addComponent(lbStyle, new FontCategory(FontCategory.LabelFont));
		fcl.addComponent(lbTitle, new FontCategory(FontCategory.LabelFont));
		fcl.addComponent(spSize, new FontCategory(FontCategory.TextFieldFont));
	
	}

	private void updateFonts() {
		if (fcl != null)
			fcl.updateFonts();
	}


	/**
	 * Added listeners run alongside the internal ones that update the stored fields.
	 */
	public void addItemListenerFont(ItemListener l) {
		cbCharset.addItemListener(l);
	}

	public void addItemListenerStyle(ItemListener l) {
			cbStyle.addItemListener(l);
		}


	public void addChangeListenerSize(ChangeListener l) {

			spSize.addChangeListener(l);
		}

	/**
	 * Sets the component name, not the selected family.
	 */
	public void setFontName(String name) {
	  cbCharset.setName(name);
	}

	public void setStyleName(String name) {
		cbStyle.setName(name);
	}

	public void setSizeName(String name) {
		spSize.setName(name);
	}

	/**
	 * Reads the controls directly, while getSelectedFont uses the stored fields.
	 */
	public String getSelectedFamily() {
		return (String)cbCharset.getSelectedItem();
	}

	public int getSelectedSize() {
		return model.getNumber().intValue();
	}

	public int getSelectedStyle() {
		return getStyle(cbStyle.getSelectedIndex());
	}
}
