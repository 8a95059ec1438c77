package com.id.shared.gui.options;

import com.id.shared.Parameter;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * Contract between an option module and OptionManager: panes, labels, tooltips and icons
 * index-aligned per tab, plus value get and set used for backup, apply and restore.
 */
public interface OptionSupport {

  /**
   * Boolean property key. OptionManager sets it true on the last value set of a sequence and false
   * on an earlier partial set, e.g. pending values pushed before a Cancel restore. Implementations
   * may treat only a true value as the end of a set.
   */
  public static final String IS_END_OF_MULTI_SET_OPTION_VALUES = "OptionSupport.isEndOfMultiSetOptionValues";
	/**
	 *
	 * should return every OptionPanes for GUI coding<BR>
	 * may not recalc panels, dto.<BR>
	 * for Examples:<BR>
	 * returning ready to use panels multiple<BR>
	 * or only one.
	 * 
	 * @param optionValueHolder Container <D>only</D> for Internal Use<BR>
	 * Must not be null if !isAutoApplyValues()
	 * @return JPanel[] ready to use for tabbed pane
	 */
	public JPanel[] getOptionPanes(Parameter optionValueHolder) throws AutoApplyNotSupportedError ;

	/**
	 *
	 * if true set methods <b>must</b> apply values without ENTER or Tab
	 * 
	 * @return 
	 */
	public boolean isAutoApplySupported ();

	/**
	 *
	 * gets labels for every OptionPanes for GUI coding<BR>
	 * may recalc labels, dto.<BR>
	 * for Examples:<BR>
	 * return unki in other language<BR>
	 * or return different things
	 * 
	 * @return String[] Labels
	 */
	public String[] getOptionInvokerLabels ();

	/**
	 *
	 * gets tool Tips for every OptionPanes for GUI coding<BR>
	 * may return null Values<BR>
	 * for Examples:<BR>
	 * a short Text about the Panels Content!
	 * 
	 * @return String[] ToolTips
	 */
	public String[] getOptionInvokerToolTipTexts ();

	/**
	 *
	 * gets Icons for every OptionPanes for GUI coding<BR>
	 * may return null Values<BR>
	 * for Examples:<BR>
	 * a small Icon for every Pane
	 * 
	 * @return Icon[] Icons
	 */
	public Icon[] getOptionInvokerIcons ();

	/**
	 *
	 * gets actual values of the option supporte.
	 * Methods should return all option values!!
	 * This values are for Backup as member of a openendPreferences-
	 * dialogs, which allows options cancelling.
	 *
	 * @return Parameter all Values
	 */
	public Parameter getOptionValues ();

	/**
	 *
	 * sets new values of the option supporter.<br>
	 * WARNING: it would be foreseen a method must be<br>
	 * able to apply as well <b>only a part</b> of options in one Pane.
	 *
	 * @param newValues Parameter
	 */
	public void setOptionValues ( Parameter newValues );

	/**
	 *
	 * gets default values of the option supporter.
	 * Methods should return all option values!!
	 * This values, should be applied AT GETTING (!!!) only by restoring a programs
	 * default working environment. For a Permanent way, they first have to
	 * be applyed by cont.setOptionValue( ) !!!<br>
	 * WARNING: A method <b>must not</b> call a immediate changes of this Values
	 * in OptionsPane!!!<br>
	 * With Ok!!
	 *
	 * @return Parameter Default Option Values
	 */
	public Parameter getOptionDefaults ();

	/**
	 *
	 * "greys out" special options, which are not changeable in actual working
	 * states (like an opened document, dto.).<b>NEVER</b> change a non
	 * changeable Option!!!
	 *
	 * @return Parameter Unchangeable Options
	 */
	public Parameter getUnchangeableOptions ();

}
