package com.id.shared.log.event;

import com.id.shared.Utils;
import com.id.shared.app.persist.AbstractWatchPersistentModificationsAspect;
import com.id.shared.app.persist.WatchedModifiable;
import com.id.shared.app.util.ComparatorFactory;
import com.id.shared.app.util.TextUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;

/**
 * <p>
 * Export view of local modification of a server side context.
 * </p>
 * 
 */
abstract public class AbstractPersistentModificationLogEvent<T extends WatchedModifiable> extends EventObject implements PersistentModificationLogEvent<T> {

  /**
   * userName
   */
  private final String userName;
  /**
   * Time of the event in ms.<br>
   * For example given by {@link System#currentTimeMillis()}.
   */
  private final long eventTimeMillis;
  private final Class<T> modifiedClass;
  private String fieldName = null;
  /**
   * Starts as Object.class, and setFieldType rejects null, so getFieldType and toString never see
   * a null type.
   */
  private Class fieldType = Object.class;
  private Object fieldValue = null;
  private TYPE eventType = null;
  private T modifiedObject;
  /**
   * Non-null only after disconnect; isDisconnected tests exactly this field.
   */
  private Object modifiedObjectIdentifier = null;

  /**
   * <p>
   * Constructs an PersistentModificationLogEvent.
   * </p>
   * 
   * @param source The object on which the Event initially occurred.
   * @param modified the changed object aware of {@link WatchedModifiable} interface.
   * @throws IllegalArgumentException if source or modified is null.
   */
  protected <S extends AbstractWatchPersistentModificationsAspect> AbstractPersistentModificationLogEvent(S source, T modified) throws IllegalArgumentException {
    // EventObject rejects a null source with IllegalArgumentException, matching the explicit check
    // on modified below.
    super(source);
    if (modified == null) {
      throw new IllegalArgumentException("Persistent modified Object is null");
    }
    // User name and time are captured once at construction and never change afterwards.
    userName = Utils.getUserName();
    eventTimeMillis = System.currentTimeMillis();
    // The runtime class is kept separately, so it stays known after disconnect drops the object
    // reference.
    modifiedClass = (Class<T>) modified.getClass();
    setModifiedObject(modified);
  }

  /**
   * Returns if this event has been disconnected from the modified object, i.e. its identifier has been calculated.
   * 
   * @return true, if the modified object has been disconnected from this event.
   */
  public boolean isDisconnected() {
    return modifiedObjectIdentifier != null;
  }

  /**
   * Disconnects this Event from the changed object.<br>
   * If no disconnection is needed, but also no exception should be thrown if it is already disconnected, simply
   * call this method on each calculation before it takes place.
   * 
   * @see #getObjectIdentifier()
   */
  public void disconnect() throws RuntimeException {
    // Returning early makes repeated calls harmless, so callers may disconnect before every use.
    if (isDisconnected()) {
      return;
    }
    // setObjectIdentifier throws on a null identifier. The object reference is only dropped once
    // an identifier is stored.
    setObjectIdentifier(getObjectIdentifier(getModifiedObject()));
    if (isDisconnected()) {
      setModifiedObject(null);
    }
  }

  protected abstract <I> I getObjectIdentifier(T object) throws IllegalArgumentException;

  /**
   * {@inheritDoc}
   * 
   * @see PersistentModificationLogEvent#getTimeStamp()
   */
  @Override
  public long getTimeStamp() {
    return eventTimeMillis;
  }

  /**
   * {@inheritDoc}
   * 
   * @see PersistentModificationLogEvent#getUserName()
   */
  @Override
  public String getUserName() {
    return userName;
  }

  /**
   * {@inheritDoc}
   *
   * @see PersistentModificationLogEvent#getModifiedClass()
   */
  @Override
  public Class<T> getModifiedClass() {
    return modifiedClass;
  }

  /**
   * Returns the changed object.<br>
   * If this event is disconnected the object will be null. You should always check for {@link #isDisconnected()} before
   * accessing via this method!
   *
   * @return the changed object.
   */
  private T getModifiedObject() {
    return modifiedObject;
  }

  private void setModifiedObject(T modifiedObject) {
    this.modifiedObject = modifiedObject;
  }

  /**
   * {@inheritDoc}
   *
   * @see PersistentModificationLogEvent#getFieldName()
   */
  @Override
  public String getFieldName() {
    return fieldName;
  }

  /**
   * <p>
   * Set name of the modified field.
   * </p>
   * 
   * @param fieldName of the modified field. For example value of the mappedBy attribute of the JPA annotation
   *          {@link javax.persistence.MapKey#name()}.
   * @throws IllegalArgumentException if fieldName is null or empty.
   */
  protected void setFieldName(String fieldName) throws IllegalArgumentException {
    if (TextUtils.isEmpty(fieldName)) {
      throw new IllegalArgumentException("name of modified persistent field is null or empty");
    }
    this.fieldName = fieldName;
  }

