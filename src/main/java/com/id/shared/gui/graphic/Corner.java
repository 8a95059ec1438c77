/*
 * Fills its whole area with the look and feel's scroll pane background and carries a raised bevel
 * border, serving as a plain filler for scroll pane corners.
 */
package com.id.shared.gui.graphic;

import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;

public class Corner extends JComponent {

  //**************************************************************************
  public Corner() {
    this.setBorder( BorderFactory.createRaisedBevelBorder() );
  }

  //**************************************************************************
  public void paintComponent( Graphics g ) {
    g.setColor( UIManager.getColor( "ScrollPane.background" ) );
    g.fillRect( 0, 0, getWidth(), getHeight() );
  }
}
