package com.id.shared.app.epa.triggers;

/**
 * Eine Attributänderung innerhalb eines Triggers: Name, alter und neuer Wert.
 */
public class AttributeChange {
	private final String name;
	private final String oldValue;
	private final String newValue;

	public AttributeChange(String name, String oldValue, String newValue) {
		this.name = name;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}
}
