package com.id.shared.visitors;

import com.id.shared.app.util.Tupel;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.PriorityQueue;

/**
 * Collects every key reachable from an origin within a radius, together with the smallest distance
 * found for each key.
 */
public abstract class Visitor<K, D> {
	
	private Distances<D> distances;

	public Visitor(Distances<D> distances) {
		this.distances = distances;
	}
	
	/**
	 * Returned values are compared with the radius directly. They must therefore be distances from
	 * the origin, such as the given distance plus an edge length, and never below zero. The map
	 * passed in may be null or reused, and may be filled and returned.
	 */
	protected abstract Map<K, D> neighbourhood(K key, D distance, float radius, Map<K, D> result);
	
	public Distances<D> getDistances() {
		return distances;
	}
	
	/**
	 * LinkedHashMap keeps keys in insertion order.
	 */
	public Map<K, D> createMap() {
		return new LinkedHashMap<>();
	}
	
	/**
	 * The origin starts at distance zero.
	 */
	public Map<K, D> createMap(K key) {
		Map<K, D> map = createMap();
		map.put(key, distances.zero());
		return map;
	}

	/**
	 * maxSize counts the origin too. A negative value means no limit.
	 */
	public Map<K, D> getDistances(K origin, float radius, int maxSize) {
		Map<K, D> result = createMap(origin);
		collectDistances(radius, maxSize, result);
		return result;
	}

	public void collectDistances(float radius, int maxSize, Map<K, D> result) {
		// Expands the keys of the result map in the order of increasing
		// distance and keeps for each key the smallest distance found.
		// Neighbours farther away than the radius are not included, and
		// the expansion stops as soon as the result map reaches the
		// maximum size (a negative maximum size means no limit).

		int maximumSize = maxSize < 0? Integer.MAX_VALUE : maxSize;
		// With maxSize 0 or 1 and only the origin present, nothing is expanded and the map is
		// returned unchanged.
		if (result.size() >= maximumSize) {
			return;
		}
		PriorityQueue<Map.Entry<K, D>> queue = createPriorityQueue(maximumSize);
		// The queue is seeded with the current entries and the result is cleared. Each key is then
		// re-added as it is polled, in order of distance.
		queue.addAll(result.entrySet());
		result.clear();
		Map<K, D> outgoing = null;
		Map.Entry<K, D> dE;
		while ((dE = queue.poll()) != null) {
			K key = dE.getKey();
			D distance = dE.getValue();
			D knownDistance = result.get(key);
			if (knownDistance == null) {
				knownDistance = distance;
				result.put(key, distance);
				if (result.size() >= maximumSize) {
					break;
					// this means success, the result map is complete.
				}
			} else {
				// A key that was queued more than once is handled here. An entry that does not
				// improve the known distance is out of date and is skipped.
				D minimumDistance = distances.infimum(knownDistance, distance);
				if (minimumDistance.equals(knownDistance)) {
					continue;
				}
				result.put(key, minimumDistance);
				knownDistance = minimumDistance;
			}
			// The polled distance is tested here, not the minimum. Keys at or beyond the radius
			// are kept but not expanded.
			if (distances.compareWithRadius(distance, radius) >= 0) {
				continue;
			}
			// The outgoing map is passed back in for reuse and cleared after each use. It starts
			// as null.
			outgoing = neighbourhood(key, knownDistance, radius, outgoing);
			if (outgoing != null && !outgoing.isEmpty()) {
				Iterator<Entry<K, D>> iterator = outgoing.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<K, D> entry = iterator.next();
					distance = entry.getValue();
					// distance is always positive or zero
					// the upper bound is inclusive
					assert distances.compare(distance, distances.zero()) >= 0;
					int flag = distances.compareWithRadius(distance, radius);
					// Neighbours beyond the radius are dropped entirely.
					if (flag > 0) {
						continue;
					}
					Map.Entry<K, D> e = entry;
					key = entry.getKey();
					knownDistance = result.get(key);
					if (knownDistance == null) {
						knownDistance = distance;
					} else {
						D minimumDistance = distances.infimum(knownDistance, distance);
						if (knownDistance.equals(minimumDistance)) {
							continue;
						} else if (distance.equals(minimumDistance)) {
							e = entry;
						} else {
							e = new Tupel<K, D>(key, minimumDistance);
						}
						knownDistance = minimumDistance;
					}
					// the key and its distance are added to the queue; out of
					// date duplicates are skipped when they are polled later.
					// A neighbour exactly on the radius is recorded in order of
					// distance under the size limit, but not expanded when polled.
					queue.add(e);
				}
				outgoing.clear();
			}
		}
	}

	private PriorityQueue<Map.Entry<K, D>> createPriorityQueue(int capacity) {
		// Create a comparator for the queue sorting the entries by their
		// distances to the origin. The smaller the distance the higher the
		// priority.
		final Visitor<K, D> visitor = Visitor.this;
		Comparator<Map.Entry<K, D>> prioritator = new Comparator<Map.Entry<K, D>>() {
			@Override
			public int compare(Entry<K, D> left, Entry<K, D> right) {
				D valueLeft = left.getValue();
				D valueRight = right.getValue();
				return visitor.distances.compare(valueLeft, valueRight);
			}
		};
		// Scaling of an arbitrary chosen fraction for the intial size of the
		// queue depending on the maximum size.
		int initialCapacity = 256 < capacity && capacity < Integer.MAX_VALUE ? capacity / 16 : 16;
		// A capacity of 4096 gives an initial size of 256. A capacity of 256 or less, or no limit,
		// gives 16.
		return new PriorityQueue<Entry<K, D>>(initialCapacity, prioritator);
	}

	/**
	 * Returns the largest distance in the map, or zero for an empty map.
	 */
	public D radius(Map<K, D> map) {
		D radius = getDistances().zero();
		for (Map.Entry<K, D> entry: map.entrySet()) {
			D distance = entry.getValue();
			if (distances.compare(radius, distance) < 0) {
				radius = distance;
			}
		}
		return radius;
	}
}
