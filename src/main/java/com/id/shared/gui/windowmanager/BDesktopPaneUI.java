/*
 * Paints an image centred on a desktop pane, loading it asynchronously through the AWT Toolkit.
 * Until the image is fully loaded, painting passes an observer; on ALLBITS it sets loaded and
 * repaints the desktop.
 */
package com.id.shared.gui.windowmanager;

import com.id.shared.debug.Debug;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicDesktopPaneUI;

public class BDesktopPaneUI extends BasicDesktopPaneUI  {
	Image img;
	Rectangle rect;
	String filename = "com\\id\\shared\\images\\back.jpg";
	boolean loaded = false;
	BImageObserver imageObserver;
	
  public BDesktopPaneUI() {
    super();
    img = Toolkit.getDefaultToolkit().getImage(filename);
    imageObserver = new BImageObserver();
  }
  
  public BDesktopPaneUI(String filename) {
    super();
    this.filename = filename;
    img = Toolkit.getDefaultToolkit().getImage(this.filename);
    imageObserver = new BImageObserver();
  }

  public void paint(Graphics g, JComponent c) {
    rect = desktop.getBounds(null);
    // Before loading finishes, getWidth/getHeight may return -1, and the observer drives the
    // repaint once the image is complete.
    if (loaded) {
      g.drawImage(img, 
        rect.width / 2 - img.getWidth(null) / 2, 
        rect.height / 2 - img.getHeight(null) / 2,
        null);
    } else {
      g.drawImage(img, 
        rect.width / 2 - img.getWidth(null) / 2, 
        rect.height / 2 - img.getHeight(null) / 2,
        imageObserver);
    }
  }

  public void revalidate() {
    desktop.repaint();
  }

  /**
   * A new file resets loaded, so painting passes the observer again.
   */
  public void setImage(String filename){
  	this.filename = filename;
  	img = Toolkit.getDefaultToolkit().getImage(this.filename);
  	loaded = false;
  }
  
  class BImageObserver implements ImageObserver{
  	public boolean imageUpdate(Image img, int flags, int x, int y, int width, int height){
  		// Returning false once all bits are in stops further updates; true keeps them coming.
  		if( (flags & ImageObserver.ALLBITS) != 0 ) {
        Debug.doPrintln("Image Loaded");
        loaded = true;
        revalidate();
        return false;
      }
      return true;
  	}
  }
  
}
