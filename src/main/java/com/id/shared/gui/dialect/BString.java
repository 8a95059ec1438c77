/*
 * Holds a class, a key and optional format arguments, and looks the text up only in toString, so
 * the result follows whatever default locale is current at that moment.
 */
package com.id.shared.gui.dialect;

public class BString
{

  private final Class theClass;
  private final String key;
  private final Object[] compoundArgs;

  public BString(String key)
  {
    this((Class) null, key);
  }

  public BString(Object target, String key)
  {
    this(target, key, (Object[]) null);
  }

  public BString(Class target, String key)
  {
    this(target, key, (Object[]) null);
  }

  public BString(Object target, String key, Object... compoundArgs)
  {
    // A null target yields a null class, which BDialect.getString resolves against the global text
    // only.
    this(target == null ? (Class) null : target.getClass(), key, compoundArgs);
  }

  public BString(Class theClass, String key, Object... compoundArgs)
  {
    this.key = key;
    this.theClass = theClass;
    this.compoundArgs = compoundArgs;
  }

  @Override
  public String toString()
  {
    return BDialect.getString(theClass, key, compoundArgs);
  }
}
