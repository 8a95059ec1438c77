package com.id.shared.gui.splash.event;

import com.id.shared.kernel.BCommandEvent;

/**
 * Sent by the kernel while it loads a module: the module's name, the number of modules to load
 * and the position of this one, for the splash screen's progress bar.
 */
public class SplashInfoCE extends BCommandEvent
{
	private final String module;
	private final int max;
	private final int pos;

	public SplashInfoCE(Object source, String module, int max, int pos)
	{
		super(source);
		this.module = module;
		this.max = max;
		this.pos = pos;
	}

	public String getModule()
	{
		return module;
	}

	public int getMax()
	{
		return max;
	}

	public int getPos()
	{
		return pos;
	}
}
