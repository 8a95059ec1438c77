package com.id.shared.log.event;

import com.id.shared.app.persist.AbstractWatchPersistentModificationsAspect;
import com.id.shared.app.persist.WatchedModifiable;

import org.aspectj.lang.reflect.FieldSignature;

/**
 * <p>
 * This class represents the modification of property(ies) of {@link javax.persistence.Entity}, which were changed in
 * client context and must now be saved to the server context.
 * </p>
 * 
 * @see AbstractPersistentModificationLogEvent
 * @see AbstractWatchPersistentModificationsAspect
 */
public class PersistentModificationLogEventImpl<T extends WatchedModifiable> extends AbstractPersistentModificationLogEvent {

  /**
   * <p>
   * Constructs an PersistentModificationLogEvent / UPDATE.
   * </p>
   *
   * @param <S> type of aspect util for watching persistent modifications.
   * @param source The object on which the Event initially occurred.
   * @param newFieldValue the new value of the modified field.
   * @param modifiedField field which was modified in {@link javax.persistence.Entity}. Cannot be null!
   * @param modified the changed object aware of {@link WatchedModifiable} interface.
   * @throws NullPointerException if modifiedField is null.
   */
  public <S extends AbstractWatchPersistentModificationsAspect> PersistentModificationLogEventImpl(S source, Object newFieldValue, FieldSignature modifiedField, T modified) throws NullPointerException {
    // The superclass constructor must run first, so a null modified object fails with
    // IllegalArgumentException before modifiedField is checked.
    super(source, modified);
    if (modifiedField == null) {
      throw new NullPointerException("FieldSignatur is null");
    }
    // setFieldName throws IllegalArgumentException for an empty or null name, even though this
    // constructor declares only NullPointerException.
    setFieldName(modifiedField.getName());
    setFieldType(modifiedField.getFieldType());
    setFieldValue(newFieldValue);
    setEventType(PersistentModificationLogEvent.TYPE.UPDATE);
  }

  /**
   * <p>
   * Constructs an PersistentModificationLogEvent / NEW or DELETE.
   * </p>
   * 
   *
   * @param <S> type of aspect util for watching persistent modifications.
   * @param source The object on which the Event initially occurred.
   * @param modified the new or deleted object aware of {@link WatchedModifiable} interface.
   * @param eventType either {@link PersistentModificationLogEvent.TYPE#NEW} or {@link PersistentModificationLogEvent.TYPE#DELETE}.
   * @throws IllegalArgumentException if eventType is not new or delete or null.
   */
  public <S extends AbstractWatchPersistentModificationsAspect> PersistentModificationLogEventImpl(S source, T modified, PersistentModificationLogEvent.TYPE eventType) throws IllegalArgumentException {
    super(source, modified);
    if (eventType == null) {
      throw new IllegalArgumentException("No eventType given");
    }
    // Only NEW and DELETE are accepted. Field name, type and value keep their defaults: null,
    // Object.class and null.
    switch (eventType) {
    case NEW:
    case DELETE:
      // allowed types
      setEventType(eventType);
      break;
    default:
      throw new IllegalArgumentException("Invalid eventType given");
    }
  }

  /**
   * {@inheritDoc}
   *
   * @see AbstractPersistentModificationLogEvent#getObjectIdentifier(WatchedModifiable)
   */
  // "wrap" protected method.
  @Override
  protected Object getObjectIdentifier(WatchedModifiable object) throws IllegalArgumentException {
    // The identifier comes from the aspect passed as source. The cast fails if source is not that
    // aspect.
    return ((AbstractWatchPersistentModificationsAspect) source).getObjectIdentifier(object);
  }
}
