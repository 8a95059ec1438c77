/*
 * Stand-in for the Diacos server program, which is not part of this code base and can't be had: a plain plugin that,
 * when booted, does the one thing of the server's that the desktop reads, registering the server's ProgramVersion
 * ("DiacosServer", the version from the setting DiacosServerVersion) through VersionManager in the database named by
 * DiacosDB. It runs no server.
 */
package com.id.shared.app.system.standin;

import com.id.shared.FileProperties;
import com.id.shared.app.persist.ProgramVersion;
import com.id.shared.app.system.VersionManager;
import com.id.shared.kernel.BCommandEvent;
import com.id.shared.kernel.BPlugin;
import com.id.shared.kernel.event.BBootCE;

public class DiacosServerStandIn extends BPlugin
{
	public void onBCommandEvent(Object source, BCommandEvent event)
	{
		if (event instanceof BBootCE)
		{
			VersionManager vm = new VersionManager();
			vm.open();
			vm.add(new ProgramVersion("DiacosServer", FileProperties.current().getProperty("DiacosServerVersion")));
			vm.close();
		}
	}
}
