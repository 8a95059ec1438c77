package com.id.persistence;

import java.util.Set;

/**
 * Something that works on persistence units and names the ones it needs.
 */
public interface PersistenceUnitUser
{
	/**
	 * @return the names of the persistence units needed, or null for the default configuration
	 */
	Set<String> getRequiredPersistenceUnits();
}
