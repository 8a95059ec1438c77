package com.id.shared.serialization;

/**
 * Marker interface for classes that can be serialized/deserialized to/from 
 * buffers.
 */
public interface Serializer {

  
}
