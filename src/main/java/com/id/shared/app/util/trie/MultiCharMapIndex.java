package com.id.shared.app.util.trie;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Index eines Segments einer MultiCharMap: Startposition, Größe und Kapazität.
 * 
 * Größe und Kapazität werden jeweils um {@link Byte#MIN_VALUE} verschoben in einem Byte gespeichert.
 */
public class MultiCharMapIndex implements Comparable<MultiCharMapIndex>, Serializable {
	private static final long serialVersionUID = 5780147913809034741L;

	/** Maximale Segment-Größe. */
	public static final int MAX_CAPACITY = 255;

	protected static final Logger logger = LoggerFactory.getLogger(MultiCharMapIndex.class);

	/** Startposition des Segments. */
	int start;

	/**
	 * Kapazität, verschoben gespeichert; {@link Byte#MIN_VALUE} entspricht 0.
	 */
	byte capacity = Byte.MIN_VALUE;

	/** Anzahl belegter Slots, verschoben gespeichert; muss immer <= #capacity sein. */
	byte size = Byte.MIN_VALUE;

	/** Liefert die Größe des Segments. */
	public int size() {
		// The stored byte is offset by 128: -128 reads as 0 and 127 as 255.
		return size - Byte.MIN_VALUE;
	}

	/**
	 * Setzt neue Größe des Segments, sofern diese nicht über dem Wert von {@value #MAX_CAPACITY} liegt.
	 * 
	 * @param size Neue Größe des Segments; diese muss zwischen 0 und {@value #MAX_CAPACITY} liegen.
	 * @throws IndexOutOfBoundsException Ausnahme, wenn {@code size} kleiner 0 oder größer {@value #MAX_CAPACITY} ist.
	 */
	void setSize(int size) {
		if (size < 0 || size > MAX_CAPACITY) {
			throw new IndexOutOfBoundsException("size: " + size);
		}
		// A size of 200 is stored as the byte 72, and 72 + 128 reads back as 200.
		this.size = (byte) (size - Byte.MIN_VALUE);
	}

	void incr() {
		// The stored maximum means 255; one more step would wrap to 0.
		if (size == Byte.MAX_VALUE) {
			throw new IndexOutOfBoundsException();
		}
		++size;
	}

	void decr() {
		// The stored minimum means 0, so no entry is left to remove.
		if (size == Byte.MIN_VALUE) {
			throw new IndexOutOfBoundsException();
		}
		--size;
	}

	/** Liefert die Kapazität des Segments. */
	public int capacity() {
		return capacity - Byte.MIN_VALUE;
	}

	/**
	 * Liefert Startindex.
	 */
	public int start() {
		return start;
	}

	/**
	 * Alias für {@link #start()}.
	 */
	public int left() {
		return start;
	}

	void setStart(int start) {
		this.start = start;
	}

	/**
	 * Liefert den ersten nicht dem Index zugeordneten Slot.
	 */
	public int end() {
		// Slots between right() and end() are reserved but unused.
		return start + capacity();
	}

	/**
	 * Liefert die Position nach dem letzten belegten Slot.
	 */
	public int right() {
		return start + size();
	}

	/**
	 * Ändert die Kapazität auf {@code capacity}.
	 * 
	 * @param capacity neue Kapazität; darf höchstens den Wert von {@value #MAX_CAPACITY} haben.
	 */
	void setCapacity(int capacity) {
		if (capacity < 0 || capacity > MAX_CAPACITY) {
			throw new IllegalArgumentException("capacity: " + capacity);
		}
		this.capacity = (byte) (capacity - Byte.MIN_VALUE);
	}

	/**
	 * Liefert die Auslastung des Segments als Fraktion.
	 * 
	 * @return Verhältnis von Größe des Segments zu seiner Kapazität; es liegt zwischen 0.0f und 1.0f
	 */
	public float usage() {
		int capacity = capacity();
		if (capacity == 0) {
			return 0;
		}
		return (float) size() / capacity;
	}

	/**
	 * Prüft die Invariante des {@link MultiCharMapIndex}-Objektes:
	 * 
	 * <ol>
	 * <li>Der Startindex ist nicht negativ.</li>
	 * <li>Die Größe ist niemals größer als die Kapazität.</li>
	 * </ol>
	 * 
	 * @return {@code true}, wenn die Invariante erfüllt ist.
	 */
	public boolean invariant() {
		boolean check = true;

		// Invariante 1: Der Startindex ist nicht negativ
		if (start < 0) {
			check = false;
			logger.error("Negativer Start-Index " + start);
		}

		// Invariante 2: Die Größe ist niemals größer als die Kapazität
		if (size() > capacity()) {
			check = false;
			logger.error("Gr\u00f6\u00dfe \u00fcberschreitet Kapazit\u00e4t: " + this);
		}

		return check;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [" + start + ", " + (start + size()) + ", " + (start + capacity()) + "[";
	}

	/**
	 * Diese Funktion löscht Start, Größe und Kapazität und setzt diese auf {@code 0}.
	 */
	public void clear() {
		start = 0;
		size = Byte.MIN_VALUE;
		capacity = Byte.MIN_VALUE;
	}

	@Override
	public int compareTo(MultiCharMapIndex b) {
		// Order is by start position first and by size second.
		int cmp = this.start() - b.start();
		if (cmp != 0) {
			return cmp;
		}
		return this.size() - b.size();
	}
}
