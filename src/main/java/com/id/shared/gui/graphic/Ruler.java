package com.id.shared.gui.graphic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JComponent;

/**
 * Ruler header of an ImageScroller, along the columns (orientation 0) or the rows (orientation 1).
 * It measures the image in pixels or, metric, in cm at the screen resolution, follows the image
 * scale and marks the mouse position (-1: no mark).
 */
public class Ruler extends JComponent {

  private static final int SIZE = 44;

  private final int  orientation;
  private boolean    isMetric;
  private int        maxPosition  = 0;
  private double     scaleFactor  = 1.0;
  private int        mousePos     = -1;
  private final double pixelsPerCm;

  //**************************************************************************
  public Ruler( int orientation, boolean isMetric ) {
    this.orientation = orientation;
    this.isMetric    = isMetric;
    pixelsPerCm = Toolkit.getDefaultToolkit().getScreenResolution() / 2.54;
    setFont( new Font( "SansSerif", Font.PLAIN, 10 ) );
    setOpaque( true );
    setBackground( new Color( 230, 230, 230 ) );
  }

  //**************************************************************************
  public void setMaxPosition( int maxPosition ) {
    this.maxPosition = maxPosition;
    revalidate();
    repaint();
  }

  //**************************************************************************
  public void setScaleFactor( double scaleFactor ) {
    // Like ScrollableImage, the ruler ignores factors that are not positive.
    if ( scaleFactor > 0 ) {
      this.scaleFactor = scaleFactor;
      revalidate();
      repaint();
    }
  }

  //**************************************************************************
  public void setIsMetric( boolean isMetric ) {
    this.isMetric = isMetric;
    repaint();
  }

  //**************************************************************************
  public void setMousePos( int mousePos ) {
    repaintMark( this.mousePos );
    this.mousePos = mousePos;
    repaintMark( mousePos );
  }

  //**************************************************************************
  /**
   * Image pixels from one tick to the next: 10 pixels, or one cm when metric.
   */
  public int getIncrement() {
    return isMetric ? (int) Math.round( pixelsPerCm ) : 10;
  }

  //**************************************************************************
  /**
   * Position on the (scaled) image as the ruler reads it: whole pixels, or cm with two decimals.
   */
  public String formatPosition( int pos ) {
    int pixel = (int) Math.floor( pos / scaleFactor );
    if ( isMetric ) {
      return String.format( "%.2f", pixel / pixelsPerCm );
    }
    return Integer.toString( pixel );
  }

  //**************************************************************************
  public Dimension getPreferredSize() {
    int length = (int) Math.round( maxPosition * scaleFactor );
    return orientation == 0 ? new Dimension( length, SIZE ) : new Dimension( SIZE, length );
  }

  //**************************************************************************
  public Dimension getMinimumSize() {
    return orientation == 0 ? new Dimension( 0, SIZE ) : new Dimension( SIZE, 0 );
  }

  //**************************************************************************
  private void repaintMark( int pos ) {
    if ( pos >= 0 ) {
      if ( orientation == 0 ) {
        repaint( pos - 1, 0, 3, SIZE );
      } else {
        repaint( 0, pos - 1, SIZE, 3 );
      }
    }
  }

  //**************************************************************************
  protected void paintComponent( Graphics g ) {
    Rectangle clip = g.getClipBounds();
    g.setColor( getBackground() );
    g.fillRect( clip.x, clip.y, clip.width, clip.height );
    g.setFont( getFont() );
    g.setColor( Color.black );

    // Image pixels per unit, and units per label: 1, 2, 5, 10, 20, ... so that labels stay at
    // least 40 screen pixels apart.
    double unit = isMetric ? pixelsPerCm : 1;
    int labelStep = 1;
    for ( int i = 0; labelStep * unit * scaleFactor < 40; i++ ) {
      labelStep = ( i % 3 == 1 ) ? labelStep * 5 / 2 : labelStep * 2;
    }
    double labelPixels = labelStep * unit * scaleFactor;
    int start = orientation == 0 ? clip.x : clip.y;
    int end   = start + ( orientation == 0 ? clip.width : clip.height );
    int scaledMax = (int) Math.round( maxPosition * scaleFactor );
    end = Math.min( end, scaledMax );
    // Long ticks with labels, a short tick half way.
    for ( int n = (int) Math.floor( start / labelPixels ); n * labelPixels <= end; n++ ) {
      int pos  = (int) Math.round( n * labelPixels );
      int half = (int) Math.round( ( n + 0.5 ) * labelPixels );
      String text = Integer.toString( n * labelStep );
      if ( orientation == 0 ) {
        g.drawLine( pos, SIZE - 10, pos, SIZE - 1 );
        g.drawLine( half, SIZE - 5, half, SIZE - 1 );
        g.drawString( text, pos + 2, SIZE - 14 );
      } else {
        g.drawLine( SIZE - 10, pos, SIZE - 1, pos );
        g.drawLine( SIZE - 5, half, SIZE - 1, half );
        g.drawString( text, 2, pos + 12 );
      }
    }
    if ( mousePos >= 0 ) {
      g.setColor( Color.red );
      if ( orientation == 0 ) {
        g.drawLine( mousePos, 0, mousePos, SIZE - 1 );
      } else {
        g.drawLine( 0, mousePos, SIZE - 1, mousePos );
      }
    }
  }
}
