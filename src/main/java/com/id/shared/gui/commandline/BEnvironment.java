package com.id.shared.gui.commandline;

//Used to allow access to environmental variables

public interface BEnvironment {
	/**
	 * Returns the Environment String based on key, returns null if key is
	 * not found.
	 *
	 * @param key is the key String based on
	 * @return Environment String of key
	 */
	public String getEnvironment(String key);

	/**
	 * Sets the Environment String, overwrites if it already exists
	 *
	 * @param key is the key to set the environment String
	 * @param environment is the needed String
	 */
	public void setEnvironment(String key, String environment);

}
