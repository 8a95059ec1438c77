package com.id.idlogik.serviceids.dao;

import com.id.idlogik.serviceids.ServiceIds;
import com.id.persistence.GenericDao;

/**
 * DAO (für die Entität {@link ServiceIds}) zum zentralen Speichern und Verwalten der Service-IDs.
 *
 * <p><b>Wichtig:</b> Das Löschen von Service-IDs ist nicht gestattet.</p>
 */
public interface ServiceIdsDao extends GenericDao<ServiceIds, Integer>
{
	// Keine weiteren Properties und Methoden erforderlich.
}
