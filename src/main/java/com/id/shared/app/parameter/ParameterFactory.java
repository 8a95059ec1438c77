/*
 * Process-wide registry that maps an integer graph type to a description and a Parameter class,
 * and creates instances reflectively on demand. A type must be registered before newParameter or
 * getDescription returns anything but null.
 */
package com.id.shared.app.parameter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class ParameterFactory {
	
	
	private Map<Integer,String> graphTypeDescription = new HashMap<Integer,String>();
	private Map<Integer,Class<? extends Parameter>> graphTypeParameter = new HashMap<Integer,Class<? extends Parameter>>();
	private static ParameterFactory current;

	private ParameterFactory() {
		
	}
	
	/**
	 * Created lazily without locking; the first call makes the single instance.
	 */
	public static ParameterFactory getInstance()  {
		if (current == null) {
			current = new ParameterFactory();
		}
		return current;
	}
	
	public Parameter newParameter(int graphType) {
		Class<? extends Parameter> clazz = graphTypeParameter.get(new Integer(graphType));
		Parameter returnValue = null;
		// Unregistered types and classes that fail no-argument instantiation both yield null; the
		// latter only print a stack trace.
		if (clazz != null) {
			try {
				returnValue = (Parameter)clazz.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return returnValue;
	}
	
	public String getDescription(int graphType) {
		return graphTypeDescription.get(new Integer(graphType));
	}
	
	public Collection<Integer> getGraphTypes() {
		return graphTypeDescription.keySet();
	}
	
	public void registerParameter(int graphType, String description, Class<? extends Parameter> parameter) {
		graphTypeDescription.put(new Integer(graphType),description);
		graphTypeParameter.put(new Integer(graphType),parameter);

	}

}
