package com.id.shared.serialization.pages;

/**
 * Interface for Holder that encapsulate a Offset for reading and writing
 * information into a buffer.
 * 
 * Used for writing in {@link Page#getLastFreeOffset()} and for reading in
 * {@link Page#getLastReadOffsetHolder()}.
 * 
 *
 */
public interface OffsetHolder {

  /**
   * Offset of the value encapsulated by the Class implementing this interface.
   * 
   * @return The value of the offset of the encapsulated attribute. 
   */
  public int getOffset();

  /**
   * Set the offset. (called after read e.g.). We need the variable to set the
   * offset after we read a value. Otherwise you have to read and increase in
   * the same step.
   * 
   * @param offset Offset to set
   */
  public void setOffset(int offset);

}
