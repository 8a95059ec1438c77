package com.id.shared.gui.misc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * <code>BPopup</code> is a simple substitute for {@link javax.swing.JPopupMenu}.
 * It's more lightweight and does not jump in front of your {@link javax.swing.JFrame} or {@link javax.swing.JDialog}.
 */
public class BPopup<C extends Component>
{

    /**
     * Orientation constant NORTH.
     */
    public static final int NORTH = 1;
    /**
     * Orientation constant EAST.
     */
    public static final int EAST = 2;
    /**
     * Orientation constant SOUTH.
     */
    public static final int SOUTH = -1;
    /**
     * Orientation constant WEST.
     */
    public static final int WEST = -2;
    /**
     * Orientation constant CENTER.
     */
    public static final int CENTER = 0;
    /**
     * Set when the owner window closes while the popup is visible; the next hide() then disposes
     * the shared window and drops it.
     */
    private static volatile boolean selfDestruction = false;
    private C content = null;
    private final Collection<WindowListener> customWindowListeners = Collections.synchronizedCollection(new LinkedHashSet<WindowListener>());
    /**
     * One window shared by every BPopup, so at most one popup is shown at a time. It is reused as
     * long as the owner window stays the same.
     */
    private static JWindow lastPopupContainer = null;
    /**
     * Detaches the listeners installed on the current owner window.
     */
    private static Runnable ownerListenerRemover = null;

    /**
     * Creates a new <code>BPopup</code>.
     * <br>
     * BPopups needs an Component which is drawn inside the popup.
     *
     * @param aContent The Component which is painted inside the drawn popup.
     */
    public BPopup(C aContent)
    {
        setContent(aContent);
    }

    /**
     * The owner must sit inside a window. For a different owner window a new JWindow replaces the
     * shared one and gets its own listeners.
     */
    private static void init(final Component owner)
    {
        Window windowAncestor = SwingUtilities.getWindowAncestor(owner);
        if (lastPopupContainer != null && windowAncestor.equals(lastPopupContainer.getOwner()))
        {
            return;
        }

        if (ownerListenerRemover != null)
        {
            ownerListenerRemover.run();
        }
        lastPopupContainer = new JWindow(windowAncestor);
        Container c = lastPopupContainer.getContentPane();
        if (c instanceof JComponent)
        {
            ((JComponent) c).setBorder(BorderFactory.createEtchedBorder());
        }
        c.setLayout(new BorderLayout());

        // The popup is placed in screen coordinates, so moving, resizing or hiding the owner
        // window hides it rather than leaving it detached.
        final ComponentAdapter ca = new ComponentAdapter()
        {
            @Override
            public void componentMoved(ComponentEvent e)
            {
                hide();
            }

            @Override
            public void componentResized(ComponentEvent e)
            {
                hide();
            }

            @Override
            public void componentHidden(ComponentEvent e)
            {
                hide();
            }
        };

        windowAncestor.addComponentListener(ca);
        // On close of the owner window both owner listeners are detached, and the shared window is
        // disposed at once if hidden, or at the next hide() if visible.
        final WindowAdapter ownerAdapter = new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                windowAncestor.removeComponentListener(ca);
                windowAncestor.removeWindowListener(this);
                enableSelfDestruction();
            }

