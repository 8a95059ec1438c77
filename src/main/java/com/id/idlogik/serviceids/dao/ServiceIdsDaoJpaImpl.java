package com.id.idlogik.serviceids.dao;

import com.id.idlogik.serviceids.ServiceIds;
import com.id.persistence.GenericJpaDao;

import org.apache.commons.lang.NotImplementedException;

/**
 * JPA-Implementierung von {@link ServiceIdsDao}.
 * <p>
 * Stellt das Löschen von Service-IDs extra als nicht unterstützte Operation heraus, da dies gemäß 
 * {@link ServiceIdsDao} nicht erlaubt ist.
 */
public class ServiceIdsDaoJpaImpl extends GenericJpaDao<ServiceIds, Integer> implements ServiceIdsDao
{
	/** {@inheritDoc} */
	public void remove(ServiceIds key)
	{
		// Deletion is refused outright, so every call to remove fails with this exception and
		// existing service-ID assignments are kept for good.
		throw new NotImplementedException("Einmal bestehende Service-ID-Zuordnungen dürfen nicht wieder" +
				" gelöscht werden.");
	}
}
