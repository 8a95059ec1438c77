package com.id.shared.xml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.helpers.AttributesImpl;

/**
 * Wrapper für XML Attribute. Attributnamen müssen im QName Format sein.
 * 
 *
 */
public class XMLAttributes implements Map<String,String> {
	
	private AttributesImpl attrs;
	
	private boolean filterInvalidChars;
	
	/**
	 * Constructs an empty attribute set.
	 * Werte mit ungültigen XML Zeichen WERDEN gefiltert (siehe {@link #XMLAttributes(boolean)}).
	 */
	public XMLAttributes() {
		this(true);
	}

	/**
	 * Constructs an empty attribut set.
	 * @param filterInvalidChars Werte mit ungültigen XML Zeichen filtern?
	 * @see {@link XMLDocument#filterXMLString(String)}
	 */
	public XMLAttributes(boolean filterInvalidChars) {
		this.filterInvalidChars = filterInvalidChars;
		
		attrs = new AttributesImpl();
	}

	/**
	 * Constructs an attribut set from a list of Strings in the format "name1", "value1", "name2", "value2", ...
     * Werte mit ungültigen XML Zeichen WERDEN gefiltert (siehe {@link #XMLAttributes(boolean, String...)}).
	 */
	public XMLAttributes(String... attributes) {
		this(true, attributes);
	}

