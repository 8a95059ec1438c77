package com.id.idlogik.app;

/**
 * A client's session as the server keeps it under its session id.
 */
public interface ISession {

	Object getAttribute(String name);

	String getUserName();

	/**
	 * @return the tenant of the session; "&lt;NULL_HOSPITAL&gt;" stands for none
	 */
	String getHospital();
}
