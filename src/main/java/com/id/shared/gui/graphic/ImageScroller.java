/*
 * Wraps a ScrollableImage in a scroll pane with a horizontal and a vertical Ruler as headers, a
 * unit toggle button in the upper left corner and Corner fillers in two other corners. Image,
 * scale and pixel calls pass straight through to the ScrollableImage, while image size and scale
 * changes are also pushed to both rulers so their marks stay in step with the picture. Mouse
 * movement over the image is mirrored into ruler markers and cross lines through setMousePos.
 * Resizing the pane recomputes the fit-to-view scale when zoomMaximum is on. Toggling units
 * notifies at most one MetricChangeListener after the rulers have switched.
 */
package com.id.shared.gui.graphic;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class ImageScroller extends JScrollPane
  implements ActionListener, MouseListener, MouseMotionListener, ComponentListener {

  /**
   * The single image label shown in the viewport; it is assigned only in the constructor, so every
   * delegate below works on the same object.
   */
  private ScrollableImage   image;
  private Ruler             columnRuler;
  private Ruler             rowRuler;
  /**
   * Upper-left corner button whose text shows the current unit; each press toggles isMetric
   * through actionPerformed.
   */
  private JButton           btnIsMetric;
  private boolean           isMetric       = false;
  /**
   * While true, setScaleFactor is ignored and the scale is derived from the viewport size instead.
   */
  private boolean           zoomMaximum    = false;
  private boolean           showRuler      = true;
  /**
   * Only one listener is kept, and a later call to setMetricChangeListener replaces the earlier
   * one.
   */
  private MetricChangeListener metricChangeListener = null;

  //**************************************************************************
  public ImageScroller() {
    image = new ScrollableImage();
    // Catch all mouse events
    this.setMouseMotionListener( this );
    // These helpers attach this object to both the pane and the image label, which lets mouseMoved
    // tell the two sources apart.
    this.setMouseListener( this );
    // Resize events drive refreshZoomMaximum so the fit-to-view scale follows the pane size.
    this.addComponentListener( this );
    // Instantiate the rulers (0 = horizontal, 1 = vertical)
    columnRuler = new Ruler( 0, isMetric );
    rowRuler    = new Ruler( 1, isMetric );
    // Placing the rulers in the header views makes each one scroll with the image along its own
    // axis.
    this.setColumnHeaderView( columnRuler );
    this.setRowHeaderView( rowRuler );
    // Upper left corner
    JPanel panel = new JPanel();
    panel.setLayout( new BorderLayout() );
    panel.setBorder( BorderFactory.createRaisedBevelBorder() );
    // The label starts as pixel to match isMetric being false.
    btnIsMetric = new JButton( "pixel" );
    btnIsMetric.setMargin( new Insets( 1, 1, 1, 1 ) );
    btnIsMetric.setFont( new Font( "SansSerif", Font.PLAIN, 11 ) );
    btnIsMetric.addActionListener( this );
    panel.add( btnIsMetric, BorderLayout.CENTER );
    this.setCorner( JScrollPane.UPPER_LEFT_CORNER, panel );
    // Other corners
    this.setCorner( JScrollPane.LOWER_LEFT_CORNER, new Corner() );
    this.setCorner( JScrollPane.UPPER_RIGHT_CORNER, new Corner() );
    // Add image to the viewport
    this.getViewport().add( image );
  }

  //**************************************************************************
  public ImageScroller( Image img ) {
    this();
    this.setImage( img );
  }

  //**************************************************************************
  public void setImage( Image img ) {
    image.setImage( img );
    JScrollBar vScrollBar = this.getVerticalScrollBar();
    JScrollBar hScrollBar = this.getHorizontalScrollBar();
    // Scrolling is reset so a newly set image is shown from its top-left corner.
    vScrollBar.setValue( 0 );
    hScrollBar.setValue( 0 );

    if ( image != null ) {
      // Each ruler spans the image size reported by the label along its axis.
      columnRuler.setMaxPosition( image.getImageWidth() );
      rowRuler.setMaxPosition( image.getImageHeight() );
    } else {
      columnRuler.setMaxPosition( 0 );
      rowRuler.setMaxPosition( 0 );
    }
    // The scroll step follows the row ruler's increment, so it is refreshed here and again
    // whenever the unit changes.
    image.setMaxUnitIncrement( rowRuler.getIncrement() );
  }

  //**************************************************************************
  public void setData( byte[] data ) {
    // Decodes the bytes with ImageIcon and routes the result through setImage so rulers and scroll
    // position are updated as well.
    Image img = new ImageIcon( data ).getImage();
    setImage( img );
  }

  //**************************************************************************
  public BufferedImage getBufferedImage() {
    return image.getBufferedImage();
  }

  //**************************************************************************
  public void update() {
    if ( image != null ) {
      image.update();
    }
  }

  //**************************************************************************
  public boolean isEmpty() {
    // Emptiness is judged by the label holding no BufferedImage, not by the image field.
    return getBufferedImage() == null;
  }

  //**************************************************************************
  public int getImageHeight() {
    return image.getImageHeight();
  }

  //**************************************************************************
  public int getImageWidth() {
    return image.getImageWidth();
  }

  //**************************************************************************
  public void setImageScaleMode( int imageScaleMode ) {
    image.setImageScaleMode( imageScaleMode );
  }

  //**************************************************************************
  public void setImageScaleMode( String strImageScaleMode ) {
    image.setImageScaleMode( strImageScaleMode );
  }

  //**************************************************************************
  public int getImageScaleMode() {
    return image.getImageScaleMode();
  }

  //**************************************************************************
  public void setScaleFactor( double scaleFactor ) {
    // Ignored while zoomMaximum is on so a fit-to-view scale is not overridden; otherwise the
    // image and both rulers get the same factor.
    if ( !zoomMaximum ) {
      image.setScaleFactor( scaleFactor );
      columnRuler.setScaleFactor( scaleFactor );
      rowRuler.setScaleFactor( scaleFactor );
    }
  }

  //**************************************************************************
  public double getScaleFactor() {
    return image.getScaleFactor();
  }

  //**************************************************************************
  public int getScale( int value ) {
    return image.getScale( value );
  }

  //**************************************************************************
  public int getScaledValue( int value ) {
    return image.getScaledValue( value );
  }

  //**************************************************************************
  public void setShowRuler( boolean value ) {
    if ( value ) {  // Show ruler
      setColumnHeaderView( columnRuler );
      setRowHeaderView( rowRuler );
    } else {        // Hide ruler
      setColumnHeaderView( null );
      setRowHeaderView( null );
    }
    // Clears the ruler markers and cross lines so no stale position is left after the headers
    // change.
    setMousePos( -1, -1 );
    showRuler = value;
  }

  //**************************************************************************
  public boolean getShowRuler() {
    return showRuler;
  }

  //**************************************************************************
  public void setZoomMaximum( boolean value ) {
    if ( zoomMaximum != value ) {
      // The flag is set before acting because setScaleFactor only works once it is false and
      // refreshZoomMaximum only works once it is true.
      zoomMaximum = value;
      if ( !zoomMaximum ) {  // Go to zoom factor 1
        setScaleFactor( 1 );
      } else {               // Zoom to max size
        refreshZoomMaximum();
      }
    }
  }

  //**************************************************************************
  public boolean getZoomMaximum() {
    return zoomMaximum;
  }

  //**************************************************************************
  public JLabel getImageLabel() {
    return image;
  }

  //**************************************************************************
  public Ruler getColumnRuler() {
    return columnRuler;
  }

  //**************************************************************************
  public Ruler getRowRuler() {
    return rowRuler;
  }

  //**************************************************************************
  public int getRGB( int x, int y ) {
    return image.getRGB( x, y );
  }

  //**************************************************************************
  public int[] getRGBValues( int x, int y ) {
    return image.getRGBValues( x, y );
  }

  //**************************************************************************
  public void setRGB( int x, int y, int rgb ) {
    image.setRGB( x, y, rgb );
  }

  //**************************************************************************
  public void setMousePos( int x, int y ) {
    // Coordinates are image-label pixels; this class passes -1, -1 to clear the marks whenever the
    // pointer is not over the image.
    columnRuler.setMousePos( x );
    rowRuler.setMousePos( y );
    image.setCrossLinePos( x, y );
  }

  //**************************************************************************
  public void setShowCrossLines( boolean value ) {
    // The current marks are cleared before the flag changes, so switching cross lines off leaves
    // none drawn.
    setMousePos( -1, -1 );
    image.setShowCrossLines( value );
  }

  //**************************************************************************
  public boolean getShowCrossLines() {
    return image.getShowCrossLines();
  }

  //**************************************************************************
  public void setMouseMotionListener( MouseMotionListener listener ) {
    // The listener is added to both the scroll pane and the image label, so handlers must check
    // event.getComponent() to know which one fired; each call adds rather than replaces.
    this.addMouseMotionListener( listener );
    image.addMouseMotionListener( listener );
  }

  //**************************************************************************
  public void setMouseListener( MouseListener listener ) {
    this.addMouseListener( listener );
    image.addMouseListener( listener );
  }

  //**************************************************************************
  public void setMetricChangeListener( MetricChangeListener listener ) {
    metricChangeListener = listener;
  }

  //**************************************************************************
  public void setImageScaleChangeListener( ImageScaleChangeListener listener ) {
    // Scale change notifications are raised by the image label, not by this class.
    image.setImageScaleChangeListener( listener );
  }

  //**************************************************************************
  public Dimension getMinimumSize() {
    // Leaves 20 pixels beyond each ruler's minimum extent; for example a row ruler 30 wide and a
    // column ruler 25 high give a minimum of 50 by 45.
    if ( showRuler )
    {
      Dimension columnRulerSize = columnRuler.getMinimumSize();
      Dimension rowRulerSize    = rowRuler.getMinimumSize();
      return new Dimension( rowRulerSize.width + 20, columnRulerSize.height + 20 );
    } else {
      // Without rulers a fixed 50 by 50 minimum is used.
      return new Dimension( 50, 50 );
    }
  }

  // **************************
  // =====    Private   =======
  // **************************

  //**************************************************************************
  private void refreshZoomMaximum() {
    // Does nothing unless zoomMaximum is on, so resize events leave a manual scale untouched.
    if ( zoomMaximum ) {
      int h = this.getViewport().getHeight();
      int w = this.getViewport().getWidth();
      int imgWidth = getImageWidth();
      // getMaxDimension receives the viewport width and height; only its x is used, and the scale
      // is that width divided by the image width.
      Point maxDimension = image.getMaxDimension( w, h );
      double newscale = 1;
      // An image width of zero keeps scale 1 and avoids dividing by zero; otherwise, for example,
      // an x of 600 for an image 400 wide gives 1.5.
      if ( imgWidth > 0 ) {
        newscale = ((Integer) maxDimension.x).floatValue()
                   / ((Integer) imgWidth).floatValue();
      }
      // Sets the scale directly instead of through setScaleFactor, which would ignore it while
      // zoomMaximum is true.
      image.setScaleFactor( newscale );
      columnRuler.setScaleFactor( newscale );
      rowRuler.setScaleFactor( newscale );
    }
  }

  // **************************
  // ======   LISTENER   ======
  // **************************
  //**************************************************************************
  public void actionPerformed( ActionEvent event ) {
    // Switches both rulers between pixel and cm units and mirrors the unit in the button text.
    if ( isMetric == false ) {
      rowRuler.setIsMetric( true );
      columnRuler.setIsMetric( true );
      btnIsMetric.setText( "cm" );
      isMetric = true;
    } else {
      rowRuler.setIsMetric( false );
      columnRuler.setIsMetric( false );
      btnIsMetric.setText( "pixel" );
      isMetric = false;
    }
    // A unit change alters the row ruler's increment, so the scroll step is refreshed.
    image.setMaxUnitIncrement( rowRuler.getIncrement() );

    // The listener receives the new state, with true meaning cm.
    if ( metricChangeListener != null ) {
      metricChangeListener.actionChange( event, isMetric );
    }
  }

  //**************************************************************************
  public void mouseDragged( MouseEvent event ) { }

  //**************************************************************************
  public void mouseExited( MouseEvent event) {
    // Clears the marks when the pointer leaves either the pane or the image label.
    setMousePos( -1, -1 );
  }

  //**************************************************************************
  public void mouseReleased( MouseEvent event ) { }

  //**************************************************************************
  public void mouseMoved( MouseEvent event ) {
    // Events from the scroll pane itself, outside the image label, clear the marks instead of
    // moving them.
    if ( event.getComponent() == this.getImageLabel() ) {
      setMousePos( event.getX(), event.getY() );
    } else {
      setMousePos( -1, -1 );
    }
  }

  //**************************************************************************
  public void mousePressed( MouseEvent event ) { }

  //**************************************************************************
  public void mouseClicked( MouseEvent event ) {}

  //**************************************************************************
  public void mouseEntered( MouseEvent event ) { }

  //**************************************************************************
  public void componentResized( ComponentEvent event ) {
    // Recomputes the fit-to-view scale for the new viewport size.
    refreshZoomMaximum();
  }

  //**************************************************************************
  public void componentMoved( ComponentEvent event ) { }

  //**************************************************************************
  public void componentHidden( ComponentEvent event ) { }

  //**************************************************************************
  public void componentShown( ComponentEvent event ) { }
}
