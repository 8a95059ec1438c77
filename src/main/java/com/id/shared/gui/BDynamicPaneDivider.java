/*
 * Draws a divider panel with a lowered bevel border. clone() builds a new divider of the same size
 * and preferred size, which BDynamicPane shows in its floating window while the divider is
 * dragged.
 */
package com.id.shared.gui;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

/********************************************************************
<p>
The divider of a BDynamicPane.
</p>
********************************************************************/
public class BDynamicPaneDivider extends JPanel
	{
	/********************************************************************
	Create a new DynamicPaneDivider.
	********************************************************************/
	public BDynamicPaneDivider()
		{ this.initUI (); }

	/********************************************************************
	Build the interface
	********************************************************************/
	private void initUI ()
		{
		this.setBorder
			(new BevelBorder (BevelBorder.LOWERED, UIManager.getColor ("controlLtHighlight"), UIManager.getColor ("controlShadow")));
		}

	/********************************************************************
	Create a new divider with the same size.
	********************************************************************/
	public Object clone()
		{
		// A new instance is built instead of copying this one, so the constructor gives it its own
		// bevel border.
		BDynamicPaneDivider answer = new BDynamicPaneDivider ();
		answer.setSize (this.getSize ());
		// Preferred size is copied as well as the current size.
		answer.setPreferredSize (this.getPreferredSize ());
		return (answer);
		}
	}// class
