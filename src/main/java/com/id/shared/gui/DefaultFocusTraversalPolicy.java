package com.id.shared.gui;

import com.id.shared.debug.Debug;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.SwingUtilities;

/********************************************************************
<p>
A simple FocusTraverselPolicy for swing components, cycling through
a fixed array of components.
</p>
********************************************************************/
public class DefaultFocusTraversalPolicy extends FocusTraversalPolicy
	{
	/**
	 * Kept as given; the array order is the traversal order. A Container entry also stands for all
	 * of its descendants.
	 */
	private Component[] components = null;
	/**
	 * When closed, traversal wraps from the last entry to the first and back.
	 */
	boolean isClosedCycle = true;

	private static final int CUSTOM_DEBUG_LEVEL = 101;

	public DefaultFocusTraversalPolicy (Component[] components)
		{ this (components, true); }

	public DefaultFocusTraversalPolicy (Component[] components, boolean isClosedCycle)
		{
		this.components = components;
		this.setClosedCycle (isClosedCycle);
		}

	/* (non-Javadoc)
	 * @see java.awt.FocusTraversalPolicy#getFirstComponent(java.awt.Container)
	 */
	public Component getFirstComponent (Container focusCycleRoot)
		{
		// Null roots are rejected here; an empty or missing array gives null.
		if (focusCycleRoot == null) { throw new IllegalArgumentException ("FocusCycleRoot is NULL"); }
		if ((this.components == null) || (this.components.length < 1))
			{ return (null); }

		// Starts at -1 because the helper steps before it reads, so the search begins at index 0.
		return (getNextFocusableComponentAt (focusCycleRoot,
			-1, true, 0));
		}

	/* (non-Javadoc)
	 * @see java.awt.FocusTraversalPolicy#getLastComponent(java.awt.Container)
	 */
	public Component getLastComponent (Container focusCycleRoot)
		{
		if (focusCycleRoot == null) { throw new IllegalArgumentException ("FocusCycleRoot is NULL"); }
		if ((this.components == null) || (this.components.length < 1))
			{ return (null); }

		// Starts at length so the first step back lands on the last index.
		return (getNextFocusableComponentAt (focusCycleRoot,
			components.length, false, 0));
		}

	/* (non-Javadoc)
	 * @see java.awt.FocusTraversalPolicy#getDefaultComponent(java.awt.Container)
	 */
	public Component getDefaultComponent (Container focusCycleRoot)
		{ return (this.getFirstComponent (focusCycleRoot)); }

	/* (non-Javadoc)
	 * @see java.awt.FocusTraversalPolicy#getComponentBefore(java.awt.Container, java.awt.Component)
	 */
	public Component getComponentBefore (Container focusCycleRoot, Component aComponent)
		{ return (this.getComponentBefore (focusCycleRoot, aComponent, 0)); }

	/* (non-Javadoc)
	 * @see java.awt.FocusTraversalPolicy#getComponentBefore(java.awt.Container, java.awt.Component)
	 */
	private Component getComponentBefore (Container focusCycleRoot, Component aComponent, int numAttempts)
		{
		if (focusCycleRoot == null) { throw new IllegalArgumentException ("FocusCycleRoot is NULL"); }
		if ((this.components == null) || (this.components.length < 1))
			{ return (null); }

		int currentFocusOwnerIndex = this.getComponentIndex (aComponent);
		Debug.doPrintln ("got currentFocusOwnerIndex (backwardCycling): "
			+ currentFocusOwnerIndex, CUSTOM_DEBUG_LEVEL);
		// A component not covered by the array gives null, meaning no move.
		if (currentFocusOwnerIndex < 0)
			{ return (null); }

		return (getNextFocusableComponentAt (focusCycleRoot,
			currentFocusOwnerIndex, false, numAttempts));
		}

	/* (non-Javadoc)
	 * @see java.awt.FocusTraversalPolicy#getComponentAfter(java.awt.Container, java.awt.Component)
	 */
	public Component getComponentAfter (Container focusCycleRoot, Component aComponent)
		{ return (this.getComponentAfter (focusCycleRoot, aComponent, 0)); }

	/* (non-Javadoc)
	 * @see java.awt.FocusTraversalPolicy#getComponentAfter(java.awt.Container, java.awt.Component)
	 */
	private Component getComponentAfter (Container focusCycleRoot, Component aComponent, int numAttempts)
		{
		if (focusCycleRoot == null) { throw new IllegalArgumentException ("FocusCycleRoot is NULL"); }
		if ((this.components == null) || (this.components.length < 1))
			{ return (null); }

		int currentFocusOwnerIndex = this.getComponentIndex (aComponent);
		Debug.doPrintln ("got currentFocusOwnerIndex (ForwardCycling): "
			+ currentFocusOwnerIndex, CUSTOM_DEBUG_LEVEL);
		if (currentFocusOwnerIndex < 0)
			{
			Debug.doPrintln ("  unknown component (ForwardCycling): "
				+ aComponent, CUSTOM_DEBUG_LEVEL);
			return (null);
			}
		return (getNextFocusableComponentAt (focusCycleRoot,
			currentFocusOwnerIndex, true, numAttempts));
		}

	/**
	 * Find the index for the given Component. If a registered Component is a Container, it is checked if it is an
	 * ancestor of the given Component
	 * @param component the Component to find
	 * @return the index or -1 if not found
	 */
	private int getComponentIndex (Component component)
		{
		if (component == null) return (-1);
		for (int i = 0; i < this.components.length; i++)
			{
			// Entries are checked in order, so if a container comes before one of its own
			// descendants, that descendant maps to the container's index.
			if (component.equals (this.components[i]))
				{ return (i); }
			if ((this.components[i] instanceof Container)
				&& ((Container)this.components[i]).isAncestorOf (component))
				{ return (i); }
			}
		return (-1);
		}

	/**
	 * Helper method to find the next component to focus. If the cycle is not closed and the end is reached, the
	 * policy of the ancestor focus cycle root is asked. If the next focusable component is a container that's focus
	 * cycle root, its own policy is used to descend into it.
	 * @param focusCycleRoot the Root container for this cylcle
	 * @param fromIndex the index to cycle from
	 * @param forward if the cycle is forward
	 * @param numAttempts the number of components already skipped
	 * @return the next focusable comonent, calculated from the fromIndex
	 */
	private Component getNextFocusableComponentAt (Container focusCycleRoot, int fromIndex, boolean forward, int numAttempts)
		{
		if (focusCycleRoot == null) { throw new IllegalArgumentException ("FocusCycleRoot is NULL"); }

		// The step comes first, so fromIndex is always the current position and never the target.
		if (forward)
			{ fromIndex ++; }
		else
			{ fromIndex --; }

		// check if the traversal policy ends at this cycle.
		if (!this.isClosedCycle () && (focusCycleRoot.getFocusCycleRootAncestor () != null)
			&& ((fromIndex >= this.components.length)
			|| (fromIndex < 0) || !isComponentFocusable (components[fromIndex])))
			{
			// leave the current cycle
			KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager ();

			// In an open cycle, running off either end or hitting a component that cannot take
			// focus hands traversal to the ancestor root's policy, relative to this root.
			Debug.doPrintln ("leaving Cycle up "
				+ (forward ? "forward" : "backward") + ":", CUSTOM_DEBUG_LEVEL);
			Debug.doPrintln ("old Root: " + kfm.getCurrentFocusCycleRoot ().getClass (), CUSTOM_DEBUG_LEVEL);
			Debug.doPrintln ("   focusCycleRoot: " + focusCycleRoot.getClass (), CUSTOM_DEBUG_LEVEL);
			Debug.doPrintln ("  its FocusCycleRoot:" + focusCycleRoot.getFocusCycleRootAncestor (), CUSTOM_DEBUG_LEVEL);

			Container newRoot = focusCycleRoot.getFocusCycleRootAncestor ();
			FocusTraversalPolicy policy;

			Debug.doPrintln ("new Root: " + newRoot.getClass (), CUSTOM_DEBUG_LEVEL);

			if ((newRoot != null) && newRoot.isFocusTraversalPolicySet ())
				{ policy = newRoot.getFocusTraversalPolicy (); }
			else
				{ policy = kfm.getDefaultFocusTraversalPolicy (); }

			// Only running off the front asks for the component before this root. Every other exit
			// asks for the one after it.
			if (fromIndex < 0)
				{ return (policy.getComponentBefore (newRoot, focusCycleRoot)); }
			else
				{ return (policy.getComponentAfter (newRoot, focusCycleRoot)); }
			}

		// Wraps -1 to the last index and length to 0.
		if (fromIndex < 0)
			{ fromIndex = this.components.length - 1; }
		else
			{ fromIndex = fromIndex % this.components.length; }

		Component next = this.components[fromIndex];
		// A focusable nested cycle root is entered through its own policy: first component going
		// forward, last going back. Without a policy it is treated like a plain entry.
		if ( (this.isComponentFocusable(next)) && (next instanceof Container) && ((Container)next).isFocusCycleRoot())
			{
			KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();

			Debug.doPrintln("leaving Cycle down " + (forward ? "forward" : "backward") + ":", CUSTOM_DEBUG_LEVEL);
			Debug.doPrintln("old Root: " + kfm.getCurrentFocusCycleRoot().getClass(), CUSTOM_DEBUG_LEVEL);

			Container newRoot = (Container)next;
			Debug.doPrintln("new Root: " + newRoot.getClass() + "(" + newRoot.getName() + ")", CUSTOM_DEBUG_LEVEL);
			FocusTraversalPolicy policy = newRoot.getFocusTraversalPolicy();
			if (policy != null)
				{
				if (forward)
					{ return (policy.getFirstComponent(newRoot)); }
				else
					{ return (policy.getLastComponent(newRoot)); }
				}
			else
				{ Debug.doPrintln("Cycle not leaved!!!", CUSTOM_DEBUG_LEVEL); }
			}

		// Skips entries that cannot take focus. At most length+1 further steps are taken, so with
		// 3 entries none focusable, the 4th recursion returns whatever entry it reaches instead of
		// looping forever.
		if ((numAttempts <= this.components.length) && !this.isComponentFocusable (next))
			{ return (this.getNextFocusableComponentAt (focusCycleRoot, fromIndex, forward, numAttempts + 1)); }
		return (next);
		}

	/**
	 * Return true if the traversal wraps around within the current cycle.
	 * @return false, if the traversal leaves this cycle at its ends
	 */
	public boolean isClosedCycle ()
		{ return (this.isClosedCycle); }

	/**
	 * Set's the isClosedCycle property.
	 * @param isClosedCycle the new value
	 */
	public void setClosedCycle (boolean isClosedCycle)
		{ this.isClosedCycle = isClosedCycle; }

	/**
	 * A helper method that returnes true if the component is focusable
	 * @param comp the component to check
	 * @return true, if the Component is showing, focusable, enabled and visible within its parents
	 */
	public static boolean isComponentFocusable (Component comp)
		{
		if (comp == null) return (false);
		// Showing, focusable and enabled are required first. The loop then demands that the
		// component overlap each showing ancestor up to its window.
		if ((comp.isShowing ()) && comp.isFocusable () && (comp.isEnabled ()))
			{
			boolean visible = true;
			// getLocationOnScreen is only reached after isShowing() is true.
			Point loc = comp.getLocationOnScreen ();
			int compWidth = comp.getWidth ();
			int compHeight = comp.getHeight ();

			Container parent = comp.getParent ();
			while ((parent != null) && visible)
				{
				if (parent.isShowing ())
					{
					Rectangle parentRect = new Rectangle (parent.getLocationOnScreen (),
							parent.getSize ());
					// A zero-width or zero-height component never intersects, so it is never
					// focusable.
					visible = !SwingUtilities.computeIntersection (loc.x, loc.y, compWidth, compHeight,
							parentRect).isEmpty ();
					// Reaching a window that still overlaps ends the check; containers above the
					// window are not examined.
					if ((parent instanceof Window) && visible)
						{ return (true); } // stop us from going to far up, window is ok
					parent = parent.getParent ();
					}
				else
					{ visible = false; }
				}
			// Reached when a hidden or non-overlapping ancestor is found, or when no window
			// ancestor exists.
			return (visible);
			}
		return (false);
		}
	}//class
