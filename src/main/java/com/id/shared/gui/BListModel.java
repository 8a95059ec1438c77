package com.id.shared.gui;

import java.util.Vector;

import javax.swing.AbstractListModel;

/******************************************************************
<p>
A simple vector based list model.
</p>
******************************************************************/
public class BListModel extends AbstractListModel
	{
	/** The current list */
	protected Vector listContent = new Vector();

	/******************************************************************
	The size of the list
	******************************************************************/
	public int getSize()
		{
		int size = 0;
		size = this.listContent.size ();
		return (size);
		}

	/******************************************************************
	Retrieves an element from our model
	@param index The index of the requested element
	@return The object which is at the requested index
	******************************************************************/
	public Object getElementAt (int index)
		{ return (this.listContent.elementAt(index)); }

	/******************************************************************
	Replace the element at the given index
	@param index The index of the element to modify
	@param element The new element
	******************************************************************/
	public void set (int index, Object element)
		{
		// An index outside the list throws before any event is sent.
		this.listContent.set (index, element);
		this.fireContentsChanged (this, index, index);
		}

	/******************************************************************
	Assign a new content list
	@param newElements The new content elements
	******************************************************************/
	public void setContents (Vector newElements)
		{
		// The given Vector is kept, not copied, so later changes the caller makes to it send no
		// events. null throws on the next line. The event's upper index equals the size, one past
		// the last element.
		this.listContent = newElements;
		this.fireContentsChanged (this, 0, this.listContent.size ());
		}

	/******************************************************************
	Adds the given element to the end of the list.
	@param element The element to add in our list
	******************************************************************/
	public void addElement (Object element)
		{
		// Taken before the append, so it is the new element's position.
		int index = this.listContent.size ();
		this.listContent.addElement (element);
		this.fireIntervalAdded (this, index, index);
		}

	/******************************************************************
	Removes the object at the given index from the list.
	@param index The index of the object to remove
	******************************************************************/
	public void removeElementAt (int index)
		{
		this.listContent.removeElementAt(index);
		this.fireIntervalRemoved (this, index, index);
		}

	/******************************************************************
	Removes the given object from the list.<br>
	If the item was not in the list, nothing happens.
	@param element The element to remove
	******************************************************************/
	public void removeElement (Object element)
		{
		// Uses equals(), and only the first match is removed.
		int index = this.listContent.indexOf (element);
		if (index >= 0)
			{
			this.listContent.removeElementAt (index);
			this.fireIntervalRemoved (this, index, index);
			}
		}

	/******************************************************************
	Removes all elements from the list.
	******************************************************************/
	public void removeAllElements ()
		{
		// Read before clearing; an already empty list sends no event.
		int lastIndex = this.listContent.size () - 1;
		this.listContent.removeAllElements ();
		if (lastIndex >= 0)
			{ this.fireIntervalRemoved (this, 0, lastIndex); }
		}

	/******************************************************************
	Returns the index of the given element
	@param element The element to get the index from
	@return The element's index, -1 if not found
	******************************************************************/
	public int indexOf (Object element)
		{
		int index = -1;
		index = this.listContent.indexOf (element);
		return (index);
		}

	/******************************************************************
	A manual fire
	******************************************************************/
	public void doRefresh()
		{ this.fireContentsChanged (this, 0, this.getSize ()); }
	}
