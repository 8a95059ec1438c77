package com.id.shared.app.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Read-Only {@link Iterator}-Implementation.
 * 
 * <pre>
 * protected ReadOnlyIterator<File> getFileIterator() {
 * 	return ReadOnlyIterator.getInstance(getFileList().iterator());
 * }
 * 
 * protected List<File> getFileList() {
 * 	List<File> fileList = new ArrayList<File>();
 * 	File directory = new File(&quot;./work&quot;);
 * 	if (directory.isDirectory()) {
 * 		File[] files = directory.listFiles();
 * 		for (File file : files) {
 * 			fileList.add(file);
 * 		}
 * 	}
 * 	return fileList;
 * }
 * 
 * public void process() {
 * 	ReadOnlyIterator&lt;File&gt; iterator = getFileIterator();
 * 	while (iterator.hasNext()) {
 * 		File f = iterator.next();
 * 		// do something with file
 * 	}
 * }
 * </pre>
 */
public abstract class ReadOnlyIterator<E> implements Iterator<E> {

    /**
     * Untersagt die Entfernung von Elementen mittels {@link Iterator#remove()}, falls noch nicht
     * durch Implementation untersagt.
     * 
     * @see Iterator#remove()
     */
    @Override
    public final void remove() throws UnsupportedOperationException {
        // Final, so no subclass can re-enable removal; wrapped iterators never receive remove.
        throw new UnsupportedOperationException("denied for readonly access!");
    }

    /**
     * Klasse für einen leeeren {@link ReadOnlyIterator}.
     * <p>
     * Mutter-Klasse muss die Read-Only-Anforderungen sicherstellen und die internen Fehlerconditions
     * behandeln.
     */
    private static final ReadOnlyIterator EMPTY_ITERATOR = new ReadOnlyIterator() {
        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public Object next() {
            // hasNext is always false, so next always throws, as Iterator requires.
            throw new NoSuchElementException("iterator has no further element");
        }
    };

    /**
     * Liefert eine {@link ReadOnlyIterator}-Instanz mit den
     * Elementen von <code>iterable</code>.
     * 
     * @param iterable darf <code>null</code> sein; dann wird ein leerer Iterator geliefert.
     * @return
     * @see #getInstance(Iterator)
     */
    @SuppressWarnings("unchecked")
    public static <E> ReadOnlyIterator<E> getInstance(Iterable<E> iterable) throws IllegalArgumentException {
        if (iterable == null) {
            // One shared instance serves every element type. The unchecked cast cannot fail at
            // use, because next never returns an element.
            return EMPTY_ITERATOR;
        } else {
            return getInstance(iterable.iterator());
        }
    }

    /**
     * Liefert eine {@link ReadOnlyIterator}-Instanz mit den Eigenschaften von
     * <code>iterator</code>.
     * 
     * @param iterator darf <code>null</code> sein; dann wird ein leerer Iterator geliefert.
     * @return
     * @see #getInstance(Iterable)
     */
    @SuppressWarnings("unchecked")
    public static <E> ReadOnlyIterator<E> getInstance(final Iterator<E> iterator) {
        if (iterator == null) {
            return EMPTY_ITERATOR;
        } else if (iterator instanceof ReadOnlyIterator<?>) {
            return (ReadOnlyIterator<E>) iterator;
        } else {
            // The wrapper only delegates hasNext and next. It shares its position with the given
            // iterator, so advancing either one advances both.
            return new ReadOnlyIterator<E>() {

                @Override
                public boolean hasNext() {
                    return iterator.hasNext();
                }

                @Override
                public E next() {
                    return iterator.next();
                }
            };
        }
    }
}
