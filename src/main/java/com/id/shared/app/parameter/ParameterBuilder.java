/*
 * Builds a Swing form with one row per parameter: a left label, an editor and a right label in a
 * GridBagLayout panel. Each add method creates the editor, places the row through addComponent,
 * and registers a ValueWrapper under the key that reads and writes that editor. The row's
 * components are also kept per key so they can be recoloured, disabled or removed. A filler panel
 * stays last to absorb spare space, so the rows stack at the top.
 */
package com.id.shared.app.parameter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

public class ParameterBuilder {
	private JPanel panel;
	/**
	 * Maps each key to its value accessor; a reused key replaces the earlier wrapper.
	 */
	private Map<String,ValueWrapper> mapping = new HashMap<>();
	/**
	 * Maps each key to the three components of its row, for removeParameter, setColor and
	 * setAllEnabled.
	 */
	private Map<String,Set<Component>> components = new HashMap<>();
	/**
	 * Empty panel kept as the last cell to take up leftover space.
	 */
	private JPanel filler = new JPanel();
	
	private Color background;
	
	public ParameterBuilder () {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		// The filler is in place from the start, so an empty builder still fills its area.
		addFiller();
	}
	
	public void addComboBoxParameter (
			String labelText,
			String rightText, 
			List<String> content,
			int selectedValue,
			String key){
		//Werte einfügen
		final JComboBox combo = new JComboBox();
		for (String value:content) {
			combo.addItem(value);
		}
		// The index must suit the content, or JComboBox throws IllegalArgumentException; for
		// example, two items with index 2 fail.
		combo.setSelectedIndex(selectedValue);
		addComponent(labelText, rightText, combo, key);
		this.mapping.put(key,new ValueWrapper() {

			public void setValue(Object value) {
				// Selects an equal item already in the list; because the combo box is not
				// editable, a value that is not in the list leaves the selection unchanged.
				combo.setSelectedItem(value);
			}

			public Object getValue() {
				return combo.getSelectedItem();
			}
		});
	}
	
	public void addSpinBoxParameter(
			String leftText, 
			String rightText,
			int minValue, 
			int maxValue, 
			int startValue, 
			String key) {
		final SpinnerNumberModel model = new SpinnerNumberModel();
		JSpinner spinner = new JSpinner();
		//Werte einfügen
		model.setMaximum(new Integer(maxValue));
		model.setMinimum(new Integer(minValue));
		model.setValue(new Integer(startValue));
		spinner.setModel(model);
		//Einfügen in das Layout
		addComponent(leftText, rightText, spinner,key);
		//Einfügen in die interne Liste
		this.mapping.put(key,new ValueWrapper() {
			
			public Object getValue() {
				return model.getValue();
			}
			
			public void setValue(Object value) {
				// The value must be a Number, or the model throws IllegalArgumentException.
				model.setValue(value);
			}
		});	
	}
	
	public void addDoubleSpinBox(
			String leftText,
			String middleText,
			String rightText, 
			int minValueLeft, 
			int maxValueLeft, 
			int startValueLeft,
			int minValueRight, 
			int maxValueRight, 
			int startValueRight,
			String key){
		// Pads the middle text with one space on each side and adds no change listeners; for
		// example, "to" becomes " to ".
		addDoubleSpinBox(leftText, " "+middleText + " ", rightText, minValueLeft, maxValueLeft, startValueLeft, 
				minValueRight, maxValueRight, startValueRight, key,null,null);
	}
	
