package com.id.shared;

import com.id.shared.gui.misc.ProgressListener;
import com.poet.odmg.Database;

import java.util.Vector;

/**
 * Runs the maintain pass over stored objects. mode 1 commits, any other mode aborts.
 */
public interface MaintainInterface
{
	public Vector maintain(int mode, ProgressListener progressListener);

	public Vector maintain(int mode, ProgressListener progressListener, Database db);
}
