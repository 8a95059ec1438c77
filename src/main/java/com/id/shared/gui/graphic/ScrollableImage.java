package com.id.shared.gui.graphic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * This class shows an image in a scrollpane viewport and enables
 * the scaling (zooming) of the image.
 * ScrollableImage also supports various scaling models which
 * allow the user to customize the quality of the image.
 */

public class ScrollableImage extends JLabel implements Scrollable {

    /**
     describes the image as not scaled
    */
    public static final String SCALE_DEFAULT_DESC="SCALE_DEFAULT";
    /**
     describes the image as scaled by 'fast' (possibly not so good quality)
    */
    public static final String SCALE_FAST_DESC="SCALE_FAST";
    /**
     describes the image as scaled by 'smooth' (usually good quality)
    */
    public static final String SCALE_SMOOTH_DESC="SCALE_SMOOTH";
    /**
     describes the image as scaled with replicates (see-through)
    */
    public static final String SCALE_REPLICATE_DESC="SCALE_REPLICATE";
    /**
     describes the image as scaled with area averaging
    */
    public static final String SCALE_AREA_AVERAGING_DESC="SCALE_AREA_AVERAGING";

    //paint modes for drawLine, drawRectangle and drawEllipse
    public static final int PAINT_MODE_COPY=0;
    public static final int PAINT_MODE_XOR=1;

    //maximum image scale increments
    private int maxUnitIncrement=1;
    //last painted cross line position, -1 if none
    private int oldCrossLineX=-1;
    private int oldCrossLineY=-1;
    private boolean showCrossLines=false;
    //the current scale
    private double scaleFactor=1.0;

    //used for specification of image scale...
    //initial value = fast
    private int imageScaleMode=Image.SCALE_FAST;
    //can be null
    private ImageScaleChangeListener imageScaleChangeListener=null;
    //can be null
    private BufferedImage img;
    //tooltip
    private JToolTip tip;

    /**
     * Leaves img null and maxUnitIncrement at 1, so no icon is shown until setImage is called.
     */
    public ScrollableImage() {
        //start with no tooltip text
        tip = new JToolTip();
        tip.setBorder(BorderFactory.createLineBorder(Color.black));
        tip.setComponent(this);
    }
    /**
     * Creates a labeled image to display within a <code>BViewer</code>
     * and handles scaling (zooming) and more.
     *
     * @param imageFrom -  image to be viewed and manipulated
     * @param maxIncrement - maximum increment for scaling
     */
    public ScrollableImage(Image imageFrom, int maxIncrement) {
        //maximum image scale increments
        maxUnitIncrement=maxIncrement;

        //start with no tooltip text
        tip = new JToolTip();
        tip.setBorder(BorderFactory.createLineBorder(Color.black));
        tip.setComponent(this);
        // This runs while img is still null, so it only clears the icon. No listener can be
        // registered yet, so no scale event is sent.
        setScaleFactor(1.0);
        setImage(imageFrom);
    }

