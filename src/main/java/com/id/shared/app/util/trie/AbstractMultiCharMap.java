package com.id.shared.app.util.trie;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Many small sorted char maps share one keys array and one values array. Each map owns a
 * contiguous slice described by its index: start, capacity, and the number of entries, which are
 * kept in ascending key order. Abandoned slices stay in place, counted in deallocated, until
 * garbageCollect packs the live ones together.
 */
public abstract class AbstractMultiCharMap<I extends MultiCharMapIndex, T extends Serializable>
		implements MultiCharMap<I, T>, Serializable {
	/**
	 * long Serialisierungsnummer
	 */
	private static final long serialVersionUID = 8181302971250181411L;
	/**
	 * Grenze zum Wechsel zu linearer Suche.
	 */
	private static int LINEAR_SEARCH_THRESHOLD = 10;
	/**
	 * Initiale Groesse der Trie.
	 */
	private static int INITIAL_SIZE = 256;
	/**
	 * Logger fuer AbstractMultiCharMap
	 */
	private final static Logger logger = LoggerFactory.getLogger(AbstractMultiCharMap.class);
	/** Groesse eines Teilarrays als Default */
	private static final int DEFAULT_MAP_SIZE = 10;
	/**
	 * Klasse der Elemente.
	 */
	private Class<T> elementClass = null;
	/**
	 * Klasse des Index.
	 */
	private Class<I> indexClass = null;
	/**
	 * Array der Keys. Das Array wird gleichzeitig von allen Maps benutzt.
	 */
	protected char[] keys = null;
	/**
	 * Array der Values. Das Array wird gleichzeitig von 1-n Maps benutzt.
	 */
	protected T[] values = null;
	/**
	 * Array von (Sub-)Map Indices. Diese Map-Indices haben nur temporaere
	 * Bedeutung, insbesondere nach Resizing oder Shrinking. Die Inhalte der
	 * Array muessen immer aufsteigend nach den Inhalten geordnet sein.
	 */
	protected I[] indices = null;
	/**
	 * Gesamtzahl der in der Map enthaltenen Schluessel-Wert-Paare.
	 */
	private int size = 0;
	/**
	 * Indiziert die erste ungenutzte Position in den Arrays keys und values.
	 */
	private int used = 0;
	/**
	 * Gibt die Anzahl der de-allozierten Buckets in den keys an.
	 */
	private int deallocated = 0;
	/**
	 * Indiziert den ersten ungenutzten Eintrag im indices-Array.
	 */
	protected int indicesUsed = 0;
	/**
	 * Gibt an, ob die Indices-Array sortiert ist (Optimierung).
	 */
	protected boolean indicesSorted = true;

	public AbstractMultiCharMap(final Class<T> elementClass, final Class<I> indexClass) {
		this(elementClass, indexClass, INITIAL_SIZE);
	}

	/**
	 * initialSize sets the length of all three arrays: keys, values and indices.
	 */
	public AbstractMultiCharMap(final Class<T> elementClass, final Class<I> indexClass, final int initialSize) {
		if (elementClass == null)
			throw new NullPointerException("elementClass==null");
		if (indexClass == null)
			throw new NullPointerException("indexClass==null");
		this.elementClass = elementClass;
		this.indexClass = indexClass;
		this.keys = new char[initialSize];
		this.values = createElementArray(initialSize);
		this.indices = createIndexArray(initialSize);
	}

	/**
	 * Liefert die Elementklasse.
	 * 
	 * @return Elementklasse.
	 */
	public Class<T> getElementClass() {
		return this.elementClass;
	}

	/**
	 * Liefert die Indexklasse.
	 * 
	 * @return Indexklasse.
	 */
	public Class<I> getIndexClass() {
		return this.indexClass;
	}

	/*
	 * @see MultiCharMapI#get(MultiCharMapIndexI,char)
	 */
	public T get(final I mapIndex, final char c) {
		int index = indexOf(mapIndex, c);
		if (index < 0)
			return null;
		else
			return this.values[index];
	}

	/*
	 * @see MultiCharMapI#getKey(MultiCharMapIndexI,int)
	 */
	public char getKey(final I mapIndex, final int pos) {
		// pos is relative to the map's slice. With start 40 and pos 2, this reads keys[42].
		if (pos < 0)
			throw new IndexOutOfBoundsException("pos= " + pos);
		if (pos >= mapIndex.size())
			throw new IndexOutOfBoundsException("pos= " + pos + ", size=" + mapIndex.size());
		return this.keys[mapIndex.start() + pos];
	}

	/*
	 * @see MultiCharMapI#getValue(MultiCharMapIndexI,int)
	 */
	public T getValue(final I mapIndex, final int pos) {
		if (pos < 0)
			throw new IndexOutOfBoundsException("pos= " + pos);
		if (pos >= mapIndex.size())
			throw new IndexOutOfBoundsException("pos= " + pos + ", size=" + mapIndex.size());
		return this.values[mapIndex.start() + pos];
	}

	/**
	 * pos is an absolute position in the shared array and is not checked against any map's slice.
	 */
	public T getValue(final int pos) {
		return this.values[pos];
	}

	/**
	 * A negative pos is an encoded insertion point -(i+1), as returned by insertionPoint for a
	 * newly added key. It is decoded back to i, so -6 writes slot 5, and no previous value exists.
	 */
	public T setValue(int pos, final T t) {
		final T old;
		if (pos < 0) {
			pos = -(pos + 1);
			old = null;
		} else {
			old = this.values[pos];
		}
		this.values[pos] = t;
		return old;
	}

	/*
	 * @see MultiCharMapI#put(MultiCharMapIndexI,char,java.lang.Object)
	 */
	public T put(final I mapIndex, final char c, final T t) {
		// insertionPoint has already stored the key and shifted the larger entries. A new key
		// returns a negative position, so the result is null. An existing key returns the value
		// being replaced.
		final int index = insertionPoint(mapIndex, c);
		return setValue(index, t);
	}

	/*
	 * @see MultiCharMapI#remove(MultiCharMapIndexI,char)
	 */
	public void remove(final I mapIndex, final char c) {
		// Only the entries of the slice are searched. The tail after the hit moves one slot left.
		// The slot at end-1 keeps its old contents but lies outside the map's size.
		final int start = mapIndex.start();
		final int end = start + mapIndex.size();
		final int index = indexOf(c, start, end);
		if (index >= 0) {
			final int balance = end - index - 1;
			if (balance > 0) {
				System.arraycopy(this.keys, index + 1, this.keys, index, balance);
				System.arraycopy(this.values, index + 1, this.values, index, balance);
			}
			mapIndex.decr();
			this.size--;
		}
	}

	/*
	 * @see MultiCharMapI#removeMap(MultiCharMapIndexI)
	 */
	public void removeMap(final I index) {
		// The whole capacity is counted as deallocated. The global size drops by the map's
		// entries, which are read while the index still holds them.
		deallocate(index);
		this.size -= index.size();
		index.clear();
	}

	/*
	 * @see MultiCharMapI#indexOf(MultiCharMapIndexI, char)
	 */
	public int indexOf(final I mapIndex, final char c) {
		return indexOf(c, mapIndex.left(), mapIndex.right());
	}

	/**
	 * The range keys[from,to) must be in ascending order. Returns the hit position or -(insertion
	 * point)-1. Example: with 'a','c','e' at 20..22, searching 'd' gives insertion point 22 and
	 * returns -23. An empty range returns -(from+1).
	 */
	private int indexOf(final char c, final int from, final int to) {
		final int n = to - from;
		if (n == 0)
			return -(from + 1);
		if (n == 1) {
			// Subtracting two chars gives an int between -65535 and 65535, so the sign comparison
			// cannot overflow.
			final int diff = c - this.keys[from];
			if (diff == 0)
				return from;
			else if (diff < 0) {
				assert c < this.keys[from];
				return -(from + 1);
			} else {
				assert c > this.keys[from];
				return -(to + 1);
			}
		}
		// Ranges of fewer than 10 keys are scanned linearly. Larger ranges use binary search.
		if (n < LINEAR_SEARCH_THRESHOLD) {
			for (int i = from; i < to; i++) {
				final int diff = c - this.keys[i];
				if (diff == 0)
					return i;
				if (diff < 0)
					return -(i + 1);
			}
			return -(to + 1);
		}
		int fromIndex = from;
		int toIndex = to;
		while (fromIndex < toIndex) {
			// The unsigned shift keeps the midpoint correct even if the sum exceeds
			// Integer.MAX_VALUE.
			final int index = (fromIndex + toIndex) >>> 1;
			final int diff = c - this.keys[index];
			if (diff == 0)
				return index;
			else if (diff < 0)
				toIndex = index;
			else
				fromIndex = index + 1;
		}
		assert fromIndex == toIndex;
		return -(toIndex + 1);
	}

	/**
	 * Makes sure c has a slot in the map. For an existing key it returns the key's position.
	 * Otherwise it inserts the key, leaves the value slot for the caller, and returns
	 * -(position+1).
	 */
	private int insertionPoint(final I mapIndex, final char c) {
		assert mapIndex.invariant();
		int index = indexOf(mapIndex, c);
		if (index < 0) {
			index = -index - 1;
			assert 0 <= index;
			assert index <= mapIndex.right();
			// A full slice is grown first. This may move it, so the insertion position is shifted
			// by the offset resize returns.
			if (mapIndex.size() >= mapIndex.capacity()) { // Es passt nicht
															// mehr
															// rein: also
															// vergroessern
				index += resize(mapIndex);
				assert index == -indexOf(mapIndex, c) - 1;
			}
			assert mapIndex.size() < mapIndex.capacity();
			assert 0 <= index;
			assert index <= mapIndex.right();
			// Entries from index up to right() move one slot up to free the target slot. arraycopy
			// handles the overlapping ranges.
			final int balance = mapIndex.right() - index;
			if (balance > 0) {
				System.arraycopy(this.keys, index, this.keys, index + 1, balance);
				System.arraycopy(this.values, index, this.values, index + 1, balance);
			}
			this.keys[index] = c;
			mapIndex.incr();
			this.size++;
			return -index - 1;
		} else {
			assert this.keys[index] == c;
			return index;
		}
	}

	/*
	 * @see MultiCharMapI#newIndex()
	 */
	public I newIndex() {
		return newIndex(DEFAULT_MAP_SIZE);
	}

	/*
	 * @see MultiCharMapI#newIndex(int)
	 */
	public I newIndex(final int size) {
		// ensureFree runs before used is read, because it may garbage-collect and so change used.
		// The new slice sits at the end of the used region, so appending its index keeps the
		// indices array in start order.
		ensureFree(size);
		final MultiCharMapIndex mapIndex = createIndex();
		mapIndex.start = this.used;
		mapIndex.setCapacity(size);
		this.used += size;
		append((I) mapIndex);
		assert mapIndex.invariant();
		assert mapIndex.capacity() == size;
		assert mapIndex.end() <= this.used;
		return (I) mapIndex;
	}

	/**
	 * Stellt mindestens <code>size</code> freie Positionen in den
	 * Key-Arrays zur Verf&#252;gung. Nach dem Aufruf dieser Methode ist garantiert,
	 * dass die Bedingung <code>free()&gt;=size</code> erf&#252;llt ist.
	 * 
	 * @param size
	 *            Anzahl der freien Keys.
	 */
	protected void ensureFree(final int size) {
		// Garbage collection is tried only when the abandoned slots exceed a fifth of the array.
		// Otherwise the array grows to 1.5 times what is needed. Example: used 250, size 10,
		// length 256 gives wanted 260 and a new length of 391.
		final int wanted = this.used + size;
		if (free() < size) {
			if (this.deallocated > this.keys.length / 5) {
				garbageCollect();
				if (free() >= size)
					return;
			}
			int newsize = 3 * wanted / 2 + 1;
			resize(newsize);
		}
		assert free() >= size;
	}

	/**
	 * Liefert die Anzahl freier Buckets in <code>keys</code>.
	 * 
	 * @return Anzahl freier Buckets
	 */
	public int free() {
		return this.keys.length - this.used;
	}

	/**
	 * Erzeugt den passenden Index.
	 * 
	 * @return Index.
	 */
	protected I createIndex() {
		// indexClass needs an accessible no-argument constructor. Any failure is logged, and null
		// is returned.
		try {
			return this.indexClass.newInstance();
		} catch (final Exception e) {
			logger.error("Fehler in createIndex() mit Klasse " + this.indexClass.getName() + ": " + e);
			return null;
		}
	}

	/**
	 * Erzeugt das Indizes-Array.
	 * 
	 * @param size
	 *            Gewuenschte Groesse.
	 * @return Indizes-Array mit der gewuenschten Groesse.
	 */
	protected I[] createIndexArray(final int size) {
		return (I[]) Array.newInstance(this.indexClass, size);
	}

	/**
	 * Erzeugt das Elemente-Array.
	 * 
	 * @param size
	 *            Gewuenschte Groesse.
	 * @return Elemente-Array mit der gewuenschten Groesse.
	 */
	protected T[] createElementArray(final int size) {
		return (T[]) Array.newInstance(this.elementClass, size);
	}

	/**
	 * Beseitigt alle nicht ben&#246;tigten Buckets in der Trie. Durch die
	 * Komprimierung <b>muessen</b> die Indexe auf Positionen wieder neu
	 * ermittelt werden; frueher erlangte Werte haben keine Gueltigkeit mehr!
	 * 
	 * @see #shrink()
	 */
	public void garbageCollect() {
		garbageCollect(false);
	}

	/**
	 * Reduziert die Groesse der Trie auf das notwendige Mass. Dabei wird
	 * gleichzeitig ein {@link #garbageCollect()} ausgefuehrt sowie das
	 * keys-Array und alle Index-Buckets soweit reduziert, dass genau die
	 * maximale Kapazitaet der einzelnen Submaps aufgenommen werden kann. Durch
	 * die Reduzierung <b>muessen</b> die Indexe auf Positionen wieder neu
	 * ermittelt werden; frueher erlangte Werte haben keine Gueltigkeit mehr!
	 * 
	 * @see #garbageCollect()
	 */
	public void shrink() {
		garbageCollect(true);
	}

	/**
	 * Beseitigt alle nicht ben&#246;tigten Buckets in der Trie. Durch die
	 * Komprimierung <b>muessen</b> die Indexe auf Positionen wieder neu
	 * ermittelt werden; frueher erlangte Werte haben keine Gueltigkeit mehr!
	 * 
	 * @param shrink
	 *            Gibt an, ob auch die Buckets verkuerzt werden sollen. Wenn
	 *            false, wird nur ein garbageCollect ausgefuehrt, wenn true,
	 *            wird die Trie so verkleinert wie es moeglich ist.
	 */
	protected void garbageCollect(final boolean shrink) {
		// Sorts the indices by start, then packs the slices from position 0 upward. index is the
		// next free position. Slices already in place are left untouched. With shrink, only slices
		// that moved have their capacity cut to their size. Afterwards both arrays are trimmed to
		// exactly what is used.
		final int oldused = this.used;
		final int oldfree = free();
		ensureIndicesSorted();
		int index = 0;
		for (int n = 0; n < this.indicesUsed; n++) {
			final MultiCharMapIndex mapIndex = this.indices[n];
			assert mapIndex.invariant();
			final int start = mapIndex.start();
			if (start > index) {
				relocate(mapIndex, index);
				if (shrink)
					mapIndex.setCapacity(mapIndex.size());
			} else if (start < index) {
				logger.error("Überlappende Indices an Position " + index + " für " + mapIndex);
			}
			index += mapIndex.capacity();
		}
		// Everything past the last live slice becomes free, and the deallocated count is reset
		// below.
		this.used = index;
		if (shrink) {
			resize(this.used);
			resizeIndices(this.indicesUsed);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("garbageCollect(" + shrink + "): old(used)=" + oldused + ", used= " + this.used
					+ ", deallocated= " + this.deallocated + ", old(free)= " + oldfree + ", free= " + free());
		}
		this.deallocated = 0;
	}

	/**
	 * Vergressert das keys-Array auf die neue Groesse <code>newsize</code>.
	 * Falls <code>newsize</code> kleiner als {@link #used()}, erfolgt die Vergroesserung
	 * auf {@link #used()}.
	 * 
	 * @param newsize
	 *            gewuenschte Groesse
	 */
	protected void resize(int newsize) {
		// Only the first used positions are copied, and the array never becomes shorter than used.
		// With newsize equal to used, as in shrink, no free slots remain.
		if (newsize < this.used)
			newsize = this.used;
		// Keys:
		char[] oldkeys = this.keys;
		this.keys = new char[newsize];
		System.arraycopy(oldkeys, 0, this.keys, 0, this.used);
		// Values:
		T[] oldvalues = this.values;
		this.values = createElementArray(newsize);
		System.arraycopy(oldvalues, 0, this.values, 0, this.used);
		if (logger.isDebugEnabled())
			logger.debug("resized to " + newsize);
		assert invariant();
	}

	/**
	 * Verlaengert den uebergebenen Index um mindestens eine Position.
	 * Die neue Kapazitaet liegt auf jeden Fall innerhalb des Intervalls
	 * <code>]capacity,255]</code>.
	 * 
	 * @param mapIndex
	 *            Index, der verlaengert werden soll.
	 * @return Versatz der Map.
	 */
	private int resize(final I mapIndex) {
		// Capacity grows by half plus one and is capped at 255: 10 becomes 16, and 170 becomes
		// 255. A slice that ends at used grows in place when enough free room follows it.
		// Otherwise the slice is abandoned, counted as deallocated, and copied to the end of the
		// used region.
		assert this.indicesUsed > 0;
		final int size = mapIndex.capacity();
		if (size >= MultiCharMapIndex.MAX_CAPACITY) // interner Fehler, da vorher schon hätte überlaufen
							// sollen
			throw new IndexOutOfBoundsException();
		int newsize = 3 * size / 2 + 1;
		if (newsize > MultiCharMapIndex.MAX_CAPACITY)
			newsize = MultiCharMapIndex.MAX_CAPACITY;
		// start is taken before ensureFree, which may garbage-collect and move this slice too. The
		// returned offset covers both moves.
		final int start = mapIndex.start();
		if (mapIndex.end() == this.used && newsize - size <= free()) {
			mapIndex.setCapacity(newsize);
			this.used = mapIndex.end();
		} else {
			ensureFree(newsize);
			deallocate(mapIndex);
			relocate(mapIndex, this.used);
			mapIndex.setCapacity(newsize);
			this.used = mapIndex.end();
		}
		assert this.used <= this.keys.length;
		assert mapIndex.capacity() == newsize;
		assert mapIndex.size() < newsize;
		return mapIndex.start() - start;
	}

	/**
	 * Fuegt einen Index am Ende an.
	 * 
	 * @param mapIndex
	 *            Hinzuzufuegender Index.
	 */
	protected void append(final I mapIndex) {
		// A full indices array grows to 1.5 times its length plus one.
		if (this.indicesUsed >= this.indices.length)
			resizeIndices(3 * this.indices.length / 2 + 1);
		assert this.indicesUsed < this.indices.length;
		this.indices[this.indicesUsed++] = mapIndex; // Es bleibt sortiert,
														// da
														// der Mapindex
														// an
														// Position
														// used
														// steht
	}

	/**
	 * Vergroessert das Indizes-Array auf <code>newsize</code> Eintraege.
	 * 
	 * @param newsize
	 *            Anzahl der neuen Eintraege.
	 */
	protected void resizeIndices(final int newsize) {
		assert this.indicesUsed <= newsize;
		final MultiCharMapIndex indices[] = this.indices;
		this.indices = createIndexArray(newsize);
		System.arraycopy(indices, 0, this.indices, 0, this.indicesUsed);
	}

	/**
	 * De-alloziert die Buckets des Map-Index in {@link #keys}.
	 * 
	 * @param mapIndex
	 *            Map-Index, dessen Zellen freigegeben werden sollen.
	 */
	protected void deallocate(final I mapIndex) {
		// This only counts the slots. The space is reclaimed by the next garbageCollect, which
		// ensureFree triggers past one fifth.
		this.deallocated += mapIndex.capacity();
	}

	/**
	 * Verschiebt die bestehende Map den uebergebenen Index
	 * <code>mapIndex</code> an die Position <code>newStart</code>. Falls bis
	 * jetzt auf <code>newStart</code> kein Bereich reserviert wurde, sind
	 * auch Inhalte unbestimmt.
	 * 
	 * <p>
	 * Nach dem Aufruf kann, aber muss nicht, eine temporaere
	 * <code>indices</code> invalide sein, d.h.
	 * <code>mapIndex.start()</code> ist &gt; dem Intervalllimit.
	 * 
	 * @param mapIndex
	 *            Map-Index, dessen Start veraendert werden soll.
	 * @param newStart
	 *            Neuer Start des Map-Indizes.
	 * @return Versatz der Map.
	 */
	private int relocate(final MultiCharMapIndex mapIndex, final int newStart) {
		// Only the size live entries are copied, not the whole capacity. A move to the right may
		// go only into the unused area beyond used. That breaks the start order of the indices, so
		// they are marked unsorted. Moves to the left, as in garbageCollect, keep the order.
		assert mapIndex.invariant();
		final int oldStart = mapIndex.start();
		final int size = mapIndex.size();
		final int capacity = mapIndex.capacity();
		final int offset = newStart - oldStart;
		if (offset > 0) { // Ein alter Wert wird nach hinten geschoben
			assert newStart >= this.used; // Neuer Wert an unbenutzter
											// Position
			this.indicesSorted = false;
		}
		assert newStart + capacity <= this.keys.length;
		System.arraycopy(this.keys, oldStart, this.keys, newStart, size);
		System.arraycopy(this.values, oldStart, this.values, newStart, size);
		mapIndex.setStart(newStart);
		assert mapIndex.invariant();
		return offset;
	}

	/*
	 * @see MultiCharMapI#used()
	 */
	public int used() {
		return this.used;
	}

	/*
	 * @see MultiCharMapI#size()
	 */
	public int size() {
		return this.size;
	}

	/*
	 * @see MultiCharMapI#getIndex(int)
	 */
	public I getIndex(final int index) {
		if (0 <= index && index < this.indicesUsed)
			return this.indices[index];
		else
			return null;
	}

	/*
	 * @see MultiCharMapI#maps()
	 */
	public int maps() {
		return this.indicesUsed;
	}

	/**
	 * Entfernt alle Elemente aus dem Trie. Die Maps gehen dabei nicht
	 * verloren. Es bleibt ein korrespondierendes Array mit Indices; jedoch
	 * leere Maps.
	 */
	public void clear() {
		// Index objects are cleared and then dropped. The arrays keep their length, so memory is
		// not released.
		for (MultiCharMapIndex index : this.indices)
			if (index != null)
				index.clear();
		this.size = 0;
		this.used = 0;
		this.deallocated = 0;
		this.indicesUsed = 0;
		Arrays.fill(this.keys, (char) 0);
		Arrays.fill(this.values, null);
		Arrays.fill(this.indices, null);
	}

	/**
	 * Ueberprueft, ob die Daten und internen Bedingungen der Trie
	 * konsistent sind.
	 * 
	 * @return Ergebnis der Ueberpruefung.
	 */
	public boolean invariant() {
		// Side effect: this may sort the indices array. It checks that the slices do not overlap,
		// that each ends within used, and that each index's own invariant holds.
		boolean result = true;
		assert 0 <= this.indicesUsed;
		assert this.indicesUsed <= this.indices.length;
		if (this.indicesUsed > 0) {
			ensureIndicesSorted();
			assert this.indicesSorted;
			int oldend = 0;
			for (int n = 0; n < this.indicesUsed; n++) {
				final MultiCharMapIndex mapIndex = this.indices[n];
				if (mapIndex.start() < oldend) {
					logger.error(mapIndex + " Nr. " + n + " überlappt mit Vorgänger an Position " + oldend);
					result = false;
				}
				if (mapIndex.end() > this.used) {
					logger.error(mapIndex + " Nr. " + n + " ausserhalb von  [0," + this.used + "[");
					result = false;
				}
				if (!mapIndex.invariant())
					result = false;
				oldend = mapIndex.end();
			}
		}
		return result;
	}

	/**
	 * Stellt sicher, dass {@link #indices} sortiert ist und setzt danach
	 * {@link #indicesSorted} auf true.
	 * 
	 */
	protected void ensureIndicesSorted() {
		// Arrays.sort relies on the index type's natural ordering. A ClassCastException is thrown
		// if the index class is not Comparable.
		if (this.indicesSorted)
			;
		else {
			if (this.indicesUsed > 0)
				Arrays.sort(this.indices, 0, this.indicesUsed);
			this.indicesSorted = true;
		}
	}

	// Object-Attribute
	/**
	 * Zwei Maps sind gleich, wenn sie gleiche Groesse, gleiche Anzahl Maps haben
	 * und die Maps in gleicher Reihenfolge (!) den gleichen Inhalt
	 * (Schluessel-Wert-Paare) enthalten; Es besteht keine Garantie darauf, dass die Indexe gleich sein muessen.
	 * 
	 * @param other
	 *            Zu pruefendes Objekt.
	 */
	public boolean equals(final Object other) {
		// Maps are paired by their position in each indices array and compared entry by entry.
		// Keys compare with ==, and values with equals, where two nulls count as equal.
		if (other instanceof MultiCharMap) {
			MultiCharMap otherTrie = (MultiCharMap) other;
			if (size() != otherTrie.size())
				return false;
			int maps = maps();
			if (maps != otherTrie.maps())
				return false;
			for (int i = 0; i < maps; i++) {
				I index = getIndex(i);
				MultiCharMapIndex indexO = (MultiCharMapIndex) otherTrie.getIndex(i);
				int size = index.size();
				if (size != indexO.size())
					return false;
				for (int j = 0; j < size; j++) {
					if (getKey(index, j) != otherTrie.getKey(indexO, j))
						return false;
					T valueI = getValue(index, j);
					Object valueO = otherTrie.getValue(indexO, j);
					if (valueI == null) {
						if (valueO != null)
							return false;
					} else if (!valueI.equals(valueO))
						return false;
				}
			}
			return true;
		}
		// Objects that are not a MultiCharMap fall back to identity comparison.
		return super.equals(other);
	}

	/**
	 * Hashwert passend zu {@link #equals(Object)}.
	 */
	public int hashCode() {
		int result = 31 * size() + maps();
		for (int i = 0; i < maps(); i++) {
			I index = getIndex(i);
			for (int j = 0; j < index.size(); j++) {
				result = 31 * result + getKey(index, j);
				T value = getValue(index, j);
				result = 31 * result + (value == null ? 0 : value.hashCode());
			}
		}
		return result;
	}

	// Persistenz
	/**
	 * Speichert die Trie in einer Datei {@link File#File(String) path}.
	 * 
	 * @param path
	 *            gibt den Pfad zur Datei
	 * @throws IOException
	 *             Wenn ein Ein-/Ausgabe-Fehler passiert.
	 */
	public void save(final String path) throws IOException {
		save(new File(path));
	}

	/**
	 * Speichert die Trie in einer Datei.
	 * 
	 * @param file
	 *            Datei
	 * @throws IOException
	 *             Wenn ein Ein-/Ausgabe-Fehler passiert.
	 */
	public void save(final File file) throws IOException {
		final FileOutputStream out = new FileOutputStream(file);
		try {
			save(out);
		} finally {
			out.close();
		}
	}

	/**
	 * Speichert die Trie in einem Stream.
	 * 
	 * @param out
	 *            Stream
	 * @throws IOException
	 *             Wenn ein Ein-/Ausgabe-Fehler passiert.
	 */
	public void save(final OutputStream out) throws IOException {
		// Closing the ObjectOutputStream also closes the stream that was passed in.
		ObjectOutputStream oout = new ObjectOutputStream(out);
		oout.writeObject(this);
		oout.close();
	}

	/**
	 * Liest eine Trie-Datei mit Inhalten vom Typ {@link #getElementClass()}.
	 * 
	 * @param path
	 *            Pfad
	 * @throws IOException
	 *             Wenn ein Ein-/Ausgabe-Fehler passiert.
	 * @throws ClassNotFoundException
	 *             Wenn die in der Datei gespeicherten Objektklassen nicht
	 *             gefunden werden.
	 */
	public static MultiCharMap readFromFile(final String path) throws IOException, ClassNotFoundException {
		return readFromFile(new File(path));
	}

	/**
	 * Liest eine Trie-Datei mit Inhalten vom Typ {@link #getElementClass()}.
	 * 
	 * @param file
	 *            Datei
	 * @throws IOException
	 *             Wenn ein Ein-/Ausgabe-Fehler passiert.
	 * @throws ClassNotFoundException
	 *             Wenn die in der Datei gespeicherten Objektklassen nicht
	 *             gefunden werden.
	 */
	public static MultiCharMap readFromFile(final File file) throws IOException, ClassNotFoundException {
		final FileInputStream in = new FileInputStream(file);
		try {
			return readFromFile(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Liest einen Stream mit Inhalten vom Typ {@link #getElementClass()}.
	 * 
	 * @param in
	 *            Stream.
	 * @throws IOException
	 *             Wenn ein Ein-/Ausgabe-Fehler passiert.
	 * @throws ClassNotFoundException
	 *             Wenn die gespeicherten Objektklassen nicht gefunden werden.
	 */
	public static MultiCharMap readFromFile(final InputStream in) throws IOException, ClassNotFoundException {
		// Whatever object the stream holds is cast to MultiCharMap, so any other type throws
		// ClassCastException. The stream that was passed in is closed as well.
		ObjectInputStream oin = new ObjectInputStream(in);
		MultiCharMap map = (MultiCharMap) oin.readObject();
		oin.close();
		return map;
	}

}
