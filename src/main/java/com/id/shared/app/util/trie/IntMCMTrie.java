package com.id.shared.app.util.trie;

import java.io.Serializable;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link IntMCMTrie} is a MCMTrie implementation working on String keys and integral values.
 */
public class IntMCMTrie extends MCMTrie<Integer, IntMCMTrieNode> implements Serializable {
	/** Schwellenwert (in Prozent der Payload-Länge) freigegebener Slots, ab dem vor dem Vergrößern eine Garbage Collection des Payloads erfolgt. */
	static final int THRESHOLD_PAYLOAD_GC = 50;

	/** Logging */
	private static final Logger logger = LoggerFactory.getLogger(IntMCMTrie.class);

	private static final long serialVersionUID = -3782663418466161741L;

	/**
	 * Die Occurrences pro Key (bzw. Knoten)
	 */
	protected int[] payload;

	/**
	 * Endposition im Occurrences-Array
	 */
	protected int payloadUsed;

	/**
	 * Anzahl gelöschter Occurrences.
	 */
	protected int payloadDeallocated;

	/**
	 * {@code true} bedeutet, dass Payload-Segmente mit Reserve (in Bins) wachsen; {@code false} 
	 * bedeutet, dass der Payload ohne Reserve kompakt gehalten wird.
	 */
	transient boolean flexiblePayloadGrowth;

	/**
	 * Öffentlicher Konstruktor
	 * 
	 * @param capacity initiale Kapazität; es wird für jede Node kalkuliert, dass ggf. in der Zukunft 15 Zeichen zum Segment hinzukommen.
	 */
	public IntMCMTrie(boolean caseSensitive, int capacity) {
		// The segment pool is sized for 15 characters per node of initial capacity, so 100 nodes
		// reserve 1500 characters.
		super(caseSensitive, IntMCMTrieNode.class, capacity, 15 * capacity);

		payload = new int[capacity];
		payloadUsed = 0;

		payloadDeallocated = 0;
		flexiblePayloadGrowth = true;
	}

	public int insert(String string, int item) {
		IntMCMTrieNode node = insertionNode(string);
		if (node == null) {
			return 0;
		}
		return insertInternal(node, item);
	}
 
	@Override
	protected int insertInternal(IntMCMTrieNode node, Integer value) {
		if (value == null) {
			return 0;
		}
		return insertInternal(node, value.intValue());
	}

	protected int insertInternal(IntMCMTrieNode node, int value) {
		int oldSize = node.getPayloadSize();

		// resizePayload already records oldSize + 1 as the node's occurrence count, so the slot at
		// start + oldSize lies inside the node's segment.
		int start = resizePayload(node, oldSize + 1);

		// value in payload speichern
		setPayload(start + oldSize, value);

		// neuer Key angelegt, wenn Payload-Size zuvor == 0 war
		if (oldSize == 0) {
			// A key is counted only when its first entry arrives, so later inserts under the same
			// string leave the key count unchanged.
			incrKeyCount();
		}
		return incrSize(1);
	}

	@Override
	protected int replace(IntMCMTrieNode node, Collection<Integer> item) {
		assert node != null;
		int oldSize = node.getPayloadSize();

		int size = item.size();
		int start = resizePayload(node, size);

		if (size > 0) {	
			int i = start;
			for (Integer value : item) {
				setPayload(i++, value);
			}
		}
		// The size counter moves by the difference, which is negative when the new collection is
		// shorter than the old payload.
		return incrSize(size - oldSize);
	}

	/** Speicher im Payload allokieren.
	 * 
	 * Die Slots werden direkt nach dem belegten Bereich angelegt; bei Bedarf wird der Payload
	 * zuvor aufgeräumt oder vergrößert.
	 * 
	 * @param size Anzahl zu belegender Slots.
	 * @return Startposition des neuen Slots.
	 */
	protected int allocatePayload(int size) {
		// The capacity check runs before payloadUsed is read, because a garbage collection inside
		// it lowers payloadUsed.
		ensurePayload(size, true);
	
		int start = payloadUsed;
		payloadUsed += size;
		assert start < payload.length;
		assert payloadUsed <= payload.length;
		return start;
	}