	public void addDoubleSpinBox(
			String leftText,
			String middleText,
			String rightText, 
			int minValueLeft, 
			int maxValueLeft, 
			int startValueLeft,
			int minValueRight, 
			int maxValueRight, 
			int startValueRight,
			String key,
			ChangeListener leftChangeListener,
			ChangeListener rightChangeListener){
		
		//Elemente
		final SpinnerNumberModel modelLeft = new SpinnerNumberModel();
		final SpinnerNumberModel modelRight = new SpinnerNumberModel();
		JSpinner spinnerLeft = new JSpinner();
		JSpinner spinnerRight = new JSpinner();
		if (leftChangeListener != null) {
			spinnerLeft.addChangeListener(leftChangeListener);	
		}
		if (rightChangeListener != null) {
			spinnerRight.addChangeListener(rightChangeListener);
		}
		//Werte einfügen
		modelLeft.setMaximum(new Integer(maxValueLeft));
		modelLeft.setMinimum(new Integer(minValueLeft));
		modelLeft.setValue(new Integer(startValueLeft));
		spinnerLeft.setModel(modelLeft);
		
		modelRight.setMaximum(new Integer(maxValueRight));
		modelRight.setMinimum(new Integer(minValueRight));
		modelRight.setValue(new Integer(startValueRight));
		spinnerRight.setModel(modelRight);

		// Nested three-column grid: both spinners get weight 1 and stretch equally, while the
		// middle label keeps its preferred size.
		JPanel doublePanel = new JPanel();
		doublePanel.setLayout(new GridBagLayout());
		GridBagConstraints cLeft = new GridBagConstraints();
		cLeft.gridx = 0;
		cLeft.gridy = 0;
		cLeft.fill = GridBagConstraints.BOTH;
		cLeft.anchor = GridBagConstraints.WEST;
		cLeft.weightx = 1;
		doublePanel.add(spinnerLeft,cLeft);
		//Mitte
		cLeft.gridx = 1;
		cLeft.gridy = 0;
		cLeft.fill = GridBagConstraints.NONE;
		cLeft.anchor = GridBagConstraints.CENTER;
		cLeft.weightx = 0;
		JLabel label = new JLabel(middleText);
		doublePanel.add(label,cLeft);
		//Rechter Parameter
		cLeft.gridx = 2;
		cLeft.gridy = 0;
		cLeft.fill = GridBagConstraints.BOTH;
		cLeft.anchor = GridBagConstraints.EAST;
		cLeft.weightx = 1;
		doublePanel.add(spinnerRight,cLeft);
		
		//Einfügen in den Parameterdialog
		addComponent(leftText, rightText, doublePanel, key);
		
		//Einfügen in die interne Liste
		this.mapping.put(key,new ValueWrapper() {
			
			public Object getValue() {
				// Unboxes both model values into a new two-int array; for example, left 3 and
				// right 7 give {3, 7}. The cast needs Integer values in both models.
				int[] retArr = new int[]{(Integer)modelLeft.getValue(),(Integer)modelRight.getValue()};
				return retArr;
			}
			
			public void setValue(Object value) {
				// Only an int array of length two is applied, left then right; null or any other
				// length is ignored, and a value that is not an int array fails with
				// ClassCastException.
				int[] arr = (int[])value;
				if (arr != null && 
						arr.length == 2) {
					modelLeft.setValue(arr[0]);
					modelRight.setValue(arr[1]);
				}
				
			}
		});	
	}
	
	public void addTextFieldParameter(
			String labelText,
			String rightText, 
			String initValue,
			String key){
		//Werte einfügen
		final JTextField textField = new JTextField();
		textField.setText(initValue);
		addComponent(labelText, rightText, textField, key);
		this.mapping.put(key,new ValueWrapper() {
			
			public Object getValue() {
				return textField.getText();
			}
			
			
			public void setValue(Object value) {
				// A value that is not a String fails with ClassCastException; null clears the
				// field.
				textField.setText((String)value);
			}
		});
	}
	
