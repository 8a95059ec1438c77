package com.id.shared.app.progress;

import com.id.shared.Utils;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A set of progress listeners, which forwards all progress calls to each
 * non-null member.
 *
 * @param <E>
 */
public class ProgressListenerSet<E extends ProgressListener> extends CopyOnWriteArraySet<E> implements ProgressListener{
	
	/**
	 * Null entries are skipped, and duplicates collapse because this is a set. Copy-on-write lets
	 * listeners be added or removed while a call is being forwarded.
	 */
	public ProgressListenerSet(E... listeners){
		if(Utils.isEmpty(listeners)) {
			return;
		}
		for(ProgressListener pl : listeners) {
			if(pl != null)
				add((E)pl);
		}
	}

	/**
	 * forwards the same progressValue to all registered listeners
	 */
	@Override
	public void setProgress(int progressValue) {
		for(ProgressListener pl : this) {
			// add() on a CopyOnWriteArraySet accepts null, so each member is checked again here.
			if(pl != null){
				pl.setProgress(progressValue);
			}
		}
	}

	/**
	 * forwards the same progressMaxValue to all registered listeners
	 */
	@Override
	public void setProgressMax(int progressMaxValue) {
		for(ProgressListener pl : this) {
			if(pl != null){
				pl.setProgressMax(progressMaxValue);
			}
		}
	}

	/**
	 * forwards the same progressMinValue to all registered listeners
	 */
	@Override
	public void setProgressMin(int progressMinValue) {
		for(ProgressListener pl : this) {
			if(pl != null){
				pl.setProgressMin(progressMinValue);
			}
		}
	}

	/**
	 * forwards the same newMessage to all registered listeners
	 */
	@Override
	public void setMessage(String newMessage) {
		for(ProgressListener pl : this) {
			if(pl != null){
				pl.setMessage(newMessage);
			}
		}
	}

}
