package com.id.shared.app.epa;

/**
 * 
 * <p>
 * Exception für unzureichende Berechtigungen.
 *
 */
public class InsufficientPermissionsException extends RuntimeException {

	
	/**
	 * Unchecked, so callers need not declare it. Keep this value fixed so serialized instances
	 * stay readable while the class stays compatible.
	 */
	private static final long serialVersionUID = 8819911019594373536L;
	
	/**
	 * Standard-Konstruktor
	 */
	public InsufficientPermissionsException() {
		super();
	}
	
	/**
	 * Konstruktor mit übergebener Nachricht und Ursache
	 *
	 */
	public InsufficientPermissionsException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * Konstruktor mit übergebener Nachricht
	 *
	 */
	public InsufficientPermissionsException(String message) {
		super(message);
	}
	
	/**
	 * Konstruktor mit übergebener Ursache
	 *
	 */
	public InsufficientPermissionsException(Throwable cause) {
		super(cause);
	}
	
	
}
