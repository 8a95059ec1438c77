/*
 * Listener interface through which UpdateEvent notifications reach their receivers.
 */
package com.id.idlogik.onlineupdate.event;

import java.util.EventListener;

public interface UpdateListener extends EventListener {
    public void updatePerformed(UpdateEvent ue);
  }
