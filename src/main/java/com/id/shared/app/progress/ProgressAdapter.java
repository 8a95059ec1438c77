package com.id.shared.app.progress;

import com.id.shared.Utils;
import com.id.shared.gui.dialect.BDialect;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

/**
 * A class which represents the complete progress-model-data 
 */
public class ProgressAdapter implements ProgressListener{
	
	public static final String PROPERTY_PROGRESS_MIN = "ProgressMin";
	public static final String PROPERTY_PROGRESS_MAX = "ProgressMax";
	public static final String PROPERTY_MESSAGE = "Message";

	/**
	 * Shared by all instances. The text in quotes is printed literally.
	 */
	private static final String ETA_DATE_FORMAT = "EE, dd.MM. HH:mm:ss 'Uhr'";
	/**
	 * The sorted duration list is trimmed once it has more than 100 entries, leaving the 20 around
	 * the median.
	 */
	private static final int MEDIAN_VALUES_MAX = 100;
	private static final int MEDIAN_VALUES_MIN = 20;
	private int progress = 0;
	private int progressMin = 0;
	private int progressMax = 0;
	private long progressTime = -1;
	private long lastProgressTime = -1;
	private int lastProgress = -1;
	private String message = null;
	private Vector<Long> medianDurations = null;
	private boolean useMedianEstimations = false;

	/**
	 * Both are static and shared by all instances, so every use must hold the lock on date, as
	 * formatDateETAStyle does.
	 */
	private static final Date date = new Date();
	private static final SimpleDateFormat format = new SimpleDateFormat(ETA_DATE_FORMAT);
	
	private PropertyChangeSupport changeSupport = null;
	
	public ProgressAdapter(){
		this(true);
	}

	public ProgressAdapter(boolean useMedianEstimations){
		super();
		setUseMedianEstimations(useMedianEstimations);
	}
	
	public boolean isUseMedianEstimations() {
		return useMedianEstimations;
	}

	public void setUseMedianEstimations(boolean useMedianEstimations) {
		this.useMedianEstimations = useMedianEstimations;
	}

	

	public int getProgress(){
		return progress;
	}

	@Override
	public void setProgress(int progress){
		// An unchanged value records no time and adds no median sample.
		if(progress == getProgress()) return;
		
		long currTime = System.currentTimeMillis();
		// Equal times mean no step was timed since the last reset. XOR is true when the move goes
		// against min to max. Example: min 0, max 100, progress 50 to 40 resets. With min == max,
		// every increase also resets.
		if(getProgressTime() != getLastProgressTime() && ((getProgress() < progress) ^ (getProgressMin() < getProgressMax()))){
			// progress moves against the direction from min to max
			// SO RESET ETA-CALCULATION AND RESET LAST-STEP VALUE
			resetETACalculation(currTime);
		} else if(getLastProgress() != getProgress()){
			// shift the current progress values to the last ones
			setLastProgressTime(getProgressTime());
			setLastProgress(getProgress());
			setProgressTime(currTime);
		} else {
			// first step after a reset at the minimum, timed from the reset
			setProgressTime(currTime);
		}
		this.progress = progress;
		// The sample is taken after progress is assigned. Example: 10 set at t=1000 and 15 at
		// t=3500 gives 2500/5 = 500 ms per unit.
		if(isUseMedianEstimations())
			// each progress-step adds its current single step duration to the median values
			addDurration2Median(getSingleStepDuration());
	}

	public int getProgressMax(){
		return progressMax;
	}

	@Override
	public void setProgressMax(int progressMax){
		int oldMax = getProgressMax();
		if(oldMax == progressMax) return;
		
		this.progressMax = progressMax;
		// New bounds make earlier durations meaningless, so timing restarts. The event fires only
		// on a real change.
		resetETACalculation();
		
		firePropertyChange(PROPERTY_PROGRESS_MAX, oldMax, this.progressMax);
	}

	public int getProgressMin(){
		return progressMin;
	}

