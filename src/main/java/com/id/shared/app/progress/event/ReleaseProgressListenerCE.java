package com.id.shared.app.progress.event;

import com.id.shared.app.progress.Progressor;
import com.id.shared.kernel.BCommandEvent;

/**
 * CommandEvent to release a/the ProgressListener...
 * 
 */
public class ReleaseProgressListenerCE extends BCommandEvent {

	/**
	 * Package visible, so classes in this package can read it directly.
	 */
	Progressor pr = null;
	private int position =-1;
	
	/**
	 * The progressor is the event source. The position selects which listener in the view to
	 * release.
	 */
	public ReleaseProgressListenerCE(Progressor prog, int position) {
		super(prog);
		this.pr = prog;
		this.position = position;
	}

	public Progressor getProgressor() {
		return pr;
	}

	/**
	 * @return The position in the view to release the ProgressListener...
	 */
	public int getPosition() {
		return position;
	}
	
}
