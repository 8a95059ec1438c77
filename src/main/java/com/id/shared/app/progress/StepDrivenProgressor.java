package com.id.shared.app.progress;

/**
 * Interface for making Progressors that can have a look at their baby from a steps point of view... 
 */
public interface StepDrivenProgressor<L extends ProgressListener> extends Progressor<L> {

	/**
	 * Returns the value of the step-flag for this progressor.
	 * 
	 * @return the step-flag.
	 */
	public int getStepFlag();

	/**
	 * Sets the step-flag for this progressor.
	 * 
	 * @param stepFlag the new int value to use.
	 */
	public void setStepFlag(int stepFlag);

	/**
	 * Returns the value of the step-flag-array for this progressor.
	 * 
	 * @return the array of stepflags, can be null to indicate the default settings... (all possible steps to be done)
	 */
	public int[] getStepFlagArray();

	/**
	 * Sets the step-flag-array for this progressor.
	 * 
	 * @param stepFlagArray the new array of step-flags to use...
	 */
	public void setStepFlagArray(int[] stepFlagArray);

	/**
	 * Determines if a specific step should be done.
	 * 
	 * @param stepNumber the step to be processed
	 * @return the given step should be done or not.
	 */
	public boolean isStep2Do(int stepNumber);
	
	/**
	 * The number of the highest step possible.
	 * 
	 * @return The highest possible step number. Starts with 1...
	 */
	public int getLastStepNumber();
	
}
