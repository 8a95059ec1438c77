/*
 * Caches JavaBeans introspection results per class in a concurrent map, so each class is
 * introspected only once.
 */
package com.id.idlogik.serialization.cache;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultBeanCache implements BeanCache {

    private final Map<Class<?>, BeanInfo> beanInfoCache = new ConcurrentHashMap<>();


    private BeanInfo getSafeBeanInfo(final Class<?> clazz) {
      try {
        // Using Object.class as the stop class leaves out Object's own properties, such as the
        // class property from getClass.
        return Introspector.getBeanInfo(clazz, Object.class);
      }
      catch (IntrospectionException ex) {
        // Wraps the checked exception because the computeIfAbsent mapping function cannot throw
        // it.
        throw new IllegalStateException("Internal exception", ex);
      }
    }

    @Override
    public BeanInfo getBeanInfo(final Class<?> clazz) {

      return this.beanInfoCache.computeIfAbsent(clazz, this::getSafeBeanInfo);
    }
  }