  /**
   * {@inheritDoc}
   *
   * @see PersistentModificationLogEvent#getFieldType()
   */
  @Override
  public Class getFieldType() {
    return fieldType;
  }

  /**
   * <p>
   * Set type of the modified field.
   * </p>
   * 
   * @param fieldType type of the modified field.
   * @throws IllegalArgumentException if fieldType is null.
   * @see #getFieldName()
   */
  protected void setFieldType(Class fieldType) throws IllegalArgumentException {
    if (fieldType == null) {
      throw new IllegalArgumentException("type of modified persistent field is null");
    }
    this.fieldType = fieldType;
  }

  /**
   * {@inheritDoc}
   *
   * @see PersistentModificationLogEvent#getFieldValue()
   */
  @Override
  public String getFieldValue() {
    // Arrays are expanded to their contents rather than printed by identity. For example,
    // String[]{"a","b"} gives "[a, b]".
    if (fieldValue == null) {
      return null;
    } else if (fieldValue instanceof Object[]) {
      return Arrays.deepToString((Object[]) fieldValue);
    } else if (fieldValue.getClass().isArray()) {
      // primitive arrays are wrapped so that deepToString can print them
      String wrapped = Arrays.deepToString(new Object[] { fieldValue });
      // Strips the outer brackets added by the wrapper. For example, int[]{1, 2} wraps to "[[1,
      // 2]]" and is returned as "[1, 2]".
      return wrapped.substring(1, wrapped.length() - 1);
    } else {
      return String.valueOf(fieldValue);
    }
  }

  /**
   * <p>
   * Set value of the modified field.
   * </p>
   * 
   * @param fieldValue value of the modified field.
   * @see #getFieldName()
   * @see #getFieldType()
   */
  protected void setFieldValue(Object fieldValue) {
    this.fieldValue = fieldValue;
  }

  /**
   * {@inheritDoc}
   *
   * @see PersistentModificationLogEvent#getEventType()
   */
  @Override
  public TYPE getEventType() {
    return eventType;
  }

  /**
   * <p>
   * Set the type of this modification event.
   * </p>
   * 
   * @param eventType the type of the modification.
   * @throws IllegalArgumentException if eventType is null.
   */
  protected void setEventType(TYPE eventType) throws IllegalArgumentException {
    if (eventType == null) {
      throw new IllegalArgumentException("eventType is null");
    }
    this.eventType = eventType;
  }

  /**
   * {@inheritDoc}
   *
   * @see PersistentModificationLogEvent#getObjectIdentifier()
   */
  @Override
  public String getObjectIdentifier() throws IllegalStateException {
    // Throws until disconnect has run; equals and compareTo ask for it only of disconnected events.
    if (modifiedObjectIdentifier == null) {
      throw new IllegalStateException("Identifier of modified object not yet calculated!");
    }
    return modifiedObjectIdentifier.toString();
  }

  /**
   * <p>
   * Set the identifer of the modified object.<br>
   * The identifier can be any kind of object, but should at leasw provide reasonable {@link Object#equals(Object)} and
   * {@link Object#hashCode()}.
   * </p>
   * 
   * @param objectIdentifier the identifier.
   * @throws NullPointerException if identifier is null.
   */
  private void setObjectIdentifier(Object objectIdentifier) throws NullPointerException {
    if (objectIdentifier == null) {
      throw new NullPointerException("ObjectIdentifier is null");
    }
    modifiedObjectIdentifier = objectIdentifier;
  }

