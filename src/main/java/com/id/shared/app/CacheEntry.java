package com.id.shared.app;

import java.util.Calendar;
import java.util.Date;

public class CacheEntry implements Comparable {
    public static final int COMPARE_BY_LASTACCESSDATE = 0;
    public static final int COMPARE_BY_COUNTER = 1;
    
    protected String key = "";
    protected Object value = null;
    protected long creationDate = 0;
    protected long lastAccessDate = 0;
    /**
     * Starts at 1 for the insertion. Every getValue and setValue call adds one.
     */
    protected long counter = 1;
    /**
     * Cache.getSortedEntries overwrites this on each sort and uses counter order by default.
     */
    protected int compare_type = COMPARE_BY_LASTACCESSDATE;

    /**
     * Constructor
     * @param key the id
     * @param value the cached data
     */
    public CacheEntry(String key, Object value) {
        this.key = key;
        this.value = value;
        // Both times are milliseconds since the epoch, compared later as Dates.
        this.creationDate = Calendar.getInstance().getTime().getTime();
        this.lastAccessDate = Calendar.getInstance().getTime().getTime();
    }

    /**
     * gets last access date
     * @return last access date
     */
    public Date getLastAccessDate() {
        return new Date(lastAccessDate);
    }
    
    /**
     * @return the Creation Date
     */
    public Date getCreationDate(){
        return new Date(creationDate);
    }
    
    /**
     * @return returns the counter of all calls
     */
    public long getCounter() {
        return counter;
    }
    
    /**
     * Resets the given counter to <b>count</b>
     * @param count the given counter
     */
    public void setCounter(long count) {
        try {
            this.counter = count;    
        } catch(Exception e) {
            this.counter = 0;
        }
        
    }
    
    /**
     * Resets the Counter to 0
     */ 
    public void resetCounter() {
        this.counter = 0;
    }
    
    /**
     * @return returns what kind of compare is used
     */
    public int getCompareType(){
        return this.compare_type;
    }

    /**
     * sets The compare type
     */
    public void setCompareType(int compare_type){
        this.compare_type = compare_type;
    }
    
    /**
     * Compares the items
     */
    @Override
    public int compareTo(Object o) {
        // Other object types and unknown compare types compare as equal, so the stable object sort
        // keeps their relative order.
        if (o instanceof CacheEntry) {
            switch(compare_type) {                
                // Only this entry's compare type decides the ordering; the other entry's type is
                // ignored.
                case COMPARE_BY_LASTACCESSDATE : return  getLastAccessDate().compareTo(((CacheEntry)o).getLastAccessDate());
                case COMPARE_BY_COUNTER : return new Long(this.counter).compareTo(new Long(((CacheEntry)o).getCounter()));
            }
        } 
        return 0;
    }
    /**
     * gets key
     * @return key
     */
    public String getKey() {
        return key;
    }

    /**
     * gets data
     * @return data
     */
    public Object getValue() {
        // Reading counts as an access, which changes this entry's position in the order checkSize
        // uses for removal.
        this.lastAccessDate = Calendar.getInstance().getTime().getTime();
        this.counter++;
        return value;
    }

    /**
     * sets data for entry
     * @param obj data
     */
    public void setValue(Object obj) {
        this.lastAccessDate = Calendar.getInstance().getTime().getTime();
        this.counter++;
        this.value = obj;
    }
    
    
}
