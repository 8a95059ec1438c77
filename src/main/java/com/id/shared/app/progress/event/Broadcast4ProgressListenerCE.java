package com.id.shared.app.progress.event;

import com.id.shared.app.progress.Progressor;
import com.id.shared.kernel.BCommandEvent;

import java.util.Hashtable;

/**
 * Command event carrying the display settings for a listener of one progressor.
 */
public class Broadcast4ProgressListenerCE extends BCommandEvent {

	private Progressor pr = null;
	private boolean useBar = false;
	private int position = -1;
	private double weight = 0.0;
	private boolean displayEmbossed = false;
	private String initialMessage = null;
	private boolean reUseArea = false;
	private int width = -1;
	/**
	 * Null until set. Hashtable accepts no null keys or values.
	 */
	private Hashtable alternateDisplayMessages=null;
	
	public Broadcast4ProgressListenerCE(Progressor prog) {
		// Without the flag, no ProgressBar is requested.
		this(prog,false);
	}
	
	public Broadcast4ProgressListenerCE(Progressor prog, boolean useBar) {
		// The progressor is both the event source and the value returned by getProgressor.
		super(prog);
		this.pr = prog;
		this.useBar = useBar;
	}

	public Progressor getProgressor() {
		return pr;
	}

	/**
	 * @return Which position the progress shall do its work...
	 */
	public int getPosition() {
		return position;
	}
	/**
	 * Tells the system which position the progress shall do its work... 
	 * 
	 * @param position The position of the progress, default is -1
	 */
	public void setPosition(int position) {
		// Not range checked here. -1 stays the value when nothing is set.
		this.position = position;
	}

	/**
	 * @return The weight of the work (progress). This value can only be used on percentage containing area like ProgressBar
	 */
	public double getWeight() {
		return weight;
	}
	/**
	 * Sets the weight of the progressor, when viewed on a progress bar. <br>This tells us how much our task is worth of the entire work. <br>If this is set to 20 we will produce 20 percent of the progressBar if we run till the end... 
	 * 
	 * @param weight The weight, default is 0.0
	 */
	public void setWeight(double weight) {
		// Not range checked. A weight of 20 gives 20 percent of the bar when the task runs to its
		// end.
		this.weight = weight;
	}
	
	/**
	 * @return If it is embossed displayed, if this is possible at all.
	 */
	public boolean isDisplayEmbossed() {
		return displayEmbossed;
	}
	/**
	 * If it is embossed displayed, if this is possible at all.
	 * 
	 * @param displayEmbossed If it is embossed displayed
	 */
	public void setDisplayEmbossed(boolean displayEmbossed) {
		this.displayEmbossed = displayEmbossed;
	}

	/**
	 * @return Has this GUI to use a ProgressBar for its ProgressListener
	 */
	public boolean isUseBar() {
		return useBar;
	}

	public String getInitialMessage() {
		return initialMessage;
	}

	public void setInitialMessage(String initialMessage) {
		this.initialMessage = initialMessage;
	}

	/**
	 * Gives us the state of the reUseOfArea flag.
	 * 
	 * @return true or false depending on project needs...
	 */
	public boolean isReUseArea() {
		return reUseArea;
	}

	/**
	 * Sets if we should reuse the area where the Progress is shown, even if 
	 * it is not the active one.
	 * 
	 * @param reUseOfArea the state of the flag, default is false
	 */
	public void setReUseArea(boolean reUseOfArea) {
		this.reUseArea = reUseOfArea;
	}

	/**
	 * @return The set width of a progressbar for example.
	 */
	public int getWidth() {
		// -1 until setWidth is called.
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public Hashtable getAlternateDisplayMessages() {
		return alternateDisplayMessages;
	}

	public void setAlternateDisplayMessages(Hashtable alternateDisplayMessages) {
		this.alternateDisplayMessages = alternateDisplayMessages;
	}
	
}
