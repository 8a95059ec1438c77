package com.id.idlogik.serialization.cache;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;

/**
 * Supplies JavaBeans introspection results for a class, so callers can plug in a caching strategy.
 */
public interface BeanCache {


    BeanInfo getBeanInfo(Class<?> clazz) throws IntrospectionException;
  }
