package com.id.shared.gui.windowmanager.bwt;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JComponent;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Adapts both AWT window events and Swing internal-frame events to one BWindowListener. Each event
 * is wrapped in a BWindowEvent that carries the bound content component.
 */
public class BWindowBinder implements WindowListener, InternalFrameListener {
    
	private BWindowListener windowListener = null;
	private JComponent windowContent = null; 
    
	public BWindowBinder(BWindowListener windowListener, JComponent windowContent ){
		this.windowListener = windowListener;
		this.windowContent = windowContent;
	}
	
    /**
     * Matches the windowOpened(WindowEvent event) method in the WindowListener Interface
     * @param event
     */
	public void windowOpened(WindowEvent event){
		this.windowListener.windowOpened(new BWindowEvent(event.getSource(), windowContent));
	}
	
	/**
	 * Matches the windowClosing(WindowEvent event) method in the WindowListener Interface
	 * @param event
	 */
	public void windowClosing(WindowEvent event){
			this.windowListener.windowClosing(new BWindowEvent(event.getSource(),windowContent));
	}
	
	/**
	 * Matches the windowClosed(WindowEvent event) method in the WindowListener Interface
	 * @param event
	 */
	public void windowClosed(WindowEvent event){
		this.windowListener.windowClosed(new BWindowEvent(event.getSource(),windowContent));
	}
	
	/**
	 * Matches the windowIconified(WindowEvent event) method in the WindowListener Interface
	 * @param event
	 */
	public void windowIconified(WindowEvent event){
		this.windowListener.windowIconified(new BWindowEvent(event.getSource(),windowContent));
	}
	
	/**
	 * Matches the windowDeiconified(WindowEvent event) method in the WindowListener Interface
	 * @param event
	 */
	public void windowDeiconified(WindowEvent event){
		this.windowListener.windowDeiconified(new BWindowEvent(event.getSource(),windowContent));
	}
	
	/**
	 * Matches the windowActivated(WindowEvent event) method in the WindowListener Interface
	 * @param event
	 */
	public void windowActivated(WindowEvent event){
		this.windowListener.windowActivated(new BWindowEvent(event.getSource(),windowContent));
	}
	
	/**
	 * Matches the windowDeactivated(WindowEvent event) method in the WindowListener Interface
	 * @param event
	 */
	public void windowDeactivated(WindowEvent event){
		this.windowListener.windowDeactivated(new BWindowEvent(event.getSource(),windowContent));
	}
	
	/**
	 * Internal-frame events map onto the same callbacks as window events. The listener tells them
	 * apart only by the event source's type.
	 */
	public void internalFrameOpened(InternalFrameEvent event){
		this.windowListener.windowOpened(new BWindowEvent(event.getSource(),windowContent));
	}
	public void internalFrameClosing(InternalFrameEvent event){
		this.windowListener.windowClosing(new BWindowEvent(event.getSource(),windowContent));
	}

	public void internalFrameClosed(InternalFrameEvent event){
		this.windowListener.windowClosed(new BWindowEvent(event.getSource(),windowContent));
	}

	public void internalFrameIconified(InternalFrameEvent event){
		this.windowListener.windowIconified(new BWindowEvent(event.getSource(),windowContent));
	}
	
	public void internalFrameDeiconified(InternalFrameEvent event){
		this.windowListener.windowDeiconified(new BWindowEvent(event.getSource(),windowContent));
	}
	
	public void internalFrameActivated(InternalFrameEvent event){
		this.windowListener.windowActivated(new BWindowEvent(event.getSource(),windowContent));
	}
	
	public void internalFrameDeactivated(InternalFrameEvent event){
		this.windowListener.windowDeactivated(new BWindowEvent(event.getSource(),windowContent));
	}
		
	/**
	 * A binder equals the listener it wraps, so a Vector search by listener finds its binder.
	 * Lookups must call equals on the binder, not on the listener. Any other binder is compared by
	 * identity, and null or other types give false.
	 */
	public boolean equals(Object obj){
	    boolean close = false;
        if (obj instanceof BWindowListener){
            // Identity comparison, not the listener's own equals.
            close = (obj == windowListener);            
        }else if (obj instanceof BWindowBinder){
            close = (this == obj);
        }
 
	    return(close);
	}
	
}
