/*
 * Combines several AbstractFileFilter instances with a logical OR. accept(File) lets directories
 * through, then passes the parent directory and name to accept(File, String), which asks each
 * member filter in insertion order and stops at the first that accepts. The members live in a
 * LinkedHashSet, and the Set methods delegate to it. Every removing path (remove, removeAll,
 * retainAll, clear and the iterator's remove) first checks that at least one filter would remain,
 * because getDescription reads the first member.
 */
package com.id.shared.io;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Ein Menge von miteinander verodeten AbstractFileFilters.
 * Dieser {@link AbstractFileFilter} erschafft eine Feilter-Menge (Oder-Verknuepfung).
 * Wenn ein Dateifilter {@link AbstractFileFilter#accept(java.io.File)}
 * ein <code>File</code> akzeptiert, wird <code>true</code> zurueckgegeben.
 *
 * @see AbstractFileFilter
 * @see Set
 * @see LinkedHashSet
 */
public class AbstractFileFilterSet extends AbstractFileFilter implements Set<AbstractFileFilter> {

  private final Collection<AbstractFileFilter> abstractFileFilters;

  /**
   * Duplicates collapse in the LinkedHashSet, so new AbstractFileFilterSet(a, a) has size 1; a
   * null or empty array throws.
   */
  public AbstractFileFilterSet(AbstractFileFilter... abstractFileFilters) throws IllegalArgumentException {
    if (abstractFileFilters == null || abstractFileFilters.length == 0)
      throw new IllegalArgumentException("Constructor without any FileFilter is not supported!");
    this.abstractFileFilters = new LinkedHashSet<AbstractFileFilter>();
    for (int i = 0; i < abstractFileFilters.length; i++) this.abstractFileFilters.add(abstractFileFilters[i]);
  }

  /**
   * Relies on the set never being empty; the first filter added supplies the description.
   */
  public String getDescription() {return this.abstractFileFilters.iterator().next().getDescription();}

  public boolean accept(File pathname) {
    if (pathname == null) return false;
    // Directories pass without consulting any member filter.
    if (pathname.isDirectory()) return true;
    return accept(pathname.getParentFile(), pathname.getName());
  }

  public boolean accept(File dir, String name) {
    if (name == null || name.length() < 1) return false;
    for (AbstractFileFilter filter : abstractFileFilters) if (filter.accept(dir, name)) return true;
    return false;
  }

  public int size() {return this.abstractFileFilters.size();}

  public boolean isEmpty() {return this.abstractFileFilters.isEmpty();}

  public boolean contains(Object o) {return this.abstractFileFilters.contains(o);}

  public Iterator<AbstractFileFilter> iterator() {return new IteratorImpl(this.abstractFileFilters);}

  public Object[] toArray() {return this.abstractFileFilters.toArray();}

  public <T> T[] toArray(T[] a) {return this.abstractFileFilters.toArray(a);}

  public boolean add(AbstractFileFilter abstractFileFilter) {return this.abstractFileFilters.add(abstractFileFilter);}

  public boolean remove(Object o) {
    // The check uses the current size, not whether o is present: with one filter, remove throws
    // even for an object not in the set.
    assertRemoveNotLast();
    return this.abstractFileFilters.remove(o);
  }

  public boolean containsAll(Collection<?> c) {return this.abstractFileFilters.containsAll(c);}

  public boolean addAll(Collection<? extends AbstractFileFilter> c) {return this.abstractFileFilters.addAll(c);}

  public boolean removeAll(Collection<?> c) {
    if (c == null || c.isEmpty()) return false;
    // Throws only when c would empty the set; with filters {a, b}, removeAll of {a} succeeds while
    // removeAll of {a, b, x} throws.
    if (c.containsAll(this.abstractFileFilters)) assertRemoveNotLast(Collections.emptyList());
    return this.abstractFileFilters.removeAll(c);
  }

  public boolean retainAll(Collection<?> c) {
    // A null, empty or disjoint c would leave nothing, so it throws; an overlapping c keeps at
    // least one shared filter.
    if (c == null || c.isEmpty() || Collections.disjoint(this.abstractFileFilters, c))
      assertRemoveNotLast(Collections.emptyList());
    return this.abstractFileFilters.retainAll(c);
  }

  /**
   * Never clears: the empty list passed in always fails the size check, so this always throws.
   */
  public void clear() throws UnsupportedOperationException {assertRemoveNotLast(Collections.emptyList());}

  private void assertRemoveNotLast() throws UnsupportedOperationException {assertRemoveNotLast(this.abstractFileFilters);}

  /**
   * Fails when c holds fewer than two elements, meaning a removal from the current set would leave
   * it empty; callers pass an empty list to force the failure.
   */
  private static void assertRemoveNotLast(Collection c) throws UnsupportedOperationException {
    if (c == null || c.size() < 2) throw new UnsupportedOperationException(
        "removing last " + AbstractFileFilter.class.getSimpleName() + "-Element is not allowed!");
  }

  /**
   * Wraps the set's iterator so that removing through it obeys the same at-least-one rule.
   */
  private static class IteratorImpl implements Iterator<AbstractFileFilter> {

    private final Iterator<AbstractFileFilter> abFiFiIt;
    private final Collection<AbstractFileFilter> filters;

    public IteratorImpl(Collection<AbstractFileFilter> filters) {
      this.filters = filters;
      this.abFiFiIt = this.filters.iterator();
    }

    public boolean hasNext() {return this.abFiFiIt.hasNext();}

    public AbstractFileFilter next() {return this.abFiFiIt.next();}

    public void remove() throws UnsupportedOperationException {
      // Checks the size before removing, so with {a, b} the first removal through the iterator
      // works and the second throws.
      assertRemoveNotLast(filters);
      this.abFiFiIt.remove();
    }
  }
}
