package com.id.shared.gui;

import com.id.shared.kernel.BKernel;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JPanel;

/******************************************************************
<p>
A common interface to identify a plugin without a prior cast nescessity.
</p>
******************************************************************/
public interface BPluginGUI
	{
	/** Defines if the dialogue is a internal pannel to a main dialogue */
	public static final String IS_EMBEDDED = "true";

	/** A common initialisation point for the plugin */
	public void init();

	/** Invoke dialog internationalisation */
	public void doDialect();

	/** Restore the GUI positon */
	public void restoreGUIProperties();

	/** Save the GUI positon */
	public void saveGUIProperties();

	/** A get for the panel on which the tool runs */
	public JPanel getPanel();

	/** A get for the contentPanel on which the invoker in the invoked gui places content. */
	public JPanel getContentPane();

	/** The default plugin label, this value should be used if no toplevel menu is present. */
	public String getInvokerLabel();

	/** A tool tip for the plugin */
  public String getInvokerToolTipText();

	/** A (small) icon for the plugin */
	public Icon getInvokerIcon();

	/** Get a handle on our current kernel */
	public BKernel getKernel();

	/** Set the kernel */
	public void setKernel (BKernel kernel);

	/**
	Set action listeners for the close button.
	@return the old listeners
	*/
	public ActionListener[] setActionListener4Exit(ActionListener[] newActionListeners);

	/** Unload instance and its children */
	public void unload();
	}// class