    //always returns the same tooltip instance
    public JToolTip createToolTip() {
        return tip;
    }
    //JToolTip dummy method; use it instead of setVisible(false)
    public void hideToolTip() {
        tip.hide();
    }
    //JToolTip dummy method; use it instead of setVisible(true)
    public void showToolTip() {
        tip.show();
    }
    //shows the tooltip for non-empty text, hides it otherwise
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        if ((text==null) || (text.equals(""))) {
            hideToolTip();
        } else
            showToolTip();
    }

    /**
     * Creates a buffered image from an AWT image. First we convert the
     * AWT image into a BufferedImage and store it.
     * The actual image to be used is an ImageIcon made from
     * BufferedImage (in setImage)
    */
    private void createBufferedImage(Image imageFrom) {
        // Releases cached resources of the previous buffer before it is replaced.
        if (img != null) {
            img.flush();
        }
        if (imageFrom != null) {
            // imageFrom must already be loaded. While it is loading, width and height are -1, and
            // BufferedImage rejects sizes below 1.
            int w = imageFrom.getWidth(this);
            int h = imageFrom.getHeight(this);
            // TYPE_INT_RGB has no alpha, so transparent source pixels end up as the black the new
            // buffer starts with.
            img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D big = img.createGraphics();
            big.drawImage(imageFrom, 0, 0, this);
            big.dispose();
            // The source is flushed once copied. From here on only img is used for display and
            // pixel access.
            imageFrom.flush();
        } else {
            img = null;
        }
    }
    /**
     * gets a graphics2d from the buffered image
     * You need to get the graphics
     * from the image. For example:
     *        <p><code>
     *                    Graphics g = bufferedImage.getGraphics();
     *                    g.setColor(color);
     *                    g.drawLine(0, 0, x, y);
     *                    </code></p>
     *
     * @return Graphics2D the graphics of the buffered image, or null if there is no image
     */
    public Graphics2D getGraphics2D() {
      // Each call returns a new Graphics2D on img, which the caller should dispose. Call update()
      // afterwards so a scaled icon picks up the drawing.
      if (img != null) {
          return img.createGraphics();
      } else {
          return null;
      }
    }

    /**
     * if an operation needs to register for a scaling change
     *
     * @param listener
     */
    public void setImageScaleChangeListener(ImageScaleChangeListener listener) {
        imageScaleChangeListener=listener;
    }
    /**
     * Sets the image
     *
     * @param imageFrom - image to set
     */
    public void setImage(Image imageFrom) {
        createBufferedImage(imageFrom);

        // Old cross line positions belong to the previous image, so they are reset after the icon
        // is rebuilt.
        setScaleImage();

        //reset variables (crosslines)
        oldCrossLineX=-1;
        oldCrossLineY=-1;
    }

    /**
     * gets the buffered image (not necessarily the same as icon image)
     *
     * @return the buffered image, can be null
     */
    public BufferedImage getBufferedImage() {
        return img;
    }
    /**
     * To handle a zooming factor, the icon of the scrollableImage is set
     * to the scaled instance of this image.
     *
     * The icon must be scaled every time the scaleFactor or the image are changed.
     * To update this image the setImage method need only be called with the new image.
     */
    public void update() {
        setScaleImage();
    }
    /**
     * Sets the image used for viewing to an (image icon) which is a scaled image
     * (scaled by scaleFactor) of the _original_ image (img).
     * Hints for better quality are not set/supported.
     *
     */
    private void setScaleImage() {
        double scaleFactorCopy=scaleFactor;

        if (img==null) {
            setIcon(null);
            return;
        }
        // At factor 1.0 the icon wraps img itself, without a scaled copy.
        if (scaleFactor!=1.0) {

            int scaledHeight=0;
            int scaledWidth=0;

            try {
                // Sizes are rounded: 301 px at factor 0.5 gives 151.
                scaledHeight=getScale(img.getHeight(this));

                scaledWidth=getScale(img.getWidth(this));

                // A size that rounds to 0 (e.g. 400 px at factor 0.001) makes getScaledInstance
                // throw. The catch then leaves no icon instead of failing.
                setIcon(new ImageIcon(img.getScaledInstance(scaledWidth, scaledHeight,
                      imageScaleMode)));
            } catch (Exception e) {
                setIcon(null);
            }
        } else {//scale factor is 1
            setIcon(new ImageIcon(img));
        }
    }

    /**
     * Change the image scale mode

     * @param scaleMode
     */
    public void setImageScaleMode(int scaleMode) {
        // The mode is not validated; the value is passed straight to getScaledInstance.
        imageScaleMode=scaleMode;
        //update image
        setScaleImage();
    }
    /**
     * Changes image scale mode. Possible scale mode names are:
 "SCALE_DEFAULT", "SCALE_FAST", "SCALE_REPLICATE", "SCALE_SMOOTH", "SCALE_AREA_AVERAGING"

     */
    public void setImageScaleMode(String scaleModeDescName) {
        // A name matching none of the constants leaves the mode unchanged. The name must not be
        // null.
        if (scaleModeDescName.equals(SCALE_DEFAULT_DESC))
            setImageScaleMode(Image.SCALE_DEFAULT);
        if (scaleModeDescName.equals(SCALE_FAST_DESC))
            setImageScaleMode(Image.SCALE_FAST);
        if (scaleModeDescName.equals(SCALE_SMOOTH_DESC))
            setImageScaleMode(Image.SCALE_SMOOTH);
        if (scaleModeDescName.equals(SCALE_REPLICATE_DESC))
            setImageScaleMode(Image.SCALE_REPLICATE);
        if (scaleModeDescName.equals(SCALE_AREA_AVERAGING_DESC))
            setImageScaleMode(Image.SCALE_AREA_AVERAGING);
    }
    /**
     * Returns the image scale mode used here...
     */
    public int getImageScaleMode() {
        return imageScaleMode;
    }
    /**
     * Returns the image scale mode str. description,
     * like "SCALE_DEFAULT" etc, corresponding to the
     * scale mode int.

     */
    public static String getImageScaleDescription(int scaleMode) {
        switch (scaleMode) {
            case Image.SCALE_DEFAULT:
                return SCALE_DEFAULT_DESC;
            case Image.SCALE_FAST:
                return SCALE_FAST_DESC;
            case Image.SCALE_SMOOTH:
                return SCALE_SMOOTH_DESC;
            case Image.SCALE_REPLICATE:
                return SCALE_REPLICATE_DESC;
            case Image.SCALE_AREA_AVERAGING:
                return SCALE_AREA_AVERAGING_DESC;
        }
        //else...
        return "UNKNOWN";
    }

    /**
     * gets the width of the original image
     *
     * @return int - image width
     */
    public int getImageWidth() {
         if (img!=null) {
             return img.getWidth(this);
         }
         return 0;
    }
    /**
     * gets the height of the original image
     *
     * @return int - image height
     */
    public int getImageHeight() {
         if (img!=null) {
             return img.getHeight(this);
         }
         return 0;
    }


    /**
     * gets coordinates (x or y) scaled by the current scale factor

     * @param unscaledCoord
     * @return scaled x or y coord
     */
    public int getScale(int unscaledCoord) {
        // Rounds to nearest: factor 1.5 on 7 gives 10.5, returned as 11.
        return new Long(Math.round(scaleFactor*unscaledCoord)).intValue();
    }
    /**
     * gets an unscaled (image) coordinate (x, y) by dividing
     * by the current scale factor

     * @param scaledCoord - a coord scaled by the current scale factor
     * @return an x or y coord unscaled by its scale factor
     */
    public int getScaledValue(int scaledCoord) {
        // At factor 2.0, scaled 5 maps to pixel 2. Flooring also sends -1 to -1, so points left of
        // or above the image stay out of range.
        if (scaleFactor>0) {
            //flooring instead of rounding
            //b/c pixels are determined by the up/left corner...
            return (int)Math.floor(1.0*scaledCoord/scaleFactor);
        }
        return 0;
    }
    /**
     * Sets the (current) zooming factor, and implictly setting
     * the image (called here to take care of setting other
     * things in need of scaling change)
     *
     * @param factor - zoom factor, must be non-zero and positive
     */
    public void setScaleFactor(double factor) {
        // Non-positive factors are ignored, but the cross line positions below are reset anyway.
        if (factor>0) {//must be positive, non-zero
            scaleFactor=factor;
            //set the new icon (scaled image of img)
            setScaleImage();

            // The listener is told after the icon has been rebuilt, with the new factor and
            // command "IMAGE_SCALE".
            if (imageScaleChangeListener!=null)
                imageScaleChangeListener.actionChange(new ActionEvent(this,
                    0, "IMAGE_SCALE"), factor);
        }
        // With -1, the next setCrossLinePos erases at x = -1 and y = -1, which lie outside the
        // component, so nothing stale is XOR-ed back.
        oldCrossLineX=-1;
        oldCrossLineY=-1;
    }
    /**
     * Gets the (current) zooming factor

     * @return double - returns current scale factor
     */
    public double getScaleFactor() {
        return scaleFactor;
    }
    //default viewport size when added as viewport client
    public Dimension getPreferredScrollableViewportSize() {
        // The preferred size follows the icon, i.e. the scaled image.
        return getPreferredSize();
    }
    //calculates a new dimension based on the passed maxWidth amd maxHeight
    public Point getMaxDimension(int maxWidth, int maxHeight) {
        // Fits the image's aspect ratio into maxWidth x maxHeight; the Point holds width in x and
        // height in y. A 400x300 image in 200x200 gives (200,150); a 300x600 image gives
        // (100,200).
        int newDimX=maxWidth;
        int newDimY=maxHeight;

        // While the component has zero width, the box size is returned unchanged.
        if (getWidth()!=0) {

            //ratio: height/width
            float var=new Integer(getImageHeight()).floatValue()*
                    (new Integer(newDimX).floatValue()/
                    new Integer(getImageWidth()).floatValue());
            newDimY=Math.round(var);
        }
        // If it is too tall at full width, the width shrinks by the same ratio and the height is
        // pinned to maxHeight.
        if (newDimY>maxHeight) {
            if (newDimY!=0) {
                float var=new Integer(newDimX).floatValue()*(new Integer(maxHeight).floatValue()/new Integer(newDimY).floatValue());
                newDimX=Math.round(var);
            } else {
                newDimX=maxWidth;
            }
            newDimY=maxHeight;
        }
        return new Point(newDimX, newDimY);
    }
    /**
     * gets rgb value at x y in graphics coordinates
     *
     * @return rgb value
    */
    public int getRGB(int x, int y) {
        // x and y are component (scaled) coordinates. Pixels of the TYPE_INT_RGB buffer come back
        // with alpha 0xFF, so the 0 returned outside the image never equals a real pixel.
        if (img!=null) {
            //translate to image coordinates
            int imageX=getScaledValue(x);
            int imageY=getScaledValue(y);

            if ((imageX<0) || (imageX>=getImageWidth()) ||
                    (imageY<0) || (imageY>=getImageHeight())) {
                //we always return a value even if we paint around the image...
                return 0;

            } else {
                return img.getRGB(imageX, imageY);
            }
        }
        else {
            return 0;
        }
    }
    /**
     * sets rgb in use at x y in image coordinates and
     * scales the image

    */
    public void setRGB(int imageX, int imageY, int rgb) {
        // These are image coordinates, not scaled ones, with no bounds check here. The whole
        // scaled icon is rebuilt on each call, so bulk edits are better made through getGraphics2D
        // followed by update().
        if (img!=null) {
            img.setRGB(imageX, imageY, rgb);
        }
        setScaleImage();
    }
    /**
     *
     * gets the rgb components
     *
     * @return int array of rgb color components at x y
     *
     */
    public int[] getRGBValues(int x, int y) {
        // Components are 0..255, and stay 0 when there is no image or the point lies outside it.
        int[] rgb=new int[3];
        rgb[0]=0;
        rgb[1]=0;
        rgb[2]=0;
        if (img!=null) {
            //translate to image coordinates
            int imageX=getScaledValue(x);
            int imageY=getScaledValue(y);

            if ((imageX<0) || (imageX>=getImageWidth()) ||
                    (imageY<0) || (imageY>=getImageHeight())) {
                //we always return a value even if we paint around the image...
                return rgb;

            } else {
                int bufferedRGB=img.getRGB(imageX, imageY);

                // getRGB returns packed sRGB with red, green and blue in the same byte positions
                // this buffer's color model reads.
                rgb[0] = img.getColorModel().getRed(bufferedRGB);
                rgb[1] = img.getColorModel().getGreen(bufferedRGB);
                rgb[2] = img.getColorModel().getBlue(bufferedRGB);
            }
        }
        return rgb;
    }
    //scrolling unit increment: distance to the next multiple
    //of the scaled maximum unit increment in scroll direction
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation,
            int direction) {
        // With a scaled increment of 10 at position 47, forward returns 3 and backward 7; at 50,
        // backward returns a full 10. A scaled increment that rounds to 0 (maxUnitIncrement 1
        // at factor 0.4) is raised to 1.
        int currentPosition = 0;
        if (orientation == SwingConstants.HORIZONTAL) {
            currentPosition = visibleRect.x;
        } else {
            currentPosition = visibleRect.y;
        }
        // Return the number of pixels between currentPosition
        int scaledUnitIncrement=Math.max(1, getScale(maxUnitIncrement));
        if (direction < 0) {
            int newPosition = //maximum unit-increment scrolling ability
                        //is only possible if currentPos is
                        //at max unit increment position (for examle 50,
                        //and not at 40)
                        currentPosition -
                        (currentPosition / scaledUnitIncrement) *
                        scaledUnitIncrement;
            return (newPosition == 0) ? scaledUnitIncrement : newPosition;
        } else {
            return ((currentPosition / scaledUnitIncrement) + 1) *
                    scaledUnitIncrement - currentPosition;
        }
    }
    //visibleRect = size of viewport
    //block increment = viewport size minus the scaled maximum unit increment
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation,
            int direction) {
        // One scaled unit of the previous view stays visible: a 500 px viewport with a unit of 10
        // scrolls by 490.
        int blockIncrement=getScale(maxUnitIncrement);

        if (orientation == SwingConstants.HORIZONTAL) {
            return visibleRect.width - blockIncrement;
        } else {
            return visibleRect.height - blockIncrement;
        }
    }
    /**
     * Neither dimension tracks the viewport, so an image larger than the viewport gets scroll bars
     * instead of being squeezed.
     */
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    public void setMaxUnitIncrement(int maxUI) {
        maxUnitIncrement=maxUI;
    }

    /**
     * Cross lines make it easy to find current pixel whenever the panning
     * scrolling has moved the image to the extent that recognising
     * pixel positions is not possible anymore.
     * Indicates if to show cross lines OR
     * if the cross lines should be redrawn
     *
     * @param show - flag to indicate if to draw cross lines
     */
    public void setShowCrossLines(boolean show) {
        showCrossLines=show;
    }
    public boolean getShowCrossLines() {
        return showCrossLines;
    }
    /**
     * Allows for quick redrawing of new cross line position
     * when the mouse just moves by (x's and or y's)
     * In order to paint the crosslines in a see-trough manner
     * we use XOR paint mode, so painting the old position again erases it.
     *
     * @param newX - new x intersection loc. (scaled according to image scale)
     * @param newY - new y intersection loc. (scaled according to image scale)
     */
    public void setCrossLinePos(int newX, int newY) {
        // XOR drawing is its own inverse: the old position is painted again first to erase it,
        // then the new one is painted.
        if (showCrossLines) {
            Graphics gr = getGraphics();
            paintCrossLinePos(gr, oldCrossLineX, oldCrossLineY);
            paintCrossLinePos(gr, newX, newY);
            if (gr != null) {
                gr.dispose();
            }
        }
        // The position is tracked even while cross lines are hidden.
        oldCrossLineX=newX;
        oldCrossLineY=newY;
    }
    /**
     * draws the cross lines through x y
     * by calling the custom drawLine method
     *
     */
    private void paintCrossLinePos(Graphics gr, int x, int y) {
        if (isVisible() && (gr!=null)) {
            // Each line spans the full component height or width, not just the image.
            drawLine(gr, x ,
                              getHeight(),
                              x,
                              0,
                              Color.black, PAINT_MODE_XOR);
            drawLine(gr, getWidth(),
                              y,
                              0,
                              y,
                              Color.black, PAINT_MODE_XOR);
        }
    }

    /**
     * The tooltip sits 10 px right of and 20 px above the cursor.
     */
    public Point getToolTipLocation(MouseEvent event) {
        //where to display the tooltip relative to the mouse cursor
        return new Point(event.getX()+10, event.getY()-20);
    }

   /**
    * Draws a line.
    * Specify the paint mode here, too.
    *
    * @param gr
    * @param paintMode
    */
   public void drawLine(Graphics gr, int x1, int y1, int x2, int y2, Color lineColor, int paintMode) {
       // XOR mode swaps lineColor with the background color, so drawing the same line twice
       // restores the pixels, and the Graphics stays in XOR mode afterwards. In COPY mode the
       // caller's current color and mode are used and lineColor is ignored.
       if (gr!=null) {
           switch (paintMode) {
               case PAINT_MODE_XOR:
                  gr.setColor(lineColor);
                  gr.setXORMode(getBackground());
                  break;
               default://COPY
                  break;
           }
           gr.drawLine(x1, y1, x2, y2);
       }
   }
   public void drawRectangle(Graphics gr, int x1, int y1, int x2, int y2,
            Color lineColor, int paintMode) {
       if (gr!=null) {
           switch (paintMode) {
              case PAINT_MODE_XOR:
                  gr.setColor(lineColor);
                  gr.setXORMode(getBackground());
                  break;
              default://COPY (no need to set any color)
                  break;
           }
           // The four edges join (x1,y1) and (x2,y2) as opposite corners, in either order.
           gr.drawLine(x1, y1, x2, y1);
           gr.drawLine(x2, y1, x2, y2);
           gr.drawLine(x1, y2, x2, y2);
           gr.drawLine(x1, y1, x1, y2);
       }
   }
   public void drawEllipse(Graphics gr, int x1, int y1, int width, int height,
            Color lineColor, int paintMode) {
       if (gr!=null) {
           switch (paintMode) {
              case PAINT_MODE_XOR:
                  gr.setColor(lineColor);
                  gr.setXORMode(getBackground());
                  break;
              default://COPY (no need to set any color)
                  break;
           }
           // (x1,y1) is the centre; width 7 puts the left edge at x1-3 because of integer
           // division.
           gr.drawOval(x1-width/2,y1-height/2,width,height);
       }
   }

}
