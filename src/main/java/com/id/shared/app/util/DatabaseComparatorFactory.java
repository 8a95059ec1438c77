package com.id.shared.app.util;

import com.id.shared.app.persist.ID_Object;

import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

/**
 * Factory to create a Comparator instance on base of a ComparatorType.
 *
 */
public class DatabaseComparatorFactory
        implements ComparatorTypes {

    /**
     * Lazily filled cache holding one shared comparator per type. It is created on first request
     * and guarded by synchronizing on this map. Since all callers share them, comparators must
     * hold no per-use state.
     */
    private static final Map<TYPE, Comparator> comparators = new EnumMap<TYPE, Comparator>(TYPE.class);

    /**
     * Returns a Comparator instance to compare values of the databases for a specified type.
     * @param ct An instance of ComparatorType
     * @return The appropriate Comparator instance
     * @see ComparatorTypes
     * @throws IllegalArgumentException If no comparator type given, or if it is not known.
     */
    public static Comparator getInstance(TYPE ct)
            throws IllegalArgumentException {
        Comparator c;
        if (ct == null) {
            throw new IllegalArgumentException("no comparator type given: " + ct);
        }
        synchronized (comparators) {
            c = comparators.get(ct);
            if (c == null) {
                c = createInstance(ct);
                comparators.put(ct, c);
            }
        }
        return c;
    }

    /**
     * Returns a Comparator instance to compare values of the databases for a specified type.
     * @param ctIdx The index within the enumerated elements of {@link ComparatorTypes.TYPE}.
     *        The index must be a valid, defined index value for that enumeration,
     *        otherwise an IllegalArgumentException is thrown.
     * @return The appropriate Comparator instance.
     * @throws IllegalArgumentException For bad argument values.
     * @see ComparatorTypes
     */
    public static Comparator getInstance(int ctIdx)
            throws IllegalArgumentException {
        // The index is the enum ordinal, so reordering or inserting TYPE constants changes which
        // comparator an index selects.
        ComparatorTypes.TYPE[] ctTypes = ComparatorTypes.TYPE.values();
        if (ctIdx < 0 || ctIdx >= ctTypes.length) {
            throw new IllegalArgumentException("Unknown or unsupported ComparatorType: " + ctIdx);
        }
        return getInstance(ctTypes[ctIdx]);
    }

    private static Comparator createInstance(TYPE ct) throws IllegalArgumentException {
        Comparator c;
        switch (ct) {
            // Introducing special comparators:
            case IDOBJECT4DATE:
                // compares the creation dates of the ID_Objects
                c = new Comparator<ID_Object>() {

                    // Order: null objects first, then objects with a null creation date, then by
                    // date ascending.
                    public int compare(ID_Object obj1, ID_Object obj2) {
                        if (obj1 == null) {
                            if (obj2 == null) {
                                return 0;
                            } else {
                                return -1;
                            }
                        } else if (obj2 == null) {
                            return 1;
                        }
                        Date d1 = obj1.getCreationDate();
                        Date d2 = obj2.getCreationDate();
                        if (d1 == null) {
                            if (d2 == null) {
                                return 0;
                            } else {
                                return -1;
                            }
                        } else if (d2 == null) {
                            return 1;
                        } else {
                            return (d1.compareTo(d2));
                        }
                    }
                };
                break;//IDOBJECT4DATE

            // Forward to access the basic comparators ("ComparatorFactory")
            default:
                // All other types are delegated to ComparatorFactory; the result is cached by
                // getInstance like the special ones.
                c = ComparatorFactory.getInstance(ct);
        }
        return c;
    }
}
