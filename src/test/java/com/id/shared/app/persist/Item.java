package com.id.shared.app.persist;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * A caller's persistent class for the tests: a named item with a size. The maintain pass repairs a
 * negative size; items of the same name are similar.
 */
public class Item extends ID_Object {

	public String name;
	public int size;

	public Item(String name, int size) {
		this.name = name;
		this.size = size;
	}

	@Override
	public void maintain(int operationMode, Vector changedObjects, PrintWriter log) {
		if (size < 0) {
			log.println("size of " + name + " was " + size);
			size = 0;
			changedObjects.add(this);
		}
	}

	@Override
	public boolean isSimilar(Object other) {
		return other instanceof Item && ((Item) other).name.equals(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
