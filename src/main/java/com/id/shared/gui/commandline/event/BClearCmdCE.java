package com.id.shared.gui.commandline.event;

import com.id.shared.kernel.BCommandEvent;

/**
 *
 * Class for clearing the command line.
 *
 */
public class BClearCmdCE extends BCommandEvent
{
/**
 * Carries only its source; the event type itself is the request.
 */
public BClearCmdCE(Object source)
{
    super(source);
}
}
