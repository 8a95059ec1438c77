package com.id.shared.app.progress;

import com.id.shared.Utils;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Class for iterating through the steps of a StepDrivenProgressor.
 * <br>This class is dependent on and only useful for StepDrivenProgressor implementations!<br>
 * 
 * See also DefaultStepDrivenProgressor for explanations of the inner workings of this class. 
 * Because of the risk that any of the internal flags might get set to a different value,
 * it critically depends on the StepDrivenProgressor implementation if this class can be used.
 * Only DefaultStepDrivenProgressor implementations should use this class.
 * 
 * @see com.id.shared.app.progress.DefaultStepDrivenProgressor
 */
public class ProgressStepIterator implements Iterator, Enumeration {

	/**
	 * currentStep is 0 before the first step and holds the negated step number after remove().
	 * nextStep is -1 while no following step has been looked up yet.
	 */
	private StepDrivenProgressor progressor = null;
	private int currentStep = 0;
	private int nextStep = -1;

	/**
	 * Makes a default StepIterator for the set StepDrivenProgressor.
	 * 
	 * @param prog The StepDrivenProgressor to use for iteration.
	 */
	public ProgressStepIterator(StepDrivenProgressor prog){
		this.progressor = prog;
		this.reset();
	}

	public int getCurrentStep() {
		// A removed step is stored negated, so callers see 0 until the next step is taken.
		if (currentStep<0) return 0;
		return currentStep;
	}

	/**
	 * Set the current step to the given one.
	 * <b>Use with care!</b>
	 * Only do this while signaling the progressor to 
	 * switch to that particular step, 
	 * so the progressor gets the chance to prepare himself!
	 *  
	 * @param step
	 */
	private void setCurrentStep(int step){
		this.currentStep = step;
	}

	/**
	 * Clears the flag of the currently iterated step in the progressor,
	 * so that this step will not be done.
	 */
	public void remove() {
		if (this.progressor==null) return;
		int currStep = this.getCurrentStep();
		// 0 is the position before the first step, so nothing is cleared then. It is also 0 right
		// after a remove, so a second remove does nothing.
		if (currStep<1) return;
		int[] oldFlags = this.progressor.getStepFlagArray();
		// A null array stands for all steps to be done, so a full array is built first so that a
		// single step can be cleared in it.
		if (oldFlags==null) {
			//This means that all steps are marked to be done!
			//We travers the whole list...
			oldFlags = Utils.setBits(null,1,this.progressor.getLastStepNumber(),0);
		}
		int[] aFlags = Utils.clearBit(oldFlags,currStep);
		this.progressor.setStepFlagArray(aFlags);
		//We have to make sure that the internal counter gets adjusted...
		this.setCurrentStep(-currStep);
	}

	/**
	 * Calls the getNextStep method and returns an object of type Integer
	 *
	 * @return an Object of type Integer.
	 */
	public Object next() {
		return new Integer(this.getNextStep());
	}
	
	/**
	 * Makes the next step the current one and returns it.
	 *
	 * @return the next step.
	 */
	public int getNextStep() {
		// A step already found by hasNext is used directly, without scanning again.
		if (nextStep<=0 && !this.hasNext()) throw new NoSuchElementException("There are no more steps to do for a StepDrivenProgressor!");
		
		//At this point we are perfectly able to set the current step, because
		//it will not be changed any more before we are at the next step.
		this.setCurrentStep(nextStep);
		// Clearing the look-ahead makes the next hasNext scan onward from the step just taken.
		this.setNextStep(-1);
		return this.getCurrentStep();
	}

	private void setNextStep(int step){
		this.nextStep = step;
	}

	/**
	 * Gives us the information if this iterator contains any more steps to be done.
	 * 
	 * <br>You do not have to take care about the state of the StepDrivenProgressor!
	 * 
	 * @return <b>true</b>: We can return more steps to do. <b>false</b>: End of story...
	 */
	public boolean hasNext() {
		if (progressor==null) return false;
		//If this is disabled, it is still the case... 
		Boolean global = DefaultStepDrivenProgressor.getGlobalStep2Do(this.progressor.getStepFlagArray());
		// A disabled global flag ends the iteration even when a next step is already cached.
		if (global!=null && !global.booleanValue()) return false;
		
		// Repeated hasNext calls return the cached step and do not advance.
		if (nextStep>0) return true;
		
		int last = this.progressor.getLastStepNumber();
		// abs() undoes the negation set by remove(). After removing step 3 the field is -3 and the
		// scan resumes at 4.
		for (int i=Math.abs(currentStep)+1;i<=last;i++){
			if (progressor.isStep2Do(i)) {
				setNextStep(i);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Retrieve the next step in case this is an Enumeration
	 * In this case just call next.
	 * 
	 * @return an Object of type Integer.
	 */
	public Object nextElement() {
		return this.next();
	}

	/**
	 * Gives us the information if this iterator contains any more steps to be done.
	 * In case this is an Enumeration.
	 * 
	 * <br>You do not have to take care about the state of the StepDrivenProgressor!
	 * 
	 * @return See hasNext...
	 */
	public boolean hasMoreElements() {
		return this.hasNext();
	}

	/**
	 * Nifty performance wasting way to count all steps to be done,
	 * starting from the first one. The iteration state is restored afterwards.
	 * 
	 * @return The number of steps to be done.
	 */
	public int getStepCount(){
		int count = 0;
		// The position is saved and restored, so counting does not move the caller's iteration.
		int tmpCurr = currentStep;
		int tmpNext = nextStep;
		this.reset();
		while (this.hasNext()){
			this.getNextStep();
			count++;
		}
		this.setCurrentStep(tmpCurr);
		this.setNextStep(tmpNext);
		return count;
	}

    /**
     * This resets the current step of the Iterator!
     * What happens with the progressor, when the Iterator gets new it will be
     * reset to the first step...
     */
    public void reset() {
    	this.setCurrentStep(0);
    	this.setNextStep(-1);
    }

}
