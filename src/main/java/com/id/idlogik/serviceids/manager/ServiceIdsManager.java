package com.id.idlogik.serviceids.manager;

import com.id.idlogik.serviceids.ServiceIds;
import com.id.idlogik.serviceids.dao.ServiceIdsDaoJpaImpl;
import com.id.persistence.AbstractGenericManager;
import com.id.shared.idlogik.serviceids.IServiceDescriptions;
import com.id.shared.idlogik.serviceids.ServiceDescription;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager für den Zugriff auf die Service-ID-Liste.
 */
public class ServiceIdsManager extends AbstractGenericManager<ServiceIds, Integer>
{
	/**
	 * Logger
	 */
	private static final Logger log = LoggerFactory.getLogger(ServiceIdsManager.class);
	
	/* ----------------
	 * Member variables
	 * ----------------
	 */
	
	private EntityManager em;
	
	/* --------------------------
	 * Factory method and c'tor(s)
	 * ---------------------------
	 */
	
	/**
	 * Rüstet einen neuen {@link ServiceIdsManager} über eine neuartige {@link EntityManager}-Instanz
	 * aus. Diese ist zur Persistence-Unit "servicenrs" mit deren Standardkonfiguration erzeugt.
	 * 
	 * @return der erzeugte {@link ServiceIdsManager}
	 */
	public static ServiceIdsManager newInstance()
	{
		log.info("Erzeuge neuen EntityManager für Persistence-Unit servicenrs ...");

		// Each call builds a new factory from the unit's default configuration. Only the entity
		// manager made from it is kept, not the factory.
		EntityManagerFactory emf = Persistence.createEntityManagerFactory("servicenrs");

		final ServiceIdsDaoJpaImpl sidsDao = new ServiceIdsDaoJpaImpl();
		
		ServiceIdsManager sidsMgr = new ServiceIdsManager();
		// Manager and DAO share one entity manager, so the transactions begun in this class cover
		// the DAO's reads and writes.
		sidsMgr.em = emf.createEntityManager();
		sidsDao.setEntityManager(sidsMgr.em);
		sidsMgr.setDao(sidsDao);
		
		log.info("Neuen EntityManager erzeugt für Persistence-Unit servicenrs");

		return sidsMgr;
	}

	/**
	 * Rüstet einen neuen {@link ServiceIdsManager} über eine neuartige {@link EntityManager}-Instanz
	 * aus. Diese ist zur Persistence-Unit "servicenrs" konfiguriert. Die Verbindungsdaten werden
	 * als Parameter übergeben.
	 * 
	 * @param username Datenbank-Benutzername
	 * @param password Datenbank-Passwort
	 * @param url Datenbank-url
	 * @param driverClass qualifizierter Name der Treiberklasse, z.B.
	 * 	<code>org.postgresql.Driver</code>
	 * @param dialect Hibernate-SQL-Dialekt, z.B.
	 *  <code>org.hibernate.dialect.PostgreSQL82Dialect</code>
	 * 
	 * @return der erzeugte {@link ServiceIdsManager}
	 */
	public static ServiceIdsManager newInstance(String username, String password, 
			String url, String driverClass, String dialect)
	{
		log.info("Erzeuge neuen EntityManager für Persistence-Unit servicenrs ...");

		// These keys override the matching connection settings of the persistence unit. All other
		// settings still come from its configuration.
		Map<String, String> jpaProperties = new HashMap<String, String>();
		jpaProperties.put("hibernate.connection.username", username);
		jpaProperties.put("hibernate.connection.password", password);
		jpaProperties.put("hibernate.connection.url", url);
		jpaProperties.put("hibernate.connection.driver_class", driverClass);
		jpaProperties.put("hibernate.dialect", dialect);
		
		EntityManagerFactory emf = Persistence.createEntityManagerFactory(
			"servicenrs", jpaProperties);

		final ServiceIdsDaoJpaImpl sidsDao = new ServiceIdsDaoJpaImpl();
		
		ServiceIdsManager sidsMgr = new ServiceIdsManager();
		sidsMgr.em = emf.createEntityManager();
		sidsDao.setEntityManager(sidsMgr.em);
		sidsMgr.setDao(sidsDao);
		
		log.info("Neuen EntityManager erzeugt für Persistence-Unit servicenrs");

		return sidsMgr;
	}

	/**
	 * Schließt den internen {@link EntityManager}.
	 */
	public void close()
	{
		// Once closed, this manager cannot be used again; a new one has to come from newInstance.
		// JPA flushes only within a transaction (flush() throws outside one, and em was left open).
		if (this.em.getTransaction().isActive())
			this.em.flush();
		this.em.close();
	}
	
	/* ------
	 * Others
	 * ------
	 */
	
	/**
	 * Lädt die vollständige Service-ID-Liste aus der zentralen Datenbanktabelle.
	 * @return Map dessen Schlüssel der Service-Name ist und dessen Wert die Service-ID.
	 * @throws Throwable im Fehlerfalle
	 */
	public Map<String, Integer> loadMapping() throws Throwable
	{
		// Keys are service names. If two rows share a name, the row read later wins. An empty
		// table yields an empty map.
		final Map<String, Integer> mapping = new HashMap<String, Integer>();

		begin();

		try
		{
			List<ServiceIds> listSids = getAll();
			for (ServiceIds oneSid : listSids)
				mapping.put(oneSid.getServiceName(), oneSid.getServiceId());
			
			commit();
		}
		catch (Throwable t)
		{
			// Any failure, errors included, rolls back the transaction and is rethrown unchanged.
			rollback();
			throw t;
		}

		return mapping;
	}
	
