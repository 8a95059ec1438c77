package com.id.shared.app;

/**
 * A raw data block held as a value of an {@link Entry}.
 */
public interface RawData {
}
