package com.id.shared.gui.progress;

import com.id.shared.CodeTextRecord;
import com.id.shared.Utils;
import com.id.shared.app.progress.DefaultStepDrivenProgressor;
import com.id.shared.gui.utils.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Array;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JRadioButton;

/**
 * A null step flag array means all steps are to be done, and an empty array means none.
 * getGlobalStep2Do maps a flag array to TRUE, FALSE or null, with null for a mixed selection.
 */
public class StepDrivenProgressorUtils {
	
	/**
	 * creates a set of 3 {@link AbstractButton}-Controls to change the step-flag-array of a StepDrivenProgressor
	 * for a selection of 'all' or 'none' working steps used by the Progressor
	 * @param <T> the type of the resulting state AbstractButton (like JToggleButton, JRadioButton, JCheckBox) 
	 * @param progressor the StepDrivenProgressor
	 * @param withListeners if <code>true</code> listeners will be attached for all controls, so that the states
	 * will be synchronized with the step-flags (what is useful and needed, if the array also will be changed outside this controls) 
	 * @param buttonClass the Class resembling the needed controls (like JToggleButton.class, JRadioButton.class, JCheckBox.class)
	 * @return the created controls
	 * @throws RuntimeException if an instance of the given buttonClass cannot be created
	 */
	static public <T extends AbstractButton> T[] getGlobalStepSelectionControls(final DefaultStepDrivenProgressor progressor,
		boolean withListeners, Class<T> buttonClass) throws RuntimeException {
		try {
			@SuppressWarnings("unchecked")
			T[] buttons = (T[])Array.newInstance(buttonClass, 3);
			ButtonGroup group = new ButtonGroup();
			final JRadioButton deselectionRadioButton;
			// The hidden radio button is in the group but never returned. It is selected on a
			// mixed selection, so the group drops the mark from "all" and "none".
			if (withListeners) {
				deselectionRadioButton = new JRadioButton();
				group.add(deselectionRadioButton);
				progressor.addPropertyChangeListener("StepFlagArray", new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						if (!"StepFlagArray".equals(evt.getPropertyName())) {
							return;
						}
						Object newValue = evt.getNewValue();
						if ((newValue != null) && !(newValue instanceof int[])) {
							return;
						}
						int[] flags = (int[]) newValue;
						if (!deselectionRadioButton.isSelected() && (DefaultStepDrivenProgressor.getGlobalStep2Do(flags)==null)) {
							deselectionRadioButton.setSelected(true);
						}
					}
				});
			}
			Boolean globalStep2Do;
			CodeTextRecord rec;
			// These blocks only scope their locals. globalStep2Do and rec are shared with the next
			// block.
			if (true) {
				globalStep2Do = DefaultStepDrivenProgressor.getGlobalStep2Do(progressor.getStepFlagArray());
				// Description -1 labels the "all" button and 0 labels "none".
				rec = progressor.getStepDescription(-1);
				final T allRadioButton = buttonClass.newInstance();
				allRadioButton.setSelected(Boolean.TRUE.equals(globalStep2Do));
				group.add(allRadioButton);
				buttons[0]=allRadioButton;
				allRadioButton.setText(rec.code);
				allRadioButton.setToolTipText(rec.text);
				allRadioButton.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent evt) {
						// Only the newly selected button acts. The group deselects the other one,
						// and acting on that event too would overwrite the flags just set.
						if (evt.getStateChange() == ItemEvent.DESELECTED) {
							return;
						}
						progressor.setStepFlagArray(null);
					}
				});
				if (withListeners) {
					progressor.addPropertyChangeListener("StepFlagArray", new PropertyChangeListener() {
						// Bits 1 to lastStepNumber set. An array naming every step explicitly also
						// selects "all", not only a null array.
						final int[] maxFlagArray = Utils.setBits((int[])null, 1,
							progressor.getLastStepNumber(), 0);
						public void propertyChange(PropertyChangeEvent evt) {
							if (!"StepFlagArray".equals(evt.getPropertyName())) {
								return;
							}
							Object newValue = evt.getNewValue();
							if ((newValue != null) && !(newValue instanceof int[])) {
								return;
							}
							int[] flags = (int[]) newValue;
							Boolean newGlobalStep2Do = DefaultStepDrivenProgressor.getGlobalStep2Do(flags);
							if (((!allRadioButton.isSelected() && Boolean.TRUE.equals(newGlobalStep2Do)) || Arrays.equals(maxFlagArray, flags))) {
								allRadioButton.setSelected(true);
							}
						}
					});
				}
			}
			if (true) {
				rec = progressor.getStepDescription(0);
				final T noneRadioButton = buttonClass.newInstance();
				noneRadioButton.setSelected(Boolean.FALSE.equals(globalStep2Do));
				group.add(noneRadioButton);
				buttons[1]=noneRadioButton;
				noneRadioButton.setText(rec.code);
				noneRadioButton.setToolTipText(rec.text);
				noneRadioButton.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent evt) {
						if (evt.getStateChange() == ItemEvent.DESELECTED) {
							return;
						}
						progressor.setStepFlagArray(new int[0]);
					}
				});
				if (withListeners) {
					progressor.addPropertyChangeListener("StepFlagArray", new PropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent evt) {
							if (!"StepFlagArray".equals(evt.getPropertyName())) {
								return;
							}
							Object newValue = evt.getNewValue();
							if ((newValue != null) && !(newValue instanceof int[])) {
								return;
							}
							int[] flags = (int[]) newValue;
							Boolean newGlobalStep2Do = DefaultStepDrivenProgressor.getGlobalStep2Do(flags);
							if (!noneRadioButton.isSelected() && Boolean.FALSE.equals(newGlobalStep2Do)) {
								noneRadioButton.setSelected(true);
							}
						}
					});
				}
			}
			if (true) {
				final T reverseButton = buttonClass.newInstance();
				// In the group, so pressing it clears the mark from "all" and "none". The property
				// listeners then select the matching one again if the result is global.
				group.add(reverseButton);
				buttons[2]=reverseButton;
				reverseButton.setText("reverse choice");
				reverseButton.setToolTipText("reverse the choice of current selected working-steps");
				final Icon normalIcon = IconFactory.getInstance("/com/id/shared/images/toolbarButtonGraphics/graphic/contrast_low.png");
				final Icon rolloverIcon = IconFactory.getInstance("/com/id/shared/images/toolbarButtonGraphics/graphic/contrast_high.png");
				reverseButton.setIcon(normalIcon);
				reverseButton.setSelectedIcon(normalIcon);
				reverseButton.setRolloverIcon(rolloverIcon);
				reverseButton.setRolloverSelectedIcon(rolloverIcon);
				reverseButton.setRolloverEnabled(true);
				reverseButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// get current Step-Flag-Array
						int[] flags = progressor.getStepFlagArray();
						Boolean currentGlobalStep2Do = DefaultStepDrivenProgressor.getGlobalStep2Do(flags);
						// A global state simply swaps between null (all) and the empty array
						// (none). Only a mixed array is flipped bit by bit. Bit 0 is never
						// touched.
						if (currentGlobalStep2Do!=null) {
							if (currentGlobalStep2Do) {
								progressor.setStepFlagArray(new int[0]);
							} else {
								progressor.setStepFlagArray(null);
							}
							return;
						}
						int lastNr = progressor.getLastStepNumber();
						
						// => Nun Stepflags für alle Schritte bis lastNr umkehren
						for (int i=1; i<=lastNr; i++) {
							// current state
							boolean current=Utils.getBit(flags, i);
							flags=Utils.setBit(flags, i, !current);
						}
						progressor.setStepFlagArray(flags);
					}
				});
			}
			return buttons;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			// Catches the checked reflection errors from newInstance. Runtime exceptions pass
			// through above unwrapped.
			throw new RuntimeException("Cound not create instance of "+buttonClass+"!",e);
		}
	}
	
	/**
	 * creates a set of {@link AbstractButton}-Controls to change each step-flag-array of the internal working-steps of a StepDrivenProgressor
	 * @param <T> the type of the resulting state AbstractButton (like JToggleButton, JRadioButton, JCheckBox) 
	 * @param progressor the StepDrivenProgressor
	 * @param withListeners if <code>true</code> listeners will be attached for all controls, so that the states
	 * will be synchronized with the step-flags (what is useful and needed, if the array also will be changed outside this controls) 
	 * @param buttonClass the Class resembling the needed controls (like JToggleButton.class, JRadioButton.class, JCheckBox.class)
	 * @return the created controls, indexed by step number
	 * @throws RuntimeException if an instance of the given buttonClass cannot be created
	 */
	static public <T extends AbstractButton> T[] getSpecificStepSelectionControls(final DefaultStepDrivenProgressor progressor,
		boolean withListeners, Class<T> buttonClass) throws RuntimeException {
		try {
			@SuppressWarnings("unchecked")
			T[] buttons = (T[])Array.newInstance(buttonClass, progressor.getLastStepNumber()+1);
			if (buttons.length==0) {
				return buttons;
			}
			// The entry 0 is null and will be skipped...
			buttons[0]=null;
			for (CodeTextRecord record : progressor.getStepDescriptions(false, false)) {
				final T stateButton = buttonClass.newInstance();
				stateButton.setText(record.code);
				stateButton.setToolTipText(record.text);
				// The record type is used as the array index, so it must lie between 1 and
				// lastStepNumber.
				final int stepNr = record.type;
				stateButton.setSelected(progressor.isStep2Do(stepNr));
				buttons[stepNr]=stateButton;
				stateButton.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent evt) {
						// changed state of selected Step
						boolean newSel = evt.getStateChange()==ItemEvent.SELECTED;
						// get current Step-Flag-Array
						int[] flags = progressor.getStepFlagArray();
						// This writes only when the flag differs from the new state. That ends the
						// loop with the property listener below, which calls setSelected.
						if (DefaultStepDrivenProgressor.isStep2Do(flags, stepNr) ^ newSel)	{
							// is not the yet selected state
							// if no step2do-array at all yet the initialize it with all flags (working-steps) selected 
							if (flags==null) {
								flags = Utils.setBits(flags, 1,
									progressor.getLastStepNumber(), 0);
							}
							// change the state of this step to the new selection
							flags = Utils.setBit(flags,stepNr, newSel);
							progressor.setStepFlagArray(flags);
						}
					}
				});
				if (withListeners) {
					// Each step button registers its own listener, so every flag change notifies
					// one listener per step.
					progressor.addPropertyChangeListener("StepFlagArray", new PropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent evt) {
							if (!"StepFlagArray".equals(evt.getPropertyName())) {
								return;
							}
							Object newValue = evt.getNewValue();
							if ((newValue != null) && !(newValue instanceof int[])) {
								return;
							}
							boolean newSel = DefaultStepDrivenProgressor.isStep2Do((int[])evt.getNewValue(), stepNr);
							if (stateButton.isSelected() ^ newSel)	{
								// ist nicht bereits im geändertem Zustand => setze
								stateButton.setSelected(newSel);
							}
						}
					});
				}
			}
			return buttons;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException("Cound not create instance of "+buttonClass+"!",e);
		}
	}

}
