/*
 * Border that draws a one-pixel outline in the look-and-feel "controlShadow" colour, or gray when
 * none is set, with a two-pixel translucent shadow on the right and bottom. The default insets
 * 1,1,3,3 match this shape: one pixel of outline at top and left, and outline plus two shadow
 * pixels at right and bottom. Painting runs in three passes, from the solid outline to the
 * faintest shadow.
 */
package com.id.shared.gui.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * Ein effektiver Schattenrahmen
 */
public class ShadowBorder extends AbstractBorder {

    /**
     * Shared default; callers never get it directly, because getBorderInsets returns a copy.
     */
    private static final Insets INSETS  = new Insets( 1, 1, 3, 3 );

    private Insets              insets;

    /**
     * Default-Konstruktor
     */
    public ShadowBorder() {

        insets = INSETS;
    }

    public ShadowBorder( Insets insets ) {

        // Custom insets change only the space reserved; painting still uses the fixed 1 and 3
        // pixel shape.
        this.insets = insets;
    }

    /**
     * Liefert die Insets
     * @param   comp
     * @return
     * @see javax.swing.border.Border#getBorderInsets(java.awt.Component)
     */
    public Insets getBorderInsets( Component comp ) {

        // A new copy each call, so a caller that changes the result cannot alter this border or
        // the shared INSETS.
        return new Insets( insets.top, insets.left, insets.bottom, insets.right );
    }

    /**
     * Zeichnet den Rahmen
     * @param   c
     * @param   g
     * @param   x
     * @param   y
     * @param   width
     * @param   height
     * @see javax.swing.border.Border#paintBorder(java.awt.Component, java.awt.Graphics, int, int, int, int)
     */
    public void paintBorder( Component c, Graphics g, int x, int y, int width, int height ) {

        Color controlShadow = UIManager.getColor( "controlShadow" );
        if( controlShadow == null ) {
            controlShadow = Color.GRAY;
        }

        // Alpha 170 of 255, about two thirds opaque, for the inner shadow line; the outer line
        // below uses 70.
        Color borderColor = new Color ( controlShadow.getRed(), controlShadow.getGreen(),
                                        controlShadow.getBlue(), 170 );

        Color shadowColor = new Color (controlShadow.getRed(), controlShadow.getGreen(),
                                       controlShadow.getBlue(), 70 );

        // Shifts the origin so the rectangles below can start at 0; it is undone at the end so the
        // Graphics is left as it came in.
        g.translate( x, y );

        // Rahmen zeichnen
        g.setColor( controlShadow );
        // With width 20 the top edge fills x 0 to 16 and the right edge sits at x 17 from y 1.
        // That leaves corner (17,0) to the lighter pass.
        g.fillRect( 0, 0, width - 3, 1 );
        g.fillRect( 0, 0, 1, height - 3 );
        g.fillRect( width - 3, 1, 1, height - 3 );
        g.fillRect( 1, height - 3, width - 3, 1);

        // ersten Schatten zeichnen
        g.setColor( borderColor );
        g.fillRect( width - 3, 0, 1, 1 );
        g.fillRect(0, height - 3, 1, 1 );
        // The first shadow column is at width-2 and the second, fainter one at width-1; the rows
        // follow the same pattern.
        g.fillRect( width - 2, 1, 1, height - 3 );
        g.fillRect( 1, height - 2, width - 3, 1 );

        // zweiten Schatten zeichnen
        g.setColor( shadowColor );
        // Faint corner pixels soften the ends of the shadow.
        g.fillRect( width - 2, 0, 1, 1 );
        g.fillRect( 0, height - 2, 1, 1 );
        g.fillRect( width - 2, height - 2, 1, 1 );
        g.fillRect( width - 1, 1, 1, height - 2 );
        g.fillRect( 1, height - 1, width - 2, 1 );

        g.translate(-x, -y);
    }
} // class ShadowBorder
