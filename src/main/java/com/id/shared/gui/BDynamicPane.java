package com.id.shared.gui;

import com.id.shared.debug.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.UIManager;

/********************************************************************
<p>
A simple class that implements a drag-able divider between its
centre and one of the four possible accompanying edges.
After releasing the divider, the panel is resized to the
new divider position.
</p>
********************************************************************/
public class BDynamicPane extends JPanel
	{
	//Layouts and panels
	BorderLayout borderLayout1 = new BorderLayout();
	/**
	 * Children added through add() land here, because addImpl is overridden to forward to this
	 * panel. The divider and this panel go into the outer layout through super.addImpl.
	 */
	JPanel contentPane = new JPanel();
	BDynamicPaneDivider divider = new BDynamicPaneDivider();
	BorderLayout borderLayout2 = new BorderLayout();
	private boolean allowDragging = true;
	Color synergyDarkBlue = new Color (58, 81, 149);
	Color synergyLightBlue = new Color (184, 204, 232);

	//Information that could be useful
	private Container targetParent = null;
	/**
	 * Used as both the width and the height of the square divider, so one value serves every side.
	 */
	private int dividerSize = 4;
	/**
	 * Every side check compares by reference (==), so this must hold one of the BorderLayout side
	 * constants itself, not an equal string built elsewhere.
	 */
	private String dividerLocation = BorderLayout.EAST;

	/**
	 * One instance receives both the mouse and the mouse-motion events of the divider.
	 */
	private DragListener mouseListener = new DragListener();

	private boolean isInitialised = false;
	private Dimension lastSize = null;

	//Stuff for the dragging state
	Window floatingDivider = null;
	/**
	 * The drag bounds are in screen coordinates. setSize writes into these Point objects, so a
	 * Point handed to setMaxTopLeft or setMaxBottomRight is changed as well.
	 */
	Point maxTopLeft = new Point(0, 0);
	Point maxBottomRight = new Point(5000, 5000);
	private boolean isDragging = false;
	int startWidth = 0;
	int startHeight = 0;
	/**
	 * A negative value turns snapping off; stopDrag snaps only when this is 0 or more.
	 */
	int stepSize = -1;
	Frame parent = null;

	/********************************************************************
	Create a new DynamicPane.
	********************************************************************/
	public BDynamicPane (Frame parent, String position)
		{
		// jbInit places the divider at the default EAST. setDividerLocation then adds it again at
		// the requested side, and AWT removes a component from its old place when it is re-added.
		this.jbInit ();
		this.parent = parent;
		this.setDividerLocation (position);
		}

	/********************************************************************
	Which side is the divider located
	********************************************************************/
	public String getDividerLocation()
		{ return (this.dividerLocation); }

	/********************************************************************
	The number of pixels to snap to
	********************************************************************/
	public void setStepSize (int pixels)
		{ stepSize = pixels; }

	/********************************************************************
	Get the number of pixels to snap to
	********************************************************************/
	public int getStepSize()
		{ return (stepSize); }

	/********************************************************************
	Set the extremities of the dragging area
	********************************************************************/
	public void setMaxTopLeft (Point location)
		{ maxTopLeft = location; }

	/********************************************************************
	Set the extremities of the dragging area
	********************************************************************/
	public void setMaxBottomRight (Point location)
		{ maxBottomRight = location; }

	/********************************************************************
	The frame or panel to resize
	********************************************************************/
	public void setTargetParent (Container frame)
		{ this.targetParent = frame; }

	/********************************************************************
	Get the target parent of this component
	********************************************************************/
	public Container getTargetParent()
		{ return (this.targetParent); }

	/********************************************************************
	Set the initialised flag
	********************************************************************/
	public void setInitialised (boolean isInitialised)
		{ this.isInitialised = isInitialised; }

	/********************************************************************
	Specify a position if there is not one specified initially
	********************************************************************/
	public void setDividerLocation (String position)
		{
		this.dividerLocation = position;
		// Must bypass this class's addImpl, which would put the divider into contentPane instead
		// of along the outer edge.
		super.addImpl (this.divider, position, -1);
		}

	/********************************************************************
	Get the initialised flag
	********************************************************************/
	public boolean isInitialised ()
		{ return (this.isInitialised); }

	/********************************************************************
	Add this component to our internal container
	@param comp The component to add
	@param constraints The constraints object for positioning
	********************************************************************/
	protected void addImpl (Component comp, Object constraints, int index)
		{ this.contentPane.add (comp, constraints, index); }

	/********************************************************************
	Get the mouse cursor correct
	********************************************************************/
	private void setMousePointer (boolean state)
		{
		if (state)
			{ // Keep the mouse pointer correct
			if ((this.dividerLocation == BorderLayout.EAST) ||
					(this.dividerLocation == BorderLayout.WEST))
				{
				this.divider.setCursor (Cursor.getPredefinedCursor (
					Cursor.E_RESIZE_CURSOR));
				}
			else
				{
				this.divider.setCursor (Cursor.getPredefinedCursor (
					Cursor.S_RESIZE_CURSOR));
				}
			}
		else
			{
			this.divider.setCursor (
				Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
			}
		}

	/********************************************************************
	Build the interface
	********************************************************************/
	private void jbInit ()
		{
		// Normal GUI init stuff:
		this.setLayout (this.borderLayout1);
		// The content starts at 50x50. This size also becomes the whole pane's starting preferred
		// size.
		this.contentPane.setBackground (SystemColor.desktop);
		this.contentPane.setSize (50, 50);
		this.contentPane.setPreferredSize (this.contentPane.getSize ());

		this.divider.setBackground (UIManager.getColor ("control"));
		// The divider is square. BorderLayout takes only its width on EAST/WEST and only its
		// height on NORTH/SOUTH, so one size fits every side.
		this.divider.setSize (dividerSize, dividerSize);
		this.divider.setPreferredSize (this.divider.getSize ());
		this.contentPane.setLayout (this.borderLayout2);

		// Dynamic Stuff, put the divider along the edge
		super.addImpl (this.contentPane, BorderLayout.CENTER, -1);
		super.addImpl (this.divider, this.dividerLocation, -1);

		// and init the event listener
		this.divider.addMouseMotionListener (mouseListener);
		this.divider.addMouseListener (mouseListener);
		this.setPreferredSize (this.contentPane.getSize ());
		}

	/********************************************************************
	The divider's size
	********************************************************************/
	public void setDividerSize (int size)
		{
		this.dividerSize = size;
		this.divider.setSize (this.dividerSize, this.dividerSize);
		this.divider.setPreferredSize (this.divider.getSize ());
		}

	/********************************************************************
	Perform dragging :)
	********************************************************************/
	private synchronized void dividerDragged (MouseEvent e)
		{
		//Calculate the Location for the floating divider
		Point drag = ((java.awt.Component)e.getSource ()).getLocationOnScreen ();
		// Drag events arriving before startDrag or after stopDrag find no floating window and are
		// ignored.
		if (floatingDivider != null)
			{
			if (this.dividerLocation == BorderLayout.EAST)
				{
				// e.getX() is relative to the divider, so adding the divider's screen x gives the
				// pointer's screen x.
				int newX = drag.x + e.getX ();
				// Both limits are strict, so the floating divider never sits exactly on either
				// bound.
				if ((newX > (this.getLocationOnScreen ()).x) &&
				 		(newX < maxBottomRight.x))
					{ // We can safely move our divider
					floatingDivider.setLocation (newX, floatingDivider.getLocation ().y);
					}
				}
			else if (this.dividerLocation == BorderLayout.WEST)
				{
				int newX = drag.x + e.getX ();
				if ((newX > maxTopLeft.x) &&
				 		(newX < (drag.x + this.getWidth())))
					{ // We can safely move our divider
					floatingDivider.setLocation (newX, floatingDivider.getLocation ().y);
					}
				}
			else if (this.dividerLocation == BorderLayout.NORTH)
				{
				int newY = drag.y + e.getY ();
				if ((newY < (drag.y + this.getHeight ())) &&
				 		(newY > maxTopLeft.y))
					{ // We can safely move our divider
					floatingDivider.setLocation (floatingDivider.getLocation ().x, newY);
					}
				}
			else if (this.dividerLocation == BorderLayout.SOUTH)
				{
				int newY = drag.y + e.getY ();
				// For SOUTH the floating divider may move up by at most the pane's height above
				// the divider.
				if ((newY > (drag.y - this.getHeight ())) &&
				 		(newY < maxBottomRight.y))
					{ // We can safely move our divider
					floatingDivider.setLocation (floatingDivider.getLocation ().x, newY);
					}
				}
			}
		}

	/********************************************************************
	Start dragging
	********************************************************************/
	private synchronized void startDrag (MouseEvent e)
		{
		// Taken before the floating window exists; stopDrag measures the drag distance from this
		// divider position.
		Point drag = this.divider.getLocationOnScreen ();
		//Calculate the Location for the floating divider
		if (this.targetParent == null)
			{ this.targetParent = this.getParent (); }

		// a window showing a copy of the divider while dragging
		floatingDivider = new Window (this.parent);
		floatingDivider.setLayout (new BorderLayout ());
		// A component can sit in only one container, so the floating window shows a fresh copy of
		// the same size.
		floatingDivider.add ((Component)this.divider.clone ());
		floatingDivider.setSize (this.divider.getSize ());
		floatingDivider.setLocation (drag);
		floatingDivider.setVisible (true);
		startWidth = this.getWidth ();
		startHeight = this.getHeight ();
		isDragging = true;
		}

	/********************************************************************
	Stop dragging
	********************************************************************/
	private synchronized void stopDrag (MouseEvent e)
		{
		//... Calculate the Size for the new frame dimentions
		Point drag = ((java.awt.Component)e.getSource ()).getLocationOnScreen ();
		int newWidth = this.getWidth ();
		int newHeight = this.getHeight ();
		// Lower bound for both dimensions, so the pane never shrinks below the divider's thinner
		// side.
		int minimumSize = Math.min (
			this.divider.getSize ().width, this.divider.getSize ().height);

		// Relies on startDrag having created the floating window; a release without a press
		// reaches here with it null.
		Point location = floatingDivider.getLocationOnScreen ();
		// Positive when the floating divider ended left of or above the real one. Example: EAST
		// divider at x=300 released at x=340 gives diffX=-40, and the width grows by 40.
		int diffX = drag.x - location.x;
		int diffY = drag.y - location.y;

		isDragging = false;
		if (this.dividerLocation == BorderLayout.EAST)
			{ newWidth = this.getWidth () - diffX; }
		else if (this.dividerLocation == BorderLayout.WEST)
			{ newWidth = this.getWidth () + diffX; }
		else if (this.dividerLocation == BorderLayout.NORTH)
			{ newHeight = this.getHeight () + diffY; }
		else if (this.dividerLocation == BorderLayout.SOUTH)
			{ newHeight = this.getHeight () - diffY; }

		// Get rid of the divider replacement
		if (floatingDivider != null)
			{
			floatingDivider.setVisible (false);
			floatingDivider.dispose ();
			floatingDivider = null;
			}

		if (this.targetParent == null)
			{ this.targetParent = this.getParent (); }
		//Round to nearest step
		if (this.stepSize >= 0)
			{
			Debug.doPrintln ("Doing step size");
			// The modulus is stepSize minus dividerSize. Example: step 24, divider 4, width 130
			// gives a diff of 10, which is below 12, so the width becomes 120. A stepSize equal to
			// dividerSize makes % throw ArithmeticException.
			int widthDiff = newWidth % (this.stepSize - this.dividerSize);
			int heightDiff = newHeight % (this.stepSize - this.dividerSize);

			Debug.doPrintln ("New width: " + newWidth);
			Debug.doPrintln ("Difference: " + widthDiff);

			if (widthDiff < this.stepSize / 2)
				{ newWidth -= widthDiff; }
			else
				{ newWidth += (this.stepSize - this.dividerSize) - widthDiff; }

			// Height is snapped as well, even when only the width was dragged.
			if (heightDiff < this.stepSize / 2)
				{ newHeight -= heightDiff; }
			else
				{ newHeight += (this.stepSize - this.dividerSize) - heightDiff; }

			Debug.doPrintln ("Snapped width: " + newWidth);
			}

		//set our new size, do not let it fall below devider size ;)
		this.setSize (Math.max (minimumSize, newWidth),
			Math.max (minimumSize, newHeight));
		// Layout managers read the preferred size, so without this the next layout would undo the
		// new size.
		this.setPreferredSize (this.getSize ());
		//Set the new dimentions
		this.doLayout ();
		// targetParent is set to the parent at the latest by this point, so it is not null here
		// while the pane is inside a container.
		this.targetParent.doLayout ();
		this.targetParent.validate ();
		this.targetParent.repaint();
		}

	/********************************************************************
	Catch resize and fix drag area accordingly
	********************************************************************/
	public void setSize (int width, int height)
		{
		// The inner drag limit follows the pane's new edge, but only while the pane is showing,
		// because getLocationOnScreen throws otherwise. The outer limit is left unchanged.
		super.setSize (width, height);
		if (this.isShowing ())
			{
			Point p = this.getLocationOnScreen ();
			if (this.dividerLocation == BorderLayout.EAST)
				{ this.maxTopLeft.x = p.x + width; }
			else if (this.dividerLocation == BorderLayout.WEST)
				{ this.maxBottomRight.x = p.x; }
			else if (this.dividerLocation == BorderLayout.NORTH)
				{ this.maxBottomRight.y = p.y; }
			else if (this.dividerLocation == BorderLayout.SOUTH)
				{ this.maxTopLeft.y = p.y + height; }
			}
		}

	/********************************************************************
	Catch resize and fix drag area accordingly
	********************************************************************/
	public void setSize (Dimension size)
		{ this.setSize (size.width, size.height); }

	/********************************************************************
	Drag listener
	********************************************************************/
	private class DragListener extends MouseAdapter implements MouseMotionListener
		{
		/********************************************************************
		A mouse dragged event.
		********************************************************************/
		public void mouseDragged (MouseEvent e)
			{ if (allowDragging) dividerDragged (e); }

		/********************************************************************
		A mouse move event.
		********************************************************************/
		public final void mouseMoved (MouseEvent e) {}

		/********************************************************************
		Mouse pointer above screen component ?
		********************************************************************/
		public void mouseEntered (MouseEvent event)
			{ if (allowDragging) setMousePointer (true); }

		/********************************************************************
		Mouse pointer left screen component ?
		********************************************************************/
		public void mouseExited (MouseEvent event)
			{ if (allowDragging) setMousePointer (false); }

		/********************************************************************
		Mouse's button  pressed ?
		********************************************************************/
		public void mousePressed (MouseEvent event)
			{ if (allowDragging) startDrag (event); }

		/********************************************************************
		Mouse's button  released ?
		********************************************************************/
		public void mouseReleased (MouseEvent event)
			{ if (allowDragging) stopDrag (event); }
		}// DragListener

	/********************************************************************
	Returns the size of the divider
	********************************************************************/
	public int getDividerSize ()
		{ return (this.dividerSize); }

	/********************************************************************
	Minimize the content and divider size/dragging to get out of the way
	********************************************************************/
	public void minimize()
		{
		// Shrinks the pane to a divider-sized square and blocks dragging until restore() is
		// called.
		this.setSize (getDividerSize (), this.getDividerSize ());
		this.setPreferredSize (this.getSize ());
		this.doLayout ();
		this.validate ();
		this.repaint();
		this.allowDragging = false;
		}

	/********************************************************************
	Mark the panel as maximized, which disables dragging.
	********************************************************************/
	public void maximize()
		{
		// Only blocks dragging; the size is left unchanged.
		this.allowDragging = false;
		}

	/********************************************************************
	Revert back to draggable size.
	********************************************************************/
	public void restore()
		{ this.allowDragging = true; }

	/********************************************************************
	Is this component currently reduced or expanded beyond the
	lower and uper limits.
	********************************************************************/
	public boolean isMinimizedOrMaximized()
		{ return (!this.allowDragging); }
	}// class