	@Override
	public void setProgressMin(int progressMin){
		int oldMin = getProgressMin();
		if(oldMin == progressMin) return;
				
		this.progressMin = progressMin;
		resetETACalculation();
		
		firePropertyChange(PROPERTY_PROGRESS_MIN, oldMin, this.progressMin);
	}
	
	public String getLocalizedMessage(){
		return localizeMessage(getMessage());
	}
	
	/**
	 *  Should be or is a String prepared by a Dialect invocation
	 */
	public String getMessage(){
		return message;
	}

	/**
	 * Sets an unlocalised message!
	 */
	@Override
	public void setMessage(String msg){
		// "working" restarts the ETA even when it equals the current message, because this runs
		// before the equality check.
		if("working".equals(msg)) {
			resetETACalculation();
		}
		String oldMessage = getMessage();
		if(msg == null ? oldMessage == null : msg.equals(oldMessage))
			return;
		this.message = msg;
		firePropertyChange(PROPERTY_MESSAGE, oldMessage, this.message);
	}
	
	/**
	 * Localizes a message via {@link BDialect}, first for the class of this instance,
	 * then for {@link ProgressListener}.
	 * @param unlocalizedMessage for the null-Value the empty String is returned
	 * @return the localized message, or the unlocalized message itself if no
	 * 		valid localization was found
	 */
	protected String  localizeMessage(String unlocalizedMessage){
		if( unlocalizedMessage == null ){
			return "";
		}
		Class<?> resourceClassKey = getClass();
		String out;
		out = BDialect.getString(resourceClassKey,unlocalizedMessage);
		// A result with the "UV: " prefix counts as not found. The lookup is retried for
		// ProgressListener, then the raw message is used.
		if(out.startsWith("UV: ") && ! ProgressListener.class.equals(resourceClassKey)){
			out = BDialect.getString(ProgressListener.class,unlocalizedMessage);
		}
		if(out.startsWith("UV: "))
			out = unlocalizedMessage;
		return out;
	}

	public float getPercentage(){
		return getPercentage(1);
	}
	
	public float getPercentage(int digitsAfterComma){
		return Utils.getPercentage(getProgressMax(), getProgress(), digitsAfterComma);
	}
	
	private long getProgressTime() {
		return progressTime;
	}

	private void setProgressTime(long progressTime) {
		this.progressTime = progressTime;
	}

	private long getLastProgressTime() {
		return lastProgressTime;
	}
	
	private void setLastProgressTime(long progressTime) {
		this.lastProgressTime = progressTime;
	}
	
	protected int getLastProgress() {
		return this.lastProgress;
	}
	
	private void setLastProgress(int lastProgress) {
		this.lastProgress = lastProgress;
	}
	
	/** Resets the ETA calculation to a fresh new state with current time as start-time
	 * and {@link #getProgressMin()} as basis for further the progress calculation*/
	protected void resetETACalculation() {
		resetETACalculation(System.currentTimeMillis());
	}

	protected void resetETACalculation(long time) {
		setLastProgressTime(time);
		setProgressTime(time);
		// Setting both times equal marks "no step timed yet", which turns off the backward check
		// on the next setProgress.
		setLastProgress(getProgressMin());
		if(medianDurations != null)
			medianDurations.clear();
	}
	
	public String getETAString() {
		return formatDateETAStyle(getETA());
	}
	
	/** Uses the format to create a ETA-Style time output based on regural java {@link java.text.DateFormat}
	 * including day, month and the week-day output of the specified time.
	 * @param timeMillis
	 */
	public static String formatDateETAStyle(long timeMillis){
		String out = "";
		synchronized (date) {
			date.setTime(timeMillis);
			out = format.format(date);
		}
		return out;
	}

	public long getETA() {
		// Time of the last change plus per-unit duration times remaining units. Example: 500 ms
		// per unit at 40 of 100 gives last change + 30000 ms.
		return getProgressTime() + getEstimatedDuration(isUseMedianEstimations());
	}

