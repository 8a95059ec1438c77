package com.id.shared.app;

import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Every value is stored wrapped in a CacheEntry, and get unwraps it while counting the access.
 */
public class Cache extends Hashtable {
    protected int capacity = 1000;
    protected int releaseCount = 10;
    protected boolean withoutLimit = false;

    public Cache() {
        // An initial size of 1333 at load factor 0.75 holds about 1000 entries, the default
        // capacity, before rehashing.
        super(1333,0.75f);
    }
    
    public Cache(boolean withoutLimit){
        this();
        this.withoutLimit = withoutLimit;
    }
    
    public Cache(int capacity) {
        // Same sizing rule as the default constructor, e.g. a capacity of 400 gives a table of
        // 533.
        super((int) ((double) capacity / 0.75),0.75f);
        this.capacity = capacity;
    }

    private void checkSize() {
        // Runs before each insert. Once full, the capacity/releaseCount least-accessed entries are
        // dropped, e.g. 100 of 1000.
        if (this.size() >= capacity) {
            CacheEntry[] entries = getSortedEntries();
            int count = capacity / releaseCount;
            // If capacity is below releaseCount, count is 0 and nothing is removed, so the table
            // can grow past capacity.
            if ((count < entries.length) && (count > 0))  {
                for (int i = 0; i <= count -1; i++) {
                    this.remove(entries[i].getKey());
                }
            }
        }
    }

    /**
     * <p>gets all the possible CacheEntrys and sorts them by number of accesses</P>
     * @return Sorted array
     */
    public synchronized CacheEntry[] getSortedEntries() {
        return getSortedEntries(1);
    }

    /**
     * <p>gets all the possible CacheEntrys and sorts them by <I> compare_type </I>
     * <UL>
     * <LI> 0 = By LastAccessDate
     * <LI> 1 = By No of accesses
     * </UL></P>
     * @return Sorted array
     */
    public synchronized CacheEntry[] getSortedEntries(int compare_type) {
        CacheEntry[] e = new CacheEntry[0];
        Collection c = this.values();
        e = new CacheEntry[c.size()];

        int cnt = 0;
        for (Iterator i = c.iterator(); i.hasNext(); cnt++) {
            e[cnt] = (CacheEntry) i.next();
            if (e[cnt] != null){
                // The compare type is stored on each entry, so it stays set after this call and
                // affects later compareTo calls.
                e[cnt].setCompareType(compare_type);
            }
        }

        // Ascending order puts the lowest counter or oldest access first, and checkSize removes
        // from that end.
        Arrays.sort(e);
        return e;
    }

    /* (non-Javadoc)
     * @see java.util.Hashtable#put(java.lang.Object, java.lang.Object)
     */
    @Override
    public Object put(Object key, Object value) {
        if (!withoutLimit) {
            checkSize();
        }

        // The key must be non-null because toString is called on it. A null value is accepted
        // because the wrapper itself is not null.
        return super.put(key, new CacheEntry(key.toString(), value));
    }

    /* (non-Javadoc)
     * @see java.util.Hashtable#get(java.lang.Object)
     */
    @Override
    public Object get(Object key) {
        CacheEntry ce = (CacheEntry) super.get(key);
        if (ce == null) {
            return null;
        }
        return ce.getValue();
    }

}