	public void addFileChooseParameter(
			String leftText,
			String rightText, 
			String initValue,
			String key, 
			final FileFilter fileFilter, 
			final boolean open,
			final JFrame parent){
		// This local panel shadows the field: it holds the text field with a "..." button on its
		// right and becomes the row's editor cell.
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		final JTextField textField = new JTextField();
		final JButton button = new JButton("..."); //$NON-NLS-1$
		panel.add(textField,BorderLayout.CENTER);
		panel.add(button,BorderLayout.EAST);
		//Werte einfügen
		textField.setText(initValue);
		button.addActionListener(new ActionListener() {
			
			
			public void actionPerformed(ActionEvent e) {
				JFileChooser fileChooser = new JFileChooser();
				// A new chooser is made on every click, so it starts in the default directory;
				// open selects the open dialog rather than the save dialog.
				fileChooser.setFileFilter(fileFilter);
				int returnSate;
				if (open) {
					returnSate = fileChooser.showOpenDialog(parent);
				} else {
					returnSate = fileChooser.showSaveDialog(parent);
				}
				// Only an approved choice writes the absolute path into the field; cancel or error
				// leave the text as it was.
				if (returnSate == JFileChooser.APPROVE_OPTION) {
					textField.setText(fileChooser.getSelectedFile().getAbsolutePath());
				}
			}
		});
		//Einfügen in den Parameterdialog
		addComponent(leftText, rightText, panel, key);
		//Einfügen in die interne Liste
		this.mapping.put(key,new ValueWrapper() {
			
			public Object getValue() {
				return textField.getText();
			}
			
			
			public void setValue(Object value) {
				textField.setText((String)value);
			}
		});
				
	}
	
	
	
	/**
	 * Appends one row. RELATIVE places each cell right after the previous one, and the REMAINDER
	 * width on the right label ends the row. The filler is taken out first and added back last, so
	 * it stays below every row.
	 */
	private void addComponent(String leftText, String rightText, JComponent thirdComponent, String key) {
		removeFiller();
		GridBagConstraints c = new GridBagConstraints();
		Set<Component> comps = new HashSet<>(); 
		//Linker Text
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.3;
		c.insets = new Insets(5, 5, 0, 0); 
		JLabel label = new JLabel(leftText); 
		panel.add(label,c);
		comps.add(label);
		//Parameter
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.3;
		panel.add(thirdComponent,c);
		comps.add(thirdComponent);
		//Rechter Text
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(5, 5, 0, 5); 
		c.weightx = 0.3;
		label = new JLabel(rightText); 
		comps.add(label);
		panel.add(label,c);
		addFiller();
		// A reused key replaces the set, so the earlier row's components are no longer tracked but
		// stay on the panel.
		components .put(key,comps);
	}
	
	public void removeParameter (String key) {
		Set<Component> comps = components.get(key);
		// The key's ValueWrapper stays in the mapping, so its value can still be read by key; an
		// unknown key does nothing.
		if (comps != null) {
			for (Component c:comps) {
				panel.remove(c);
			}
			components.remove(key);
		}
	}
	
	private void removeFiller() {
		panel.remove(filler);
	}
	
	/**
	 * Spans three columns with weight 1 both ways, so it takes all spare width and height after
	 * the rows.
	 */
	private void addFiller() {
		GridBagConstraints cFiller = new GridBagConstraints(); 
		cFiller.gridx = GridBagConstraints.RELATIVE;
		cFiller.gridy = GridBagConstraints.RELATIVE;
		cFiller.gridwidth = 3;
		cFiller.fill = GridBagConstraints.BOTH;
		cFiller.weightx = 1.0;
		cFiller.weighty = 1.; 
		panel.add(filler,cFiller);
	}
	
	public JPanel getPanel() {
		return panel;
	}
	
	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String,ValueWrapper> getMappings () {
		return mapping;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
		panel.setBackground(background);
		filler.setBackground(background);
	}
	
	/**
	 * Sets the foreground of all three components of that row, labels included; an unknown id is
	 * ignored.
	 */
	public void setColor(String id, Color color) {
		Set<Component> comps = components.get(id);
		if (comps != null) {
			for (Component comp:comps) {
				comp.setForeground(color);
			}
		}
	}
	
	/**
	 * Labels keep their state. For a nested editor panel, only the panel itself is switched,
	 * because Component.setEnabled does not reach the spinners or text field inside.
	 */
	public void setAllEnabled(boolean enabled) {
		for (Set<Component> combs :components.values())
		if (combs != null) {
			for (Component comp:combs) {
				if (comp != null && !(comp instanceof JLabel)) {
					comp.setEnabled(enabled);
				}
			}
		}
	}
}