	public long getEstimatedDuration() {
		return getEstimatedDuration(isUseMedianEstimations());
	}
	
	private long getEstimatedDuration(boolean useMedian){
		return (useMedian?getSingleStepDurationMedian():getSingleStepDuration()) * (getProgressMax() - getProgress());
	}

	private long getSingleStepDuration(){
		float timeDiff = getProgressTime() - getLastProgressTime();
		float progressDiff = getProgress() - getLastProgress();
		// No progress between the two samples gives 0 instead of dividing by zero. Float division
		// lets Math.round round the result.
		if(progressDiff == 0)
			return 0;
		return Math.round(timeDiff / progressDiff);
	}
	
	private void addDurration2Median(long duration){
		// Zero or negative durations are not sampled, e.g. two updates within the same
		// millisecond.
		if(duration < 1)
			return;
		if(medianDurations == null)
			medianDurations = new Vector<Long>(MEDIAN_VALUES_MAX + 2);
		Long durLong = Long.valueOf(duration);
		// Binary search keeps the vector sorted, so the median is the middle element. A miss
		// returns -(insertion point) - 1.
		int idx = Collections.binarySearch(medianDurations, durLong);
		if(idx < 0)
			idx = -(idx + 1);
		medianDurations.add(idx, durLong);
		if(medianDurations.size() > MEDIAN_VALUES_MAX){
			trimMedianDurations();
		}
	}
	
	private long getSingleStepDurationMedian(){
		if(medianDurations == null || medianDurations.isEmpty())
			return 0;
		// For an even size this takes the upper of the two middle values.
		int mIdx = medianDurations.size() / 2;
		return medianDurations.get(mIdx).longValue();
	}
	
	private void trimMedianDurations() {
		// keeps only the values around the median index
		int mIdx = medianDurations.size() / 2;
		// Example: 101 entries give mIdx 50. Indexes 60..100 and then 0..39 are removed, leaving
		// 40..59, which is 20 values.
		int minIdx = mIdx - MEDIAN_VALUES_MIN / 2;
		if(minIdx < 0)
			return;
		int maxIdx = mIdx + MEDIAN_VALUES_MIN / 2;
		if(maxIdx >= medianDurations.size())
			return;
		// first the higher indexes, removing the lower ones first would shift them
		medianDurations.subList(maxIdx, medianDurations.size()).clear();
		medianDurations.subList(0, minIdx).clear();
	}

	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		if(listener == null) return;
		// Support is created with the first listener. Until then the fire methods do nothing.
		if(this.changeSupport == null)
			this.changeSupport  = new PropertyChangeSupport(this);
		this.changeSupport.addPropertyChangeListener(listener);
	}

	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		if(listener == null || this.changeSupport == null)
			return;
		this.changeSupport.removePropertyChangeListener(listener);
	}

	public synchronized PropertyChangeListener[] getPropertyChangeListeners() {
		if(this.changeSupport == null)
			return new PropertyChangeListener[0];
		return this.changeSupport.getPropertyChangeListeners();
	}

	public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		if(listener == null) return;
		if(this.changeSupport == null)
			this.changeSupport  = new PropertyChangeSupport(this);
		this.changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		if(listener == null || this.changeSupport == null)
			return;
		this.changeSupport.removePropertyChangeListener(propertyName, listener);
	}

	public synchronized PropertyChangeListener[] getPropertyChangeListeners(String propertyName) {
		if(this.changeSupport == null)
			return new PropertyChangeListener[0];
		return this.changeSupport.getPropertyChangeListeners(propertyName);
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if(this.changeSupport == null)
			return;
		this.changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	protected void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
		if(this.changeSupport == null)
			return;
		this.changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	protected void firePropertyChange(String propertyName, int oldValue, int newValue) {
		if(this.changeSupport == null)
			return;
		this.changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
}
