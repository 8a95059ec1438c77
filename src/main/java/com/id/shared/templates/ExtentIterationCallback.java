/*
 * ExtentIterationTemplate calls iterationCount once, then doWithObject per object after setting
 * the 1-based step; setting aborted true stops the loop after that object.
 */
package com.id.shared.templates;

public abstract class ExtentIterationCallback<K> implements TemplateCallback {
	private int step;
	private boolean aborted;

	public abstract void iterationCount(int count) throws RuntimeException;

	public abstract void doWithObject(K object) throws RuntimeException;

	public int getStep() {
		return step;
	}

	protected void setStep(int step) {
		this.step = step;
	}

	public boolean isAborted() {
		return aborted;
	}

	public void setAborted(boolean aborted) {
		this.aborted = aborted;
	}
}
