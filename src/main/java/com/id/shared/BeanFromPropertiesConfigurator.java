/*
 * Builds bean objects from Properties keys of the form prefix.beanName.property. getBeans first
 * groups the matching keys by bean name into BeanProps records, where the special property "class"
 * names the class to create. It then creates each bean by reflection and copies its string
 * properties onto it with BeanUtils. Beans that cannot be created are logged and left out of the
 * result.
 */
package com.id.shared;

import com.id.shared.app.util.Tupel;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BeanFromPropertiesConfigurator {
	private static final Logger log = LoggerFactory.getLogger(BeanFromPropertiesConfigurator.class);
	private Properties props;

	public BeanFromPropertiesConfigurator(Properties props) {
		this.props = props;
	}

	/**
	 * Example: with prefix "db", the keys db.pool.class=x.Pool and db.pool.size=5 give one bean
	 * named pool, created from x.Pool with size set to "5". The order of the returned beans
	 * follows HashMap iteration and is not fixed.
	 */
	public List<Object> getBeans(String propsPrefix) {
		Map<String, BeanProps> beanNames = new HashMap<String, BeanProps>();
		for (Iterator<?> i = props.keySet().iterator(); i.hasNext(); ) {
			String name = (String) i.next();
			Tupel<String, String> segments = getSplitFirstSegment(name);
			String firstSegment = segments.getKey();
			String rest = segments.getValue();
			if (propsPrefix.equals(firstSegment)) {
				String value = props.getProperty(name);
				// getProperty gives null for entries whose value is not a String, so those entries
				// are skipped.
				if (value != null) {
					segments = getSplitFirstSegment(rest);
					firstSegment = segments.getKey();
					rest = segments.getValue();
					// A key with nothing after the bean name, such as db.pool, is ignored. Deeper
					// keys such as db.pool.a.b keep "a.b" as the property name.
					if (rest.length() > 0) {
						BeanProps beanProps = beanNames.get(firstSegment);
						if (beanProps == null) {
							beanProps = new BeanProps(firstSegment);
							beanNames.put(firstSegment, beanProps);
						}
						if ("class".equals(rest)) {
							beanProps.setClassName(value);
						} else
							beanProps.addPropName(rest, value);
					}
				}
			}
		}

		List<Object> beans = new ArrayList<Object>();
		for (Map.Entry<String, BeanProps> entry : beanNames.entrySet()) {
			try {
				Object b = entry.getValue().getBeanInstance();
				beans.add(b);
			} catch (Exception e) {
				log.warn("Cannot instanciate Property bean \"" + entry.getKey() + "\"", e);
			}
		}
		return beans;
	}

	/**
	 * Splits at the first dot. A key without a dot gives the whole key and an empty rest, for
	 * example "a.b.c" gives ("a", "b.c") and "a" gives ("a", "").
	 */
	private Tupel<String, String> getSplitFirstSegment(String key) {
		int i = key.indexOf('.');
		if (i < 0)
			return new Tupel<String, String>(key, "");
		else
			return new Tupel<String, String>(key.substring(0, i), key.substring(i + 1));
	}

	private static class BeanProps {
		private String name;
		private String className;
		private Map<String, String> propNames;

		BeanProps(String beanName) {
			name = beanName;
			propNames = new HashMap<String, String>();
		}

		boolean isClassDeclared() {
			return className != null;
		}

		void setClassName(String className) {
			this.className = className;
		}

		void addPropName(String name, String value) {
			propNames.put(name, value);
		}

		String getName() {
			return name;
		}

		Object getBeanInstance()
			throws InstantiationException,
			IllegalAccessException, ClassNotFoundException,
			InvocationTargetException, NoSuchMethodException {
			Class<?> classObj = Class.forName(className);
			Object bean = classObj.newInstance();
			BeanUtils.copyProperties(bean, propNames);
			return bean;
		}
	}
}