  /*
   * overrides
   */
  /**
   * {@inheritDoc}
   *
   * @see Comparable#compareTo(Object)
   */
  @Override
  public int compareTo(PersistentModificationLogEvent<? extends T> event) {
    if (equals(event)) {
      return 0;
    } else if (event == null) {
      return 1;
    }
    // The long difference is reduced to its sign instead of being cast to int, which could
    // overflow for large gaps.
    long timeDiff = getTimeStamp() - event.getTimeStamp();
    if (timeDiff != 0) {
      // dont verify this event and other objects (expected given object must not be NULL). Timestamp of event should be absolutely correct
      return timeDiff < 0 ? -1 : 1;
    }
    // events without event type sort first
    PersistentModificationLogEvent.TYPE eventType, otherEventType;

    // An event without a type sorts before one with a type.
    if ((eventType = getEventType()) == null) {
      if ((otherEventType = event.getEventType()) != null) {
        return -1;
      }
    } else {
      if ((otherEventType = event.getEventType()) == null) {
        return 1;
      }
    }

    /*
     * sort of change infos.
     */
    int diff = eventType == null ? 0 : eventType.ordinal() - otherEventType.ordinal();
    // The order follows TYPE's declaration order, so ADD sorts before REMOVE, UPDATE, NEW and
    // DELETE.
    if (diff != 0) {
      // first sort by eventtype!
      return diff;
    }

    // Ties are broken alphabetically by class name, then field type name, field name, value
    // string, user name and identifier.
    Comparator comp = ComparatorFactory.getInstance(ComparatorFactory.CT_ALPHABETICAL);
    int sort; // sort by
    sort = comp.compare(getModifiedClass().getName(), event.getModifiedClass().getName());
    if (sort != 0) {
      return sort;
    } else {
      /*
       * sort by modified field
       */
      sort = comp.compare(getFieldType().getName(), event.getFieldType().getName());
      if (sort != 0) {
        return sort;
      } else {
        sort = comp.compare(getFieldName(), event.getFieldName());
        if (sort != 0) {
          return sort;
        } else if ((sort = comp.compare(getFieldValue(), event.getFieldValue())) != 0) {
          return sort;
        } else if ((sort = comp.compare(getUserName(), event.getUserName())) != 0) {
          return sort;
        } else {
          // An event not yet disconnected has no identifier yet and counts as null.
          String objIdent = isDisconnected() ? getObjectIdentifier() : null;
          Object argobjIdent = event instanceof AbstractPersistentModificationLogEvent && !((AbstractPersistentModificationLogEvent) event).isDisconnected() ? null : event.getObjectIdentifier();
          return comp.compare(objIdent, argobjIdent == null ? null : argobjIdent.toString());
        }
      }
    }
  }

  /**
   * {@inheritDoc}
   *
   * @see Object#equals(Object)
   */
  @Override
  public boolean equals(Object o) {
    // The null test is redundant beside instanceof, which is already false for null.
    if (o == null || !(o instanceof AbstractPersistentModificationLogEvent)) {
      return false;
    }
    AbstractPersistentModificationLogEvent event = (AbstractPersistentModificationLogEvent) o;

    if (getTimeStamp() != event.getTimeStamp()) {
      return false;
    }
    if (getEventType() == null ? event.getEventType() != null : !getEventType().equals(event.getEventType())) {
      return false;
    }
    if (getFieldName() == null ? event.getFieldName() != null : !getFieldName().equals(event.getFieldName())) {
      return false;
    }
    if (getFieldType() == null ? event.getFieldType() != null : !getFieldType().equals(event.getFieldType())) {
      return false;
    }
    if (getFieldValue() == null ? event.getFieldValue() != null : !getFieldValue().equals(event.getFieldValue())) {
      return false;
    }
    if (getModifiedClass() == null ? event.getModifiedClass() != null : !getModifiedClass().equals(event.getModifiedClass())) {
      return false;
    }
    if (isDisconnected() ? !event.isDisconnected() || !getObjectIdentifier().equals(event.getObjectIdentifier()) : event.isDisconnected()) {
      return false;
    }
    if (getUserName() == null ? event.getUserName() != null : !getUserName().equals(event.getUserName())) {
      return false;
    }
    if (getModifiedObject() == null ? event.getModifiedObject() != null : !getModifiedObject().equals(event.getModifiedObject())) {
      return false;
    }

    return true;
  }

  /**
   * {@inheritDoc}
   *
   * @see Object#hashCode()
   */
  @Override
  public int hashCode() {
    // The cast keeps only the low 32 bits of the time. The optional parts are added only when set.
    int i = (int) eventTimeMillis + (modifiedClass.hashCode() << 2) + (fieldType.hashCode() << 4);
    if (fieldValue != null) {
      i += getFieldValue().hashCode() << 8;
    }
    if (fieldName != null) {
      i += fieldName.hashCode() << 16;
    }
    if (modifiedObjectIdentifier != null) {
      i += modifiedObjectIdentifier.hashCode() << 32;
    }
    return i;
  }

  @Override
  public String toString() {
    // The string holds user, type, time, class, field name, value and type simple name; it omits
    // the object identifier.
    StringBuffer strBuff = new StringBuffer();
    strBuff.append("[").append(getUserName()).append(":").append(getEventType()).append("]");
    strBuff.append("@").append(new Date(getTimeStamp()));
    strBuff.append(": ").append(getModifiedClass()).append(".").append(getFieldName()).append("=");
    strBuff.append("'").append(getFieldValue()).append("' (").append(getFieldType().getSimpleName()).append(")");
    return strBuff.toString();
  }
}