            @Override
            public void windowClosed(WindowEvent e)
            {
                windowAncestor.removeComponentListener(ca);
                windowAncestor.removeWindowListener(this);
                enableSelfDestruction();
            }
        };
        windowAncestor.addWindowListener(ownerAdapter);
        ownerListenerRemover = new Runnable()
        {
            @Override
            public void run()
            {
                windowAncestor.removeComponentListener(ca);
                windowAncestor.removeWindowListener(ownerAdapter);
            }
        };
        // Losing focus, for example by a click elsewhere, hides the popup.
        WindowAdapter windowAdapter = new WindowAdapter()
        {
            @Override
            public void windowLostFocus(WindowEvent e)
            {
                hide();
            }

            @Override
            public void windowClosing(WindowEvent e)
            {
                hide();
            }

            @Override
            public void windowClosed(WindowEvent e)
            {
                hide();
            }
        };
        lastPopupContainer.addWindowFocusListener(windowAdapter);
        lastPopupContainer.addWindowListener(windowAdapter);
    }

    private static void enableSelfDestruction()
    {
        if (lastPopupContainer == null)
        {
            return;
        }
        if (lastPopupContainer.isVisible())
        {
            selfDestruction = true;
        } else
        {
            lastPopupContainer.dispose();
            lastPopupContainer = null;
            disableSelfDestruction();
        }
    }

    private static void disableSelfDestruction()
    {
        selfDestruction = false;
    }

    private static boolean isSelfDestructionEnabled()
    {
        return selfDestruction;
    }

    /**
     * Shifts rect in place so it fits on the default toolkit's screen. A rect larger than the
     * screen in either dimension is left unchanged. Example: screen width 1920, x 1850, width 200
     * gives x 1720.
     */
    private static void ensureVisibility(Rectangle rect)
    {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

        if (d.height < rect.height || d.width < rect.width)
        {
            return;
        }

        int x = rect.x < 0 ? 0 : rect.x;
        int y = rect.y < 0 ? 0 : rect.y;

        if (x + rect.width > d.width)
        {
            x = d.width - rect.width;
        }

        if (y + rect.height > d.height)
        {
            y = d.height - rect.height;
        }

        rect.x = x;
        rect.y = y;
    }

    private Point calculateRelativePosition(Component aComp, int orientation, int alignment)
    {
        return calculateRelativePosition(aComp, orientation, alignment, getContent());
    }

    /**
     * Calculates the anchor point of location for an give component relative to another component.
     *
     * @param aComp       The component which should be positioned.
     * @param orientation The orientation at which this component should be placed.
     * @param alignment   The secondary alignment constant along the chosen side.
     * @param otherComp   The given component for calculation.
     * @return If the orientation and alignment does collide the screen border it returns the <code>Point</code> on which side they match.
     */
    public static Point calculateRelativePosition(Component aComp, int orientation, int alignment, Component otherComp)
    {
        // Missing components give (0, 0) instead of a position.
        if (aComp == null || otherComp == null)
        {
            return new Point(0, 0);
        }
        // The constants come in opposite pairs (NORTH 1 / SOUTH -1, EAST 2 / WEST -2), so an alignment
        // equal or opposite to the orientation means no secondary alignment.
        boolean center = (orientation == alignment) || (orientation + alignment == CENTER);
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        Point p = new Point(0, 0);

        synchronized (aComp)
        {
            // getLocationOnScreen only works on a showing component; one that is not showing is
            // treated as lying at (0, 0).
            if (aComp.isShowing())
            {
                p = aComp.getLocationOnScreen();
            }
        }
        int comp_width = aComp.getWidth();
        int comp_height = aComp.getHeight();

        // The popup is not laid out yet, so its preferred size is used.
        int obj_width = otherComp.getPreferredSize().width;
        int obj_height = otherComp.getPreferredSize().height;

        // Both axes start centered on aComp; the orientation then overrides one axis. Example:
        // aComp at (100, 200), 80x20, popup 40x30 gives (120, 195).
        int x = p.x + (comp_width / 2) - (obj_width / 2);
        int y = p.y + (comp_height / 2) - (obj_height / 2);

        switch (orientation)
        {
            case NORTH:
                // Above with a 4-pixel gap; if that leaves the screen it flips below, and if that
                // overflows too it is pinned to the top edge.
                y = p.y - obj_height - 4;
                if (y < 0)
                {
                    y = p.y + comp_height;
                    if (y + obj_height > d.height)
                    {
                        y = 0;
                    }
                }
                break;
            case EAST:
                // Right of aComp; if it overflows, left with a 4-pixel gap; if that is negative,
                // pinned 4 pixels inside the right screen edge.
                x = p.x + comp_width;
                if (x + obj_width > d.width)
                {
                    x = p.x - obj_width - 4;
                    if (x < 0)
                    {
                        x = d.width - obj_width - 4;
                    }
                }
                break;
            case SOUTH:
                y = p.y + comp_height;
                if (y + obj_height > d.height)
                {
                    y = p.y - obj_height - 4;
                    if (y < 0)
                    {
                        y = d.height - obj_height - 4;
                    }
                }
                break;
            case WEST:
                // Left with a 4-pixel gap; if negative, right of aComp; if that overflows, pinned
                // to the left edge.
                x = p.x - obj_width - 4;
                if (x < 0)
                {
                    x = p.x + comp_width;
                    if (x + obj_width > d.width)
                    {
                        x = 0;
                    }
                }
                break;
            case CENTER:
            default:
        }

        // the secondary alignment only applies when it is perpendicular to the orientation
        if (!center)
        {
            // NORTH aligns top edges, SOUTH and EAST align bottom or right edges minus 4 pixels,
            // WEST aligns left edges. Each falls back to the other edge, then to a screen edge.
            switch (alignment)
            {
                case NORTH:
                    y = p.y;
                    if (y < 0 || y + obj_height > d.height)
                    {
                        y = p.y + comp_height - obj_height - 4;
                        if (y < 0 || y + obj_height > d.height)
                        {
                            y = p.y < 0 ? 0 : d.height - obj_height - 4;
                        }
                    }
                    break;
                case EAST:
                    x = p.x + comp_width - obj_width - 4;
                    if (x < 0 || x + obj_width > d.width)
                    {
                        x = p.x;
                        if (x < 0 || x + obj_width > d.width)
                        {
                            x = p.x + comp_width - obj_width - 4 < 0 ? 0 : d.width - obj_width - 4;
                        }
                    }
                    break;
                case SOUTH:
                    y = p.y + comp_height - obj_height - 4;
                    if (y < 0 || y + obj_height > d.height)
                    {
                        y = p.y;
                        if (y < 0 || y + obj_height > d.height)
                        {
                            y = p.y + comp_height - obj_height - 4 < 0 ? 0 : d.height - obj_height - 4;
                        }
                    }
                    break;
                case WEST:
                    x = p.x;
                    if (x < 0 || x + obj_width > d.width)
                    {
                        x = p.x + comp_width - obj_width - 4;
                        if (x < 0 || x + obj_width > d.width)
                        {
                            x = p.x < 0 ? 0 : d.width - obj_width - 4;
                        }
                    }
                    break;
                default:
            }
        }

        return new Point(x, y);
    }

    /**
     * The same as {@link #showRelative(java.awt.Component, int, int)} with default
     * positioning at the SOUTH side of the {@link java.awt.Component}.
     *
     * @param aComp Component to place the popup smartly next to.
     */
    public void show(Component aComp)
    {
        // Default: below aComp with the right edges aligned.
        showRelative(aComp, SOUTH, EAST);
    }

    /**
     * Shows the popup nextToThe alignment of the given component.
     * The alignment is calculated by calculateRelativePosition
     *
     * @param aComp       Component to place the popup smartly next to.
     * @param orientation The orientation at which this component should be placed.
     * @param alignment   The secondary alignment constant along the chosen side.
     */
    public void showRelative(Component aComp, int orientation, int alignment)
    {
        Point p = calculateRelativePosition(aComp, orientation, alignment);
        showAbsolut(aComp, p.x, p.y);
    }

    /**
     * Shows the popup at the giving screen position.
     *
     * @param aWindowAncestor The <code>Component</code> where <code>WindowAncestor</code> representation will be used as parent here.
     * @param x               X position to place the popup at.
     * @param y               Y position to place the popup at.
     */
    public void showAbsolut(Component aWindowAncestor, int x, int y)
    {
        // Works on a snapshot, so listeners added or removed afterwards do not affect this
        // showing.
        WindowListener[] cpWins = new WindowListener[customWindowListeners.size()];
        customWindowListeners.toArray(cpWins);
        show(aWindowAncestor, getContent(), x, y, cpWins);
    }

    /**
     * Show the given {@link JComponent} as an popup.
     *
     * @param owner   The owner for the popup window.
     * @param content The content showed as Popup.
     * @param x       X position to place the popup at.
     * @param y       Y position to place the popup at.
     */
    public static void show(final Component owner, final Component content, int x, int y, final WindowListener... aToInstallListeners)
    {
        if (content == null || owner == null)
        {
            return;
        }
        // The position is clamped to the screen before the window is built, using the content's
        // preferred size.
        Rectangle r = new Rectangle(x, y, content.getPreferredSize().width,
                content.getPreferredSize().height);
        ensureVisibility(r);
        x = r.x;
        y = r.y;
        final int fx = x;
        final int fy = y;
        Runnable startSynchronizedPopup = new Runnable()
        {
            @Override
            public void run()
            {
                init(owner);
                final Container lastPopupContent = lastPopupContainer.getContentPane();
                // Content is re-added only when it differs from what the shared window already
                // holds. Adding a component takes it out of any previous parent.
                if (lastPopupContent.getComponentCount() < 1
                        || !content.equals(lastPopupContent.getComponent(0)))
                {
                    lastPopupContent.removeAll();
                    lastPopupContent.add(content, BorderLayout.CENTER, 0);
                }

                // pack() sizes the window to the content before it is positioned.
                lastPopupContainer.pack();
                lastPopupContainer.setLocation(fx, fy);
                if (aToInstallListeners != null && aToInstallListeners.length > 0)
                {
                    // The remover is added before the custom listeners so they are taken off again
                    // once this popup closes and do not fire for later content shown in the shared
                    // window.
                    lastPopupContainer.addWindowListener(new CustomPopupWindowListenerRemover(aToInstallListeners));
                    for (WindowListener l : aToInstallListeners)
                    {
                        lastPopupContainer.addWindowListener(l);
                    }
                }
                lastPopupContainer.setVisible(true);
            }
        };

        // If a popup is already visible, it is hidden first and the new one is shown later, after
        // the window events queued by that hide.
        if (lastPopupContainer != null && lastPopupContainer.isShowing())
        {
            hide();
            SwingUtilities.invokeLater(startSynchronizedPopup);
        } else
        {
            startSynchronizedPopup.run();
        }

    }

    /**
     * Returns if the one Popup Window is showing.
     *
     * @return Is any Popup Window visible?
     */
    public static boolean isShowing()
    {
        return lastPopupContainer == null ? false : lastPopupContainer.isShowing();
    }

    /**
     * Hides the visible Popup <code>Dialog</code>.
     */
    public static void hide()
    {
        // Hides the shared popup whichever BPopup showed it. dispose() leaves the window reusable;
        // it is dropped only when its owner has closed meanwhile.
        if (lastPopupContainer != null && lastPopupContainer.isVisible())
        {
            lastPopupContainer.dispose();
            if (isSelfDestructionEnabled())
            {
                lastPopupContainer = null;
                disableSelfDestruction();
            }
        }
    }

    /**
     * Gets the Component which is painted inside the drawn popup.
     *
     * @return The Component which is painted inside the drawn popup.
     */
    public C getContent()
    {
        return content;
    }

    /**
     * Sets the Component which is painted inside the drawn popup.
     *
     * @param aContent The Component which is painted inside the drawn popup.
     */
    public void setContent(C aContent)
    {
        this.content = aContent;
    }

    /**
     * Adds an popup {@link WindowListener}.
     * This <code>WindowListener</code> can be removed with a call to
     * {@link #removePopupWindowListener} or {@link #removeAllPopupWindowListener()}.
     * <br>
     * The listener will be removed automatically when the popup is hide
     *
     * @param customWindowListener the listener which should added.
     */
    public void addPopupWindowListener(WindowListener customWindowListener)
    {
        if (customWindowListener == null)
        {
            return;
        }
        customWindowListeners.add(customWindowListener);
    }

    /**
     * Removes an popup {@link WindowListener}.
     *
     * @param customWindowListener the listener which should removed.
     */
    public void removePopupWindowListener(WindowListener customWindowListener)
    {
        if (customWindowListener == null)
        {
            return;
        }
        customWindowListeners.remove(customWindowListener);
        // The window only holds these listeners while visible; after closing, the remover has
        // already taken them off.
        if (lastPopupContainer == null || !lastPopupContainer.isVisible())
        {
            return;
        }
        lastPopupContainer.removeWindowListener(customWindowListener);
    }

    /**
     * Removes all Popup Window Listeners which are registered with
     * {@link #addPopupWindowListener} immediately.
     */
    public void removeAllPopupWindowListener()
    {
        if (lastPopupContainer != null && lastPopupContainer.isVisible())
        {
            for (WindowListener aCustomWindowListener : customWindowListeners)
            {
                lastPopupContainer.removeWindowListener(aCustomWindowListener);
            }
        }
        customWindowListeners.clear();
    }

    /**
     * This class is an implementation of a window listener, which removes other {@link WindowListener}.
     *
     * @see #lastPopupContainer
     */
    private static class CustomPopupWindowListenerRemover extends WindowAdapter
    {

        private final WindowListener[] cpwl;

        public CustomPopupWindowListenerRemover(WindowListener... aCustomPopupWindowListeners)
        {
            // A null argument becomes an empty array.
            cpwl =
                    aCustomPopupWindowListeners == null ?
                            new WindowListener[0] : aCustomPopupWindowListeners;
        }

        /**
         * Deferred so the removal happens after the current window event has been dispatched.
         */
        private void removeCustomListeners()
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    // The shared window may have been dropped by self-destruction in the meantime.
                    if (lastPopupContainer == null)
                    {
                        return;
                    }

                    for (WindowListener l : cpwl)
                    {
                        lastPopupContainer.removeWindowListener(l);
                    }
                    lastPopupContainer.removeWindowListener(CustomPopupWindowListenerRemover.this);
                }
            });

        }

        @Override
        public void windowClosed(WindowEvent e)
        {
            removeCustomListeners();
        }

        @Override
        public void windowClosing(WindowEvent e)
        {
            removeCustomListeners();
        }
    }
}
