/*
 * Holds one node of a result tree: a name, a value whose kind is given by ResultItemType, text
 * attributes in a Properties and child items. Parent and level are plain fields that whoever
 * builds the tree sets, because adding a child does not link it back.
 */
package com.id.idlogik.app;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * One entry of a service's result: a name, a value, its type, text attributes and sub-items. Items
 * made from a plain value (such as "ERROR|..." lines) keep the type NONE.
 */
public class ResultItem {

	private String name;
	private Object value;
	/**
	 * Defaults to NONE; only the three-argument constructor or setType changes it.
	 */
	private ResultItemType type = ResultItemType.NONE;
	/**
	 * Each item starts with its own empty Properties; after setAttributes, setAttribute writes
	 * into the object that was passed in.
	 */
	private Properties attributes = new Properties();
	private final List<ResultItem> subElements = new ArrayList<ResultItem>();
	private ResultItem parent;
	private int level;

	public ResultItem() {
	}

	public ResultItem(String value) {
		this.value = value;
	}

	public ResultItem(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public ResultItem(ResultItemType type, String name, Object value) {
		this.type = type;
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public ResultItemType getType() {
		return type;
	}

	public void setType(ResultItemType type) {
		this.type = type;
	}

	public Properties getAttributes() {
		return attributes;
	}

	public void setAttributes(Properties attributes) {
		this.attributes = attributes;
	}

	public void setAttribute(String name, String value) {
		attributes.setProperty(name, value);
	}

	public List<ResultItem> getSubElements() {
		return subElements;
	}

	/**
	 * Only appends; the child's parent and level stay as the caller set them.
	 */
	public void addSubElement(ResultItem item) {
		subElements.add(item);
	}

	public ResultItem getParent() {
		return parent;
	}

	public void setParent(ResultItem parent) {
		this.parent = parent;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