	/**
	 * Hinterlegt bzw. speichert eine neue Dienst-ID in der Service-ID-Liste.
	 * 
	 * @param serviceName Dienstname
	 * @param accessLevel Zugriffslevel
	 * 
	 * @return die erhaltene Dienst-ID
	 * @throws Throwable im Falle eines Fehlers
	 */
	public int insertMapping(String serviceName, int accessLevel) throws Throwable
	{
		begin();
		
		try
		{
			// The given level is stored as it is. Nothing here checks whether the name or the ID
			// already exists; a clash shows up as a failure and a rollback.
			ServiceIds sid = new ServiceIds(serviceName, accessLevel);
			persist(sid);
			
			commit();
			return sid.getServiceId();
		}
		catch (Throwable t)
		{
			rollback();
			throw t;
		}
	}
	
	/**
	 * Aktualisiert eine Eintrag in der Service-ID-Liste über die Informationen, die in 
	 * {@link ServiceDescription} enthalten sind (wh. verwendet die {@link ServiceDescription#getServiceID()}
	 * als Primärschlüssel). Es wird dabei die Datenbankspalte <i>access_level</i> sowie die
	 * Licence-Module-IDs aktualisiert. Die Inhalte aller anderen Datenbankspalte bleiben unverändert.
	 * 
	 * @param sd {@link ServiceDescription}-Objekt, das zum Aktualisieren des Eintrags in der
	 *  Service-ID-Liste verwendet wird
	 *  
	 * @throws Throwable im Fehlerfalle
	 */
	public void updateMapping(ServiceDescription sd) throws Throwable
	{
		if (sd != null)
		{
			begin();
			
			try
			{
				final ServiceIds sids = get(sd.getServiceID());
				// The service name acts as a guard: a description whose ID points at a differently
				// named row aborts the update and rolls it back.
				if (!sids.getServiceName().equals(sd.getServiceName()))
					throw new Exception("updateMapping() fehlgeschlagen für Service-ID "
						+ sd.getServiceID() + "; Servicenamen stimmen nicht überein: "
						+ "Datenbank: \"" + sids.getServiceName() + "\"; Parameter: \""
						+ sd.getServiceName() + "\"");
				
				sids.setAccessLevel(sd.getAccessLevel());
				// Module numbers are replaced, not merged. The list is cleared and refilled with
				// the index of every true flag, e.g. flags [true, false, true] give modules 0 and
				// 2.
				sids.getLicenceModuleNrs().clear();
				for (int i = 0; i < sd.getModuleIDs().size(); ++i)
					if (sd.getModuleIDs().get(i))
						sids.getLicenceModuleNrs().add(i);
				
				commit();
			}
			catch (Throwable t)
			{
				rollback();
				throw t;
			}
		}
	}

	/**
	 * Aktualisiert eine Liste von Einträgen in der Service-ID-Liste über die Informationen, die in einem
	 * {@link IServiceDescriptions}-Objekt enthalten sind (wh. verwendet die 
	 * {@link ServiceDescription#getServiceID()} als Primärschlüssel). Es werden dabei die
	 * Datenbankspalten <i>access_level</i> sowie die Licence-Module-IDs aktualisiert. Die Inhalte aller 
	 * anderen Datenbankspalte bleiben unverändert.
	 * 
	 * @param sds {@link IServiceDescriptions}-Objekt, das zum Aktualisieren der Einträge in der
	 *  Service-ID-Liste verwendet wird
	 *  
	 * @throws Throwable im Fehlerfalle
	 */
	public void updateMapping(IServiceDescriptions sds) throws Throwable
	{
		if (sds != null)
		{
			begin();

			try
			{
				// All descriptions are updated in one transaction, so a single name mismatch rolls
				// back every change made so far.
				for (ServiceDescription sd : sds.getAll())
				{
					final ServiceIds sids = get(sd.getServiceID());
					if (!sids.getServiceName().equals(sd.getServiceName()))
						throw new Exception("updateMapping() fehlgeschlagen für Service-ID "
							+ sd.getServiceID() + "; Servicenamen stimmen nicht überein: "
							+ "Datenbank: \"" + sids.getServiceName() + "\"; Parameter: \""
							+ sd.getServiceName() + "\"");
					
					sids.setAccessLevel(sd.getAccessLevel());
					sids.getLicenceModuleNrs().clear();					
					// Without module flags the service keeps the empty list left by the clear
					// above. This is only logged and does not abort the update.
					if (sd.getModuleIDs() == null)
					{
						log.error("Service " + sd.getServiceName() + " hat keine Module-IDs!");
					}
					else
					{
						for (int i = 0; i < sd.getModuleIDs().size(); ++i)
							if (sd.getModuleIDs().get(i))
								sids.getLicenceModuleNrs().add(i);
					}
				}
	
				commit();
			}
			catch (Throwable t)
			{
				rollback();
				throw t;
			}
		}
	}
}
