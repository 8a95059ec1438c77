package com.id.shared.templates;

/**
 * Template Pattern Interface. Template mit Rueckgabewert
 * 
 */
public interface Template<K extends TemplateCallback> {
	/**
	 * Fuehrt das Template auf der geg Callback aus.
	 * 
	 * @param callback
	 *            geg Callback
	 * 
	 * @return Ergebnis des Templates
	 */
	public Object execute(K callback) throws RuntimeException;
}