	/**
	 * Constructs an attribut set from a list of Strings in the format "name1", "value1", "name2", "value2", ...
	 * @param filterInvalidChars Werte mit ungültigen XML Zeichen filtern?
	 * @see {@link XMLDocument#filterXMLString(String)}
	 */
	public XMLAttributes(boolean filterInvalidChars, String... attributes) {
		this.filterInvalidChars = filterInvalidChars;
	
		attrs = new AttributesImpl();
		for (int i = 1; i < attributes.length; i+=2) {
			String key = attributes[i-1];
			String value = attributes[i];
			if (value != null)
				addAttribute(key, value);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.AttributesImpl#addAttribute(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public void addAttribute(String uri, String localName, String qName, String type, String value) {
		
		if (attrs.getValue(qName) == null) {
			if (value != null)
				attrs.addAttribute(uri, qName, qName, type, value);
		}
	}
	
	
	/**
	 * Fügt einen neuen String mit Attributen hinzu.
	 * @param name The attribut name, not null.
	 * @param value The attribute value.
	 */
	public void addAttribute(String name, String value) {
		
		if (attrs.getValue(name) == null) {
			if (value != null) {
				value = filterString(value);
				attrs.addAttribute(null, null, name, "CDATA", value);
			}
		}
	}

	/**
	 * Filters all invalid XML characters iff {@link #filterInvalidChars} is set to true.
	 * @param value
	 * @return
	 */
	public String filterString(String value) {
		if (!this.filterInvalidChars)
			return value;
		
		String newString = XMLDocument.filterXMLString(value);
		if (newString != value) {
			System.err.println("Invalid XML characters in \"" + value + "\"");
		}
		
		return newString;
	}
	
	/**
	 * Fügt einen integer Wert als Attribut hinzu.
	 * @param name The attribut name, not null.
	 * @param value The attribute value.
	 */
	public void addAttribute(String name, int value) {
		addAttribute(name, Integer.toString(value));
	}
	
	/**
	 * Fügt einen long Wert als Attribut hinzu.
	 * @param name The attribut name, not null.
	 * @param value The attribute value.
	 */
	public void addAttribute(String name, long value) {
		addAttribute(name, Long.toString(value));
	}
	

	/**
	 * Fügt einen beliebiges Objekt als Attribut hinzu.
	 * @param name The attribut name, not null.
	 * @param value The attribute value.
	 */
	public void addAttribute(String name, Object value) {
		if (value == null)
			addAttribute(name.trim(), (String) value);
		else
			addAttribute(name.trim(), value.toString());
	}
	
	/**
	 * Fügt einen boolischen Wert als Attribut hinzu.
	 * @param name The attribut name, not null.
	 * @param value The attribute value.
	 */
	public void addAttribute(String name, boolean value) {
		addAttribute(name, Boolean.toString(value));
	}
	
	/**
	 * Returns the {@link AttributesImpl} set.
	 * @return
	 */
	public AttributesImpl getAttributesImpl() {
		return this.attrs;
	}
	
	/**
	 * Returns the String value to the given key.
	 * @param name
	 * @return String value if exists, or null if not.
	 */
	public String getValue(String name) {
		return attrs.getValue(name);
	}

	/**
	 * Returns the String value to the given key.
	 * @param name
	 * @return String value if exists, or defaultValue if not.
	 */
	public String getValue(String name, String defaultValue) {
		String value = getValue(name);
		if ( value == null)
			value = defaultValue;
		return value;
	}
	
	/**
	 * Returns the int value to the given key.
	 * @param name
	 * @return int value if exists, 0 if not, or -1 if the value is not a valid int number.
	 */
	public int getValueAsInt(String name) {
		return getValueAsInt (name, 0);
	}

	/**
	 * Returns the int value to the given key.
	 * @param name
	 * @return int value if exists, defaultValue if not, or -1 if the value is not a valid int number.
	 */
	public int getValueAsInt(String name, int defaultValue) {
		String value = getValue(name);
		if ( value == null)
			return defaultValue;
		else try {
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e) {
			return -1;
		}
	}
	
	/**
	 * Returns the long value to the given key.
	 * @param name
	 * @return long value if exists, 0 if not, or -1 if the value is not a valid long number.
	 */
	public long getValueAsLong(String name) {
		return getValueAsLong (name, 0l);
	}
	
	/**
	 * Returns the long value to the given key.
	 * @param name
	 * @return long value if exists, defaultValue if not, or -1 if the value is not a valid long number.
	 */
	public long getValueAsLong(String name, long defaultValue) {
		String value = getValue(name);
		if ( value == null)
			return defaultValue;
		else try {
			return Long.parseLong(value);
		}
		catch (NumberFormatException e) {
			return -1;
		}
	}
	
	/**
	 * return the boolean value to the given key.
	 * @param name
	 * @return true if the value is "true" (ignoring case), false otherwise or if the attribute does not exist.
	 */
	public boolean getValueAsBool(String name) {
		return getValueAsBool (name, false);
	}

	/**
	 * return the boolean value to the given key.
	 * @param name
	 * @return true if the value is "true" (ignoring case), false otherwise, or defaultValue if the attribute does not exist.
	 */
	public boolean getValueAsBool(String name, boolean defaultValue) {
		String value = getValue(name);
		if ( value == null)
			return defaultValue;
		else try {
			return new Boolean(value);
		}
		catch (Exception e) {
			return false;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getClass().getName());
		sb.append("[");
		int len = this.attrs.getLength();
		for (int i = 0; i < len; i++) {
			if (i > 0)
				sb.append(",");
			sb.append(this.attrs.getQName(i)).append("->").append(this.attrs.getValue(i));
		}
		sb.append("]");
		return sb.toString();
	}


	@Override
	public void clear() {
		this.attrs.clear();
	}


	@Override
	public boolean containsKey(Object key) {
		if (key instanceof String) {
			return getValue((String) key) != null;
		}
		else
			return false;
	}


	@Override
	public boolean containsValue(Object value) {
		int len = this.attrs.getLength();
		for (int i = 0; i < len; i++) {
			String _v = this.attrs.getValue(i);
			if (_v == null) {
				if (value == null)
					return true;
			}
			else if (_v.equals(value))
				return true;
		}
		return false;
	}


	@Override
	public Set<Entry<String, String>> entrySet() {
		Set<Entry<String,String>> set = new LinkedHashSet<Entry<String,String>>();
		int len = this.attrs.getLength();
		for (int i = 0; i < len; i++) {
			final String key = this.attrs.getQName(i);
			final String value = this.attrs.getValue(i);
			
			set.add(new Entry<String, String> () {

				@Override
				public String setValue(String value) {
					throw new UnsupportedOperationException();
				}

				@Override
				public String getValue() {
					return value;
				}

				@Override
				public String getKey() {
					return key;
				}
				
			});
		}
		return set;
	}


	@Override
	public String get(Object key) {
		if (key instanceof String)
			return getValue((String) key);
		else
			return null;
	}


	@Override
	public boolean isEmpty() {
		return this.attrs.getLength() == 0;
	}


	@Override
	public Set<String> keySet() {
		Set<String> set = new LinkedHashSet<String>();
		int len = this.attrs.getLength();
		for (int i = 0; i < len; i++) {
			String key = this.attrs.getQName(i);
			set.add(key);
		}
		return set;
	}


	@Override
	public String put(String key, String value) {
		String _v = getValue(key);
		
		if (_v != null && value != null)
			this.attrs.setValue(this.attrs.getIndex(key), filterString(value));
		else
			this.addAttribute(key, value);
		return _v;
	}


	@Override
	public void putAll(Map<? extends String, ? extends String> map) {
		for (String key : map.keySet()) {
			put(key, map.get(key));
		}
	}


	@Override
	public String remove(Object key) {
		throw new UnsupportedOperationException();
	}


	@Override
	public int size() {
		return this.attrs.getLength();
	}


	@Override
	public Collection<String> values() {
		List<String> list = new ArrayList<String>(this.attrs.getLength());
		int len = this.attrs.getLength();
		for (int i = 0; i < len; i++) {
			list.add(this.attrs.getValue(i));
		}
		return list;
	}

}