	/**
	 * Die Methode wird aufgerufen, wenn zusätzlicher Payload eingefügt werden soll.
	 * 
	 * Reicht die Payload-Kapazität nicht aus, wird der Payload vergrößert. Zuvor kann eine Garbage Collection 
	 * durchgeführt werden.
	 * 
	 * @param increment Anzahl Einträge, um die der Payload vergrößert werden soll.
	 * @param allowGC {@code true}, wenn Garbage Collection angewandt werden darf.
	 */
	protected void ensurePayload(int increment, boolean allowGC) {
		if (increment <= 0) {
			return;
		}
		
		int required = payloadUsed + increment;
	
		// Erweiterung nur nötig, wenn Slots für Daten nicht mehr ausreichen
		if (required > payload.length) {
			// Garbage Collection vermeidet/verhindert das Wachsen, indem verwaiste Segmente und nicht-genutzte Slots entfernt werden.
			if (allowGC && 100 * payloadDeallocated > THRESHOLD_PAYLOAD_GC * payload.length) {
				garbageCollectPayload(false);

				// reicht der Platz nach der Garbage Collection, ist keine Erweiterung nötig
				required = payloadUsed + increment;
				if (required <= payload.length) {
					return;
				}
				assert required > payload.length;
			}

			// Vergrößerung um den Faktor 1,5
			int newLength = 3 * required / 2 + 1;

			// die alten Daten in die neuen Slots kopieren
			int[] tmp = payload;
			payload = new int[newLength];
			// The whole old array is copied, freed slots included, so every segment start stays
			// valid without touching the nodes.
			System.arraycopy(tmp, 0, payload, 0, tmp.length);
		}
		assert required <= payload.length;
	}

	/**
	 * Größenänderung des Payload-Segments eines Trie-Knotens.
	 * 
	 * @param size Anzahl der benötigten, nicht zwangsläufig allezeit existenten Slots für den Payload zu dem betrachteten Trie-Knoten.
	 * @return Startposition des Segments.
	 */
	protected int resizePayload(IntMCMTrieNode node, int size) {
		// The new size is stored up front; only while allocating does the node carry its old size,
		// so a garbage collection copies and reserves its existing segment.
		int oldSize = node.occurrences;
		node.occurrences = size;

		int start = node.payloadStart;
		
		int allocated;
		int newAllocated;

		if (flexiblePayloadGrowth) {
			// Berechnungen, die unnötiges Kopieren verhindern helfen
			allocated = getBinSize(oldSize);
			// Bins run 1, 2, 4, 7, 11, 17, 26, so growing from 5 to 6 entries stays in bin 7 and
			// needs no copy.
			newAllocated = getBinSize(size);

			// wurde kein neuer Bucket beansprucht, muss nichts getan werden
			if (newAllocated == allocated) {
				return start;
			}
		}
		else {
			allocated = oldSize;
			newAllocated = size;
		}

		// liegt das Segment am Ende des belegten Bereichs und passt die neue Größe noch in den Puffer, dann wird der Zeiger nur verstellt
		if (start + allocated == payloadUsed && start + newAllocated <= payload.length) {
			payloadUsed = start + newAllocated;
			return start;
		}

		// die Payload-Size wurde geändert. Im Folgenden wird, wenn noch Daten existieren, der Payload kopiert
		// neuen Bereich suchen
		node.occurrences = oldSize;
		int newStart = allocatePayload(newAllocated);
		node.occurrences = size;

		// alte Stelle merken
		int oldStart = node.payloadStart;

		// Daten an neue Stelle kopieren
		node.payloadStart = newStart;
		// A negative start means the node has no segment yet, so there is nothing to copy or free.
		if (oldStart >= 0 && oldSize > 0) {
			// Only the smaller of the old and new sizes is copied, so shrinking drops the trailing
			// entries.
			int length = oldSize < size
					? oldSize
					: size;
			System.arraycopy(payload, oldStart, payload, newStart, length);

			// schließlich die alte Payload als gelöscht markieren
			payloadDeallocated += allocated;
		}
		assert newStart + newAllocated <= payload.length;
		return newStart;
	}

