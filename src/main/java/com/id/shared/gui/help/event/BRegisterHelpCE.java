package com.id.shared.gui.help.event;

import com.id.shared.gui.help.BHelpTreeModel;
import com.id.shared.kernel.BCommandEvent;

/**
 * Tells the Help System to register the delivered HelpModel
 *
 */
public class BRegisterHelpCE extends BCommandEvent
{
 /**
  * Stored exactly as passed; the constructor does not check for null, so getHelpModel may return
  * null.
  */
 BHelpTreeModel helpTree;
    /**
     * Constructs a new {@code BRegisterHelpCE}.
     *
     * @param aSource    the source of the event.
     * @param aHelpModel The {@link BHelpTreeModel} to be registered.
     */
    public BRegisterHelpCE(Object aSource, BHelpTreeModel aHelpModel)
    {
        super(aSource);
        helpTree = aHelpModel;
    }

    /**
     * Gets the {@link BHelpTreeModel} to be registered.
     *
     * @return The {@link BHelpTreeModel} to be registered.
     */
    public BHelpTreeModel getHelpModel()
    {
        return helpTree;
    }

}
