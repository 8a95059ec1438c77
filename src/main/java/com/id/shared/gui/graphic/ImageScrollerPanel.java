/*
 * Puts an ImageScroller above a StatusBar and keeps the status cells for image size, pointer
 * position, scale, scale mode and pixel color current. It registers itself as mouse, unit and
 * scale listener on the scroller, and each setter that changes the image, scale or scale mode ends
 * in updateStatus. Press, drag and release on the image label form a rubber-band preview: the
 * press records an anchor, each drag redraws the previous outline in XOR mode to erase it and then
 * draws the new one, and release stops drawing. The shape drawn is chosen by paintDrawingMode, one
 * of the PAINT_ constants.
 */
package com.id.shared.gui.graphic;

import com.id.shared.gui.StatusBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ImageScrollerPanel extends JPanel
  implements MouseListener, MouseMotionListener, MetricChangeListener, ImageScaleChangeListener {

  private ImageScroller imageScroll;
  private StatusBar status;
  /**
   * Holds one of the PAINT_ constants; PAINT_NONE_DRAWING, or any value not handled in
   * mouseDragged, draws no preview.
   */
  private int paintDrawingMode = PAINT_NONE_DRAWING;
  /**
   * Previous drag point, kept so the last XOR outline can be drawn again to erase it.
   */
  private int lastXPos = 0;
  private int lastYPos = 0;
  /**
   * Anchor point recorded at mouse press; every preview outline is drawn from here.
   */
  private int startXPos = 0;
  private int startYPos = 0;
  /**
   * Set only by a press on the image label and cleared on release; drag previews are drawn only
   * while it is true.
   */
  private boolean mouseDown = false;

  public static final int PAINT_NONE_DRAWING      = 0;
  public static final int PAINT_LINE_DRAWING      = 1;
  public static final int PAINT_ELLIPSE_DRAWING   = 2;
  public static final int PAINT_RECTANGLE_DRAWING = 3;

  //**************************************************************************
  public ImageScrollerPanel() {
    this.setLayout( new BorderLayout() );
    imageScroll = new ImageScroller();
    // The scroller attaches this panel to both its pane and its image label, so the handlers below
    // check the event source.
    imageScroll.setMouseMotionListener(this);
    imageScroll.setMouseListener(this);
    imageScroll.setMetricChangeListener(this);   // To update status
    // Scale changes reported by the image label also refresh the status cells.
    imageScroll.setImageScaleChangeListener(this);

    status = new StatusBar();
    // Cells are looked up by these names in setCellText and updateStatus.
    status.addCell( "IMAGE_DIMENSION", new String[] { "000000x000000" } ).setHorizontalAlignment( JLabel.CENTER );
    status.addCell( "IMAGE_POSITION", new String[] { "000000x000000" } ).setHorizontalAlignment( JLabel.CENTER );
    status.addCell( "IMAGE_SCALE", new String[] { "100%" } ).setHorizontalAlignment( JLabel.CENTER );
    status.addCell( "IMAGE_SCALE_MODE", new String[] {
      "SCALE_DEFAULT", "SCALE_FAST", "SCALE_SMOOTH", "SCALE_REPLICATE",
      "SCALE_AREA_AVERAGING" } ).setHorizontalAlignment( JLabel.CENTER );
//                               ^ java.awt.Image.SCALE_DEFAULT etc.

    this.add( imageScroll, BorderLayout.CENTER );
    this.add( status, BorderLayout.SOUTH );
  }

  //**************************************************************************
  public ImageScrollerPanel( Image img ) {
    this();
    setImage( img );
  }

  //**************************************************************************
  public void setPaintDrawingMode( int drawingMode ) {
    paintDrawingMode = drawingMode;
  }

  //**************************************************************************
  public int getPaintDrawingMode() {
    return paintDrawingMode;
  }

  //**************************************************************************
  public void update() {
    if ( imageScroll != null ) {
      imageScroll.update();
    }
  }

  //**************************************************************************
  public Graphics2D getImageGraphics2D() {
    // getImageLabel returns the ScrollableImage the scroller created, so this cast holds.
    return ( ( ScrollableImage ) imageScroll.getImageLabel() ).getGraphics2D();
  }

  //**************************************************************************
  public void setImageScaleMode( int imageScaleMode ) {
    imageScroll.setImageScaleMode( imageScaleMode );
    // Status is refreshed after delegating so the shown scale mode matches the new setting.
    updateStatus();
  }

  //**************************************************************************
  public void setImageScaleMode( String strImageScaleMode ) {
    imageScroll.setImageScaleMode( strImageScaleMode );
    updateStatus();
  }

  //**************************************************************************
  public int getImageScaleMode() {
    return imageScroll.getImageScaleMode();
  }

  //**************************************************************************
  public void setScaleFactor( double scaleFactor ) {
    imageScroll.setScaleFactor( scaleFactor );
    updateStatus();
  }

  //**************************************************************************
  public double getScaleFactor() {
    return imageScroll.getScaleFactor();
  }

  //**************************************************************************
  public void setZoomMaximum( boolean value ) {
    imageScroll.setZoomMaximum( value );
  }

  //**************************************************************************
  public boolean getZoomMaximum() {
    return imageScroll.getZoomMaximum();
  }

  //**************************************************************************
  public void setShowRuler( boolean value ) {
    imageScroll.setShowRuler( value );
  }

  //**************************************************************************
  public void setImage( Image img ) {
    imageScroll.setImage( img );
    updateStatus();
  }

  //**************************************************************************
  public BufferedImage getBufferedImage() {
    return imageScroll.getBufferedImage();
  }

  //**************************************************************************
  public ImageScroller getImageScroller() {
    return imageScroll;
  }

  //**************************************************************************
  public void setData( byte[] data ) {
    imageScroll.setData( data );
    updateStatus();
  }

  //**************************************************************************
  public int getRGB( int x, int y ) {
    return imageScroll.getRGB( x, y );
  }

  //**************************************************************************
  public int[] getRGBValues( int x, int y ) {
    return imageScroll.getRGBValues( x, y );
  }

  //**************************************************************************
  public void setRGB( int x, int y, int rgb ) {
    imageScroll.setRGB( x, y, rgb );
  }

  //**************************************************************************
  public void setShowCrossLines( boolean value ) {
    imageScroll.setShowCrossLines( value );
  }

  //**************************************************************************
  public boolean getShowCrossLines() {
    return imageScroll.getShowCrossLines();
  }

  //**************************************************************************
  public Dimension getMinimumSize() {
    Dimension imageScrollSize    = imageScroll.getMinimumSize();
    Dimension statusSize         = status.getMinimumSize();
    // Width comes from the scroller, while the heights add up because the status bar sits below
    // it.
    return new Dimension( imageScrollSize.width, imageScrollSize.height + statusSize.height );
  }

  // **************************
  // ======   LISTENER   ======
  // **************************
  //**************************************************************************
  public void mouseExited( MouseEvent event ) {
    // Clears only the position cell; the color text in MAIN stays until the next move.
    status.setCellText( "IMAGE_POSITION", "" );
  }

  //**************************************************************************
  public void mouseReleased( MouseEvent event ) {
    // Stops further drag previews; the outline drawn last is left as it is.
    mouseDown = false;
  }

  //**************************************************************************
  public void mousePressed( MouseEvent event ) {
    ScrollableImage imageLabel = (ScrollableImage) imageScroll.getImageLabel();
    // Only presses on the image label start a shape, so the stored coordinates are label pixels.
    if ( event.getComponent() == imageLabel ) {
      mouseDown = true;
      lastXPos = event.getX();
      lastYPos = event.getY();
      // Start and last begin at the same point, so the first erase step uses a shape of zero
      // extent.
      startXPos = lastXPos;
      startYPos = lastYPos;
    }
  }

  //**************************************************************************
  public void mouseClicked( MouseEvent event ) {}

  //**************************************************************************
  public void mouseEntered( MouseEvent event ) {}

  //**************************************************************************
  public void mouseDragged( MouseEvent event ) {
    ScrollableImage imageLabel = (ScrollableImage) imageScroll.getImageLabel();
    // Drags reported by other components are ignored, so lastXPos and lastYPos keep the last point
    // on the label.
    if ( event.getComponent() == imageLabel ) {
      int x = event.getX();
      int y = event.getY();
      // Each ruler formats its own coordinate, so the position follows the current pixel or cm
      // unit.
      status.setCellText( "IMAGE_POSITION",
        imageScroll.getColumnRuler().formatPosition( x ) + ", " +
        imageScroll.getRowRuler().formatPosition( y ) );
      // rgbArr is read at indices 0 to 2 as red, green and blue and shown next to the packed value
      // from getRGB.
      int[] rgbArr = imageScroll.getRGBValues( x, y );
      status.setCellText( "MAIN", "Color: " +
        Integer.toString( imageScroll.getRGB( x, y ) ) +
        " [R:" + Integer.toString( rgbArr[0] ) +
        ",G:" + Integer.toString( rgbArr[1] ) +
        ",B:" + Integer.toString( rgbArr[2] ) + "]" );
      if ( mouseDown ) {
        // XOR drawing toggles pixels, so drawing the previous outline a second time restores what
        // was under it before the new outline is drawn.
        switch ( paintDrawingMode ) {
          case PAINT_LINE_DRAWING:
            // Clearing old temporary line
            imageLabel.drawLine( imageLabel.getGraphics(),
              startXPos, startYPos, lastXPos, lastYPos, Color.black, ScrollableImage.PAINT_MODE_XOR );
            // Painting new temporary line
            imageLabel.drawLine( imageLabel.getGraphics(),
              startXPos, startYPos, x, y, Color.black, ScrollableImage.PAINT_MODE_XOR );
            break;
          case PAINT_ELLIPSE_DRAWING:
            // Ellipse size is twice each drag offset; for example start 100, 50 and pointer 130,
            // 70 give 60 by 40, and the previous size is rebuilt the same way from the last point.
            int lastW  = 2 * Math.abs( startXPos - lastXPos );
            int lastH  = 2 * Math.abs( startYPos - lastYPos );
            int currW  = 2 * Math.abs( startXPos - x );
            int currH  = 2 * Math.abs( startYPos - y );
            // Clearing old temporary ellipse
            imageLabel.drawEllipse( imageLabel.getGraphics(),
              startXPos, startYPos, lastW, lastH, Color.black, ScrollableImage.PAINT_MODE_XOR );
            // Painting new temporary ellipse
            imageLabel.drawEllipse( imageLabel.getGraphics(),
              startXPos, startYPos, currW, currH, Color.black, ScrollableImage.PAINT_MODE_XOR );
            break;
          case PAINT_RECTANGLE_DRAWING:
            // Clearing old temporary rectangle line
            imageLabel.drawRectangle( imageLabel.getGraphics(),
              startXPos, startYPos, lastXPos, lastYPos, Color.black, ScrollableImage.PAINT_MODE_XOR );
            // Painting new temporary rectangle line
            imageLabel.drawRectangle( imageLabel.getGraphics(),
              startXPos, startYPos, x, y, Color.black, ScrollableImage.PAINT_MODE_XOR );
            break;
        }
      }
      // Recorded after drawing so the next drag erases exactly the outline just drawn.
      lastXPos = x;
      lastYPos = y;
    }
  }

  //**************************************************************************
  public void mouseMoved( MouseEvent event ) {
    ScrollableImage imageLabel = (ScrollableImage) imageScroll.getImageLabel();
    // Only moves over the image label report position and color, which are read in label pixels.
    if ( event.getComponent() == imageLabel ) {
      int x = event.getX();
      int y = event.getY();
      status.setCellText( "IMAGE_POSITION",
        imageScroll.getColumnRuler().formatPosition( x ) + ", " +
        imageScroll.getRowRuler().formatPosition( y ) );
      int[] rgbArr = imageScroll.getRGBValues( x, y );
      status.setCellText( "MAIN", "Color: " +
        Integer.toString( imageScroll.getRGB( x, y ) ) +
        " [R:" + Integer.toString( rgbArr[0] ) +
        ",G:" + Integer.toString( rgbArr[1] ) +
        ",B:" + Integer.toString( rgbArr[2] ) + "]" );
    } else {
      // Moves over the scroller outside the image clear both the position and the color text.
      status.setCellText( "IMAGE_POSITION", "" );
      status.setCellText( "MAIN", "" );
    }
  }

  //**************************************************************************
  public void actionChange( ActionEvent event, boolean metricUnitPixel ){
    // Both listener callbacks lead to updateStatus, which rereads the current image size, scale
    // and mode.
    updateStatus();
  }
//                               ^ Value is irrelevant.

   //**************************************************************************
   public void actionChange( ActionEvent event, double value ) {
     updateStatus();
   }
 //                               ^ Value is irrelevant.

  // **************************
  // =====    Private   =======
  // **************************
  //**************************************************************************
  private void updateStatus() {
    // Image size, scale and mode are shown only while the scroller holds an image; otherwise those
    // three cells are blanked.
    if ( !imageScroll.isEmpty() ) {
      status.setCellText( "IMAGE_DIMENSION", Integer.toString( imageScroll.getImageWidth() ) + "x" + Integer.toString( imageScroll.getImageHeight() ) );
      // The scale is floored to a whole percent; for example 1.256 gives 125 and 0.999 gives 99.
      int per = (int) Math.floor( imageScroll.getScaleFactor() * 100 );
      status.setCellText( "IMAGE_SCALE", Integer.toString( per ) + "%" );
      // The mode number is turned into text by ScrollableImage's static helper.
      status.setCellText( "IMAGE_SCALE_MODE", ScrollableImage.getImageScaleDescription( getImageScaleMode() ) );
    } else {
      status.setCellText( "IMAGE_DIMENSION", "" );
      status.setCellText( "IMAGE_SCALE", "" );
      status.setCellText( "IMAGE_SCALE_MODE", "" );
    }
  }
}
