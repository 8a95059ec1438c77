/*
 * Work that takes a typed progress listener and can be started or aborted.
 */
package com.id.shared.app.progress;

public interface Progressor<L extends ProgressListener> extends ProgressConstants {
	public void setProgressListener(L listener);
	
	public void start() throws Exception;
	
	public void abort();
}
