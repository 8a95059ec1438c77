/*
 * Copies JavaBeans and their containers by reflection, and finds bean properties by name.
 * cloneBean recurses through an object graph with one identity map per top-level call, so an
 * object reached twice or through a cycle is copied once and every reference points at that copy.
 * Wrapper types, primitives, String and Class are returned unchanged. Collections, maps and arrays
 * are rebuilt element by element. Objects with a public clone() use it, and any other object is
 * rebuilt through its no-argument constructor and its getter/setter pairs.
 */
package com.id.shared.app.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BeanUtils {
	
	private static final Logger logger = LoggerFactory.getLogger(BeanUtils.class);
	
	/**
	 * Holds the types that cloneBean returns as the same object instead of copying.
	 */
	private static Set<Class> notClonablePrimitives = new HashSet<Class>();
	
	static	{
		notClonablePrimitives.add(int.class);
		notClonablePrimitives.add(long.class);
		notClonablePrimitives.add(double.class);
		notClonablePrimitives.add(float.class);
		notClonablePrimitives.add(short.class);
		notClonablePrimitives.add(Integer.class);
		notClonablePrimitives.add(Long.class);
		notClonablePrimitives.add(Double.class);
		notClonablePrimitives.add(Float.class);
		notClonablePrimitives.add(Short.class);
		notClonablePrimitives.add(Byte.class);
		notClonablePrimitives.add(byte.class);
		notClonablePrimitives.add(String.class);
		notClonablePrimitives.add(char.class);
		notClonablePrimitives.add(Character.class);
		notClonablePrimitives.add(Boolean.class);
		notClonablePrimitives.add(boolean.class);
		notClonablePrimitives.add(Class.class);
	}

	/**
	 * shallow <code>cloneBean</code>
	 * 
	 * see {@link #cloneBean(Object, boolean)}
	 */
	public static Object cloneBean(Object o){
		return cloneBean(o,false);
	}
	
	/**
	 * this method clones a Bean
	 * 
	 */

	public static Object cloneBean(Object o,boolean deep){	
		// IdentityHashMap compares keys by reference, so two equal but distinct objects each get
		// their own copy.
		return cloneBean(o,deep,new IdentityHashMap());
	}	

	private static Object cloneBean(Object o,boolean deep, Map alreadyCloned){
		Object clone = null;
		try {
			if (o==null)
				return null;
			if (alreadyCloned.containsKey(o))
				return alreadyCloned.get(o);
			Class<? extends Object> c = o.getClass();
			if (notClonablePrimitives.contains(c))
				return  o;
			else if (o instanceof Collection) {
				// Needs an accessible no-argument constructor of the same class, or the call ends
				// in IllegalStateException. The new container is registered before its items are
				// cloned, so a collection that contains itself resolves to the new one. Items are
				// cloned recursively whatever deep says.
				clone = c.newInstance();
				alreadyCloned.put(o, clone);
				for (Object item: (Collection)o) {
					Object clonedItem = cloneBean(item, deep, alreadyCloned);
					((Collection)clone).add(clonedItem);
				}
				return clone;
			}
			else if (o instanceof Map) {
				clone = c.newInstance();
				alreadyCloned.put(o, clone);
				Iterator<Map.Entry> it = ((Map)o).entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = it.next();	
					Object clonedKey = cloneBean(entry.getKey(), deep, alreadyCloned);
					Object clonedValue = cloneBean(entry.getValue(), deep, alreadyCloned);
					((Map)clone).put(clonedKey, clonedValue);
				}
				return clone;
			}
			
			
			// check if object has a clone method
			Method cloneMeth = null;
			try {
				// getMethod finds only public methods, and for array classes it does not find
				// clone. Arrays therefore reach the array branch below.
				cloneMeth = o.getClass().getMethod("clone", (Class[])null);
			} catch (NoSuchMethodException nme) {
				// do nothing
			}
			
			if (cloneMeth!=null && Modifier.isPublic(cloneMeth.getModifiers())) {		    
				clone = cloneMeth.invoke(o,(Object[])null);
				alreadyCloned.put(o, clone);
				return clone;
			} 
			else {
			    try {			 
			    	if (c.isArray()) {

			    		int l = Array.getLength(o);
			    		clone = Array.newInstance(c.getComponentType(),l);
			    		alreadyCloned.put(o, clone);
			    		for (int i=0; i<l; i++) {
			    			Object el = Array.get(o, i);
			    			Object elClone = cloneBean(el, deep, alreadyCloned);
			    			Array.set(clone,i,elClone);
			    		}
			    	} else {
			    		clone = c.newInstance();
			    		alreadyCloned.put(o, clone);
			    		BeanInfo info = Introspector.getBeanInfo(c);
			    		if (info != null) {
			    			PropertyDescriptor descriptor[] = info.getPropertyDescriptors();
			    			for (int i = 0; i < descriptor.length; i++) {
			    				PropertyDescriptor desc = descriptor[i];

			    				Method readMeth = desc.getReadMethod();
			    				Method writeMeth = desc.getWriteMethod();
			    				// Only properties with both a getter and a setter are copied.
			    				// Without deep, both beans end up holding the same value object,
			    				// for example one shared List.
			    				if (readMeth != null && writeMeth != null) {
			    					Object value = readMeth.invoke(o, (Object[])null);
			    					if (deep)
			    						value = cloneBean(value, deep, alreadyCloned);		
			    					logger.info(writeMeth.getName()+"("+value+")");
			    					writeMeth.invoke(clone,value);
			    				} else {
			    					// The class property from getClass has no setter, so it is
			    					// skipped without a warning.
			    					if (!desc.getName().equals("class"))
			    						logger.warn("Kann Eigenschaft "+desc.getName() + " nicht klonen.");
			    				}
			    			}
			    		}
			    	}			    
			    }
			    catch (InstantiationException ise) {
			    	// A class that cannot be instantiated is not copied: the original object is
			    	// returned and stays registered with the unfilled clone only if put already
			    	// ran.
			    	clone = o;
			    }
			}
		} catch (Exception ex) {
			// Any other failure, such as an inaccessible constructor or a getter or setter that
			// throws, aborts the whole clone with IllegalStateException.
			throw new IllegalStateException("Kann "+o.getClass().getName()+" nicht klonen.", ex);
		}
	    return clone;
	}

	/**
	 * Finds a property by exact, case-sensitive name. It returns null for a null name, when no
	 * property matches, or when introspection fails.
	 */
	public static PropertyDescriptor getPropertyDescriptor(Class beanClass, String fieldName) {
		if (fieldName==null)
			return null;
	    BeanInfo info;
		try {
			info = Introspector.getBeanInfo(beanClass);
		    if (info != null) {
		    	PropertyDescriptor descriptor[] = info.getPropertyDescriptors();
		    	for (int i=0; i < descriptor.length; i++) {
		    		PropertyDescriptor desc = descriptor[i];
		    		if (desc.getName().equals(fieldName))
		    			return desc;
		    	}
		    }
		} catch (IntrospectionException e) {
		}
	    return null;
	}

}
