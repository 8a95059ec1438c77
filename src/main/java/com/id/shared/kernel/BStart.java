package com.id.shared.kernel;

import com.id.shared.FileProperties;

/**
 * Start of the program: reads the settings file diacos.properties of the working directory,
 * loads the plugins listed in the modules file (default modules.conf) and boots them.
 */
public class BStart
{
	public static void main(String[] args)
	{
		FileProperties.setFileName("diacos.properties");
		BKernel kernel = new BKernel(args.length > 0 ? args[0] : "modules.conf", "BKernel");
		kernel.boot();
	}
}
