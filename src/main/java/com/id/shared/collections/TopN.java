/*
 * Bounded collection that keeps the n elements at the head of the priority-queue order and allows
 * duplicates. Adds go to one queue. Once that queue holds more than ten times n, its n head
 * elements move to a second queue, the first is cleared and the two swap roles. Iteration polls
 * the live queue, so reading the elements removes them.
 */
package com.id.shared.collections;

import java.util.AbstractCollection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;

/**
 * This class maintains the top-N values.
 * Unlike {@link TopNTreeSet}, it allows duplicate values to be added.
 * @param <E>  the generic type of items
 */
public class TopN<E> extends AbstractCollection<E> {
	private int capacity;
    private int shadowCapacity;
    private PriorityQueue<E> queue;
    private PriorityQueue<E> reserveQueue;

    public TopN(final int _n) {
    	this(_n, (Comparator<E>)null);
    }
  
    public TopN(final int _n, final Comparator<E> _comparator) {
        queue = new PriorityQueue<E>(_n, _comparator);
        reserveQueue = new PriorityQueue<E>(_n, _comparator);
        this.capacity = _n;
		this.shadowCapacity = 10*_n;
    }

	/**
	 * {@inheritDoc}
	 */
	public Iterator<E> iterator() {
		return new QueueIterator();
	}
  
	private class QueueIterator implements Iterator<E> {
		int index = 0;
		
		public boolean hasNext() {
			return index < capacity && !queue.isEmpty();
		}

		public E next() {
			index++;
			return queue.poll();
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public int size() {
		return queue.size();
	}

	@Override
	public boolean add(E t) {
		boolean result = queue.add(t);
		// With n=3, the 31st add triggers the trim: three heads move over and 28 are dropped.
		// After the swap, the reserve is the emptied old queue.
		if (queue.size() > shadowCapacity) {
			for (int i=0; i<capacity; i++)
				reserveQueue.add(queue.remove());
			queue.clear();
			PriorityQueue<E> tempQueue = queue;
			queue = reserveQueue;
			reserveQueue = tempQueue;
		}
		return result;
	}
	
	@Override
	public void clear() {
		queue.clear();
	}

	public String toString() {
		if (queue == null)
			return "null";
		else
			return queue.toString();
	}
}
