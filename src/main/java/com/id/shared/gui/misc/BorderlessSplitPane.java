package com.id.shared.gui.misc;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * JSplitPane without an outer border whose divider border can be switched between empty and
 * bevelled.
 */
public class BorderlessSplitPane extends JSplitPane
{

    private static final Border EMPTY_BORDER = new EmptyBorder(0,0,0,0);
    private boolean emptyDividerBorder = false;

    /**
     * Constructor for the BorderlessSplitPane object.
     */
    public BorderlessSplitPane()
    {
        super();
        setBorder(null);
    }


    /**
     * Constructor for the BorderlessSplitPane object.
     */
    public BorderlessSplitPane(int orientation)
    {
        super(orientation);
        setBorder(null);
    }

    /**
     * Constructor for the BorderlessSplitPane object.
     */
    public BorderlessSplitPane(int orientation, boolean continuousLayout)
    {
        super(orientation, continuousLayout);
        setBorder(null);
    }

    /**
     * Constructor for the BorderlessSplitPane object.
     */
    public BorderlessSplitPane(int orientation, boolean continuousLayout, Component newLeftComponent, Component newRightComponent)
    {
        super(orientation, continuousLayout, newLeftComponent, newRightComponent);
        setBorder(null);
    }


    /**
     * Constructor for the BorderlessSplitPane object.
     */
    public BorderlessSplitPane(int orientation, Component newLeftComponent, Component newRightComponent)
    {
        super(orientation, newLeftComponent, newRightComponent);
        setBorder(null);
    }


    /**
     * A new UI installs a new divider, so the divider border has to be set again after every
     * look-and-feel change. During the JSplitPane constructor the flag still has its default
     * false.
     */
    @Override
    public void updateUI()
    {
        super.updateUI();
        updateSplitPaneUI();
    }

    /**
     * Updates the border of the divider.
     */
    private void updateSplitPaneUI()
    {
    	SplitPaneUI ui = getUI();
      	// Only Basic-derived UIs expose the divider; other UIs keep their own divider border.
      	if (ui instanceof BasicSplitPaneUI)
      	{
      		BasicSplitPaneUI basicUi = (BasicSplitPaneUI) ui;

   		    // A bevel of width 2 plus 5 pixels of padding on each side.
   		    if( emptyDividerBorder ) //Removes the normal raised border
			    basicUi.getDivider().setBorder(EMPTY_BORDER);
    	    else	//Sets the border to a bevel border with padding
			    basicUi.getDivider().setBorder(
						BorderFactory.createCompoundBorder(new ButtonBevelBorder(2),
										   BorderFactory.createEmptyBorder(5, 5, 5, 5)));

      	}
    }


    /**
     * Gets the emptyDividerBorder attribute of the BorderlessSplitPane object
     *
     * @return   The emptyDividerBorder value
     */
    public boolean isEmptyDividerBorder()
    {
        return emptyDividerBorder;
    }


    /**
     * Sets the emptyDividerBorder attribute of the BorderlessSplitPane object
     *
     * @param emptyDividerBorder The new emptyDividerBorder value
     */
    public void setEmptyDividerBorder(boolean emptyDividerBorder)
    {
        // Applied at once, not only on the next UI change.
        this.emptyDividerBorder = emptyDividerBorder;
        updateSplitPaneUI();
    }
}
