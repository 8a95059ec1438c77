/*
 * Swing button that paints a triangular arrow on top of its normal face, pointing in the
 * SwingConstants direction NORTH, SOUTH, EAST or WEST. paint lets JButton draw first, then sizes
 * and centers the arrow and passes it to paintTriangle. paintTriangle picks its colors from
 * UIManager keys according to the enabled state. A direction outside those four draws no arrow.
 */
package com.id.shared.gui.misc;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * JButton extension which manages an arrow icon
 */
public class ArrowButton extends JButton implements SwingConstants
{
    protected int direction;

    /**
     * Creates a new instance of ArrowButton
     */
    public ArrowButton(int direction)
    {
        // Clicks do not take keyboard focus, and isFocusTraversable also keeps the button out of
        // the tab order.
        setRequestFocusEnabled(false);
        setDirection(direction);
        setBackground(UIManager.getColor("control"));
    }

    public int getDirection()
    {
        return direction;
    }

    public void setDirection(int dir)
    {
        this.direction = dir;
    }

    public void paint(Graphics g)
    {
        super.paint(g);

        Color origColor = g.getColor();
        int w = this.getSize().width;
        int h = this.getSize().height;

        boolean isPressed = this.getModel().isPressed();
        boolean isEnabled = this.isEnabled();

        // Below 5 pixels in either dimension no arrow is drawn, which matches the minimum size.
        if (h < 5 || w < 5)
        {
            g.setColor(origColor);
            return;
        }

        // While pressed, the arrow moves down one pixel; the translate is undone afterward so
        // later painting on g is not shifted.
        if (isPressed)
        {
            g.translate(0, 1);
        }

        // The arrow is a third of the inner extent, at least 2. For example, 16x16 gives (16-4)/3
        // = 4 and an origin of ((16-4)/2, (16-4)/2) = (6, 6).
        int size = Math.min((h - 4) / 3, (w - 4) / 3);
        size = Math.max(size, 2);
        paintTriangle(g, (w - size) / 2, (h - size) / 2, size, direction, isEnabled);

        if (isPressed)
        {
            g.translate(0, -1);
        }

        g.setColor(origColor);
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(16, 16);
    }

    @Override
    public Dimension getMinimumSize()
    {
        return new Dimension(5, 5);
    }

    @Override
    public Dimension getMaximumSize()
    {
        // Unbounded, so layouts may stretch the button in both directions.
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public boolean isFocusTraversable()
    {
        return false;
    }

    /**
     * x and y are the top-left of the arrow's bounding box; the graphics origin and color are
     * restored before returning.
     */
    public void paintTriangle(Graphics g, int x, int y, int size, int direction, boolean isEnabled)
    {
        Color oldColor = g.getColor();
        int mid, i, j;

        j = 0;
        size = Math.max(size, 2);
        // mid is the center column or row; for size 4, mid is 2 and the widest row spans mid-3 to
        // mid+3.
        mid = (size / 2);

        g.translate(x, y);
        if (isEnabled)
        {
            g.setColor(UIManager.getColor("controlDkShadow"));
        } else
        {
            g.setColor(UIManager.getColor("controlShadow"));
        }

        switch (direction)
        {
            case NORTH:
                // Row i spans 2i+1 pixels, so the apex is at the top.
                for (i = 0; i < size; i++)
                {
                    g.drawLine(mid - i, i, mid + i, i);
                }
                // The loop leaves i equal to size, so this highlight falls on the row just past
                // the base, inset 2 pixels on the left.
                if (!isEnabled)
                {
                    g.setColor(UIManager.getColor("controlLtHighlight"));
                    g.drawLine(mid - i + 2, i, mid + i, i);
                }
                break;
            case SOUTH:
                // A disabled arrow first draws a highlight copy offset one pixel down and right,
                // then the shadow arrow over it, giving an etched look.
                if (!isEnabled)
                {
                    g.translate(1, 1);
                    g.setColor(UIManager.getColor("controlLtHighlight"));
                    for (i = size - 1; i >= 0; i--)
                    {
                        g.drawLine(mid - i, j, mid + i, j);
                        j++;
                    }
                    g.translate(-1, -1);
                    g.setColor(UIManager.getColor("controlShadow"));
                }

                j = 0;
                // Rows shrink as j grows, putting the apex at the bottom.
                for (i = size - 1; i >= 0; i--)
                {
                    g.drawLine(mid - i, j, mid + i, j);
                    j++;
                }
                break;
            case WEST:
                // Column i spans 2i+1 pixels, so the apex is at the left.
                for (i = 0; i < size; i++)
                {
                    g.drawLine(i, mid - i, i, mid + i);
                }
                if (!isEnabled)
                {
                    g.setColor(UIManager.getColor("controlLtHighlight"));
                    g.drawLine(i, mid - i + 2, i, mid + i);
                }
                break;
            case EAST:
                if (!isEnabled)
                {
                    g.translate(1, 1);
                    g.setColor(UIManager.getColor("controlLtHighlight"));
                    for (i = size - 1; i >= 0; i--)
                    {
                        g.drawLine(j, mid - i, j, mid + i);
                        j++;
                    }
                    g.translate(-1, -1);
                    g.setColor(UIManager.getColor("controlShadow"));
                }

                j = 0;
                for (i = size - 1; i >= 0; i--)
                {
                    g.drawLine(j, mid - i, j, mid + i);
                    j++;
                }
                break;
        }
        g.translate(-x, -y);
        g.setColor(oldColor);
    }

}
