/*
 * Carries only its source; the event type itself is the request.
 */
package com.id.shared.gui.windowmanager.event;

import com.id.shared.kernel.BCommandEvent;

public class BDeIconifyMainWindowCE extends BCommandEvent{

    public BDeIconifyMainWindowCE(Object src){
        super(src);
    }

}
