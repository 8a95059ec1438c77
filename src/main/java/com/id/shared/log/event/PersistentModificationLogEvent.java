package com.id.shared.log.event;

import com.id.shared.app.persist.WatchedModifiable;

/**
 * <p>
 * This interface represents the modificationinformation of property(ies) of {@link javax.persistence.Entity}, which
 * were changed in client context and must now be saved to the server context.<br>
 * For serialisation of changes an implementation of this interface should provide a serializable state. If the
 * implemented instance is not serializable, the client and/or server are not able to persist changes.
 * </p>
 * 
 * @see AbstractPersistentModificationLogEvent
 */
public interface PersistentModificationLogEvent<T extends WatchedModifiable> extends Comparable<PersistentModificationLogEvent<? extends T>> {

  /**
   * <p>
   * Returns the name of the modified field.
   * </p>
   * 
   * @return the name of the modified field.
   */
  public String getFieldName();

  /**
   * <p>
   * Returns the type of the modified field.
   * </p>
   * 
   * @return the field type.
   */
  public Class getFieldType();

  /**
   * <p>
   * Returns the new value of the modified fields as string.
   * </p>
   * 
   * @return value of the modified field.
   */
  public <V> V getFieldValue();

  /**
   * <p>
   * Returns the class of the modified object.<br>
   * Helpful, if the object getting modified could not be reidentified, e.g. after persisting, and the string
   * representation of the object identifier is necessary!
   * </p>
   *
   * @return the modified class type.
   */
  public Class<T> getModifiedClass();

  /**
   * <p>
   * Returns the time in ms when this event occured.
   * </p>
   * 
   * @return the time in ms.
   */
  public long getTimeStamp();

  /**
   * <p>
   * Returns the name of the user who changed the persistent object property.
   * </p>
   * 
   * @return the username who initiated the modification.
   */
  public String getUserName();

  /**
   * <p>
   * Returns the eventtype.
   * </p>
   * 
   * @return {@link PersistentModificationLogEvent.TYPE} enumeration.
   */
  public PersistentModificationLogEvent.TYPE getEventType();

  /**
   * <p>
   * Returns the object identifier of the modified object.
   * </p>
   * 
   * @return the object identifier.
   */
  public <I> I getObjectIdentifier();

  /**
   * The declaration order is the secondary sort key in compareTo, so reordering or inserting
   * constants changes how events sort. The implementation's constructors produce UPDATE for field
   * changes and NEW or DELETE for whole objects. getFieldValue is generic here, but the abstract
   * event returns a String.
   */
  enum TYPE {
    ADD, REMOVE, UPDATE, NEW, DELETE
  };
}