	/**
	 * Berechnet die Größe des Bins, der {@code size} Einträge aufnimmt; die Bin-Größen wachsen jeweils um den Faktor 1,5.
	 * 
	 * @param size Anzahl aufzunehmender Einträge.
	 * @return Größe des Bins, {@code 0} für {@code size <= 0}.
	 */
	protected int getBinSize(int size) {
		if (size <= 0) {
			return 0;
		}
		
		int lowerBound = 1;
		while (size > lowerBound) {
			// Each step is 3 * n / 2 + 1; the integer division turns 4 into 7, not 7.5.
			lowerBound = (3 * lowerBound / 2) + 1;
		}
		return lowerBound;
	}

	protected int getPayload(int index) {
		return payload[index];
	}

	protected void setPayload(int index, Integer value) {
		if (value == null) {
			return;
		}
		setPayload(index, value.intValue());
	}

	protected void setPayload(int index, int value) {
		payload[index] = value;
	}

	@Override
	public Integer getPayload(IntMCMTrieNode node, int index) throws ArrayIndexOutOfBoundsException {
		// Indices are checked against the occurrence count, not the reserved bin, so reserve slots
		// are never readable.
		if (index < 0 || node.payloadStart < 0 || index >= node.occurrences) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return Integer.valueOf( payload[node.payloadStart + index] );
	}

	@Override
	protected void garbageCollectPayload(boolean compact) {
		// Payload-Segment und Used-Count merken
		int[] tmp = payload;
		int oldUsed = payloadUsed;

		// neuen Payload-Speicher anlegen und payloadUsed zurücksetzen
		int newCapacity;
		if (compact) {
			// Compacting switches off bin reserve for good, so later segments are sized exactly,
			// and the array holds exactly size() entries.
			flexiblePayloadGrowth = false;
			newCapacity = size();
		}
		else {
			newCapacity = payload.length;
		}
		payload = new int[newCapacity];
		payloadUsed = 0;

		// übrige nach vorne ziehen
		for (int i = 0; i < indicesUsed; ++i) {
			IntMCMTrieNode node = indices[i];
			int start = node.payloadStart;

			// Elemente zum Payload-Segment hinzufügen
			if (start >= 0) {
				int size = node.occurrences;
				System.arraycopy(tmp, start, payload, payloadUsed, size);
				node.payloadStart = payloadUsed;

				int allocated;
				// Each segment's reserve is recomputed under the current growth mode, so
				// payloadUsed matches what resizePayload expects at the end.
				if (flexiblePayloadGrowth) {
					allocated = getBinSize(size);
				}
				else {
					allocated = size;
				}
				payloadUsed += allocated;
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("garbageCollectPayload(" + compact + "): old(payloadUsed)= " + oldUsed + ", payloadUsed=" + payloadUsed + ", old(free)= " + (tmp.length - oldUsed) + ", free= "
					+ (payload.length - payloadUsed) + ", old(payloadDeallocated)=" + payloadDeallocated);
		}

		// Every live segment was rewritten above, so no freed slots remain.
		payloadDeallocated = 0;
	}

	@Override
	protected void garbageCollect(boolean compact) {
		super.garbageCollect(compact);
		garbageCollectPayload(compact);
	}

	@Override
	public void statistics(StringBuilder builder) {
		super.statistics(builder);
		builder.append("\n");
		// Load is the share of array slots that hold entries, counting bin reserve and freed slots
		// as unused.
		builder.append("load= " + 100f * size() / getPayloadCapacity());
	}

	@Override
	public int getPayloadCapacity() {
		return payload.length;
	}

	@Override
	public boolean invariant() {
		// Invariante 1: Die Summe der Occurrences in den Knoten ist der Occurrence-Zähler
		int count = 0;
		for (int i = 0; i < indicesUsed; ++i) {
			count += indices[i].getPayloadSize();
		}
		boolean check = count == size();

		return check && super.invariant();
	}
}
