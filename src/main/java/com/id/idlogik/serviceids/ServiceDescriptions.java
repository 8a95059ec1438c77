package com.id.idlogik.serviceids;

import com.id.shared.idlogik.serviceids.IServiceDescriptions;
import com.id.shared.idlogik.serviceids.ServiceDescription;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Container-Klasse für {@link ServiceDescription}s.
 * 
 */
public class ServiceDescriptions implements IServiceDescriptions
{

	/**
	 * Stays null while loading fails, because loadFromEncryptedFile() returns null on error, so
	 * current() tries again on each call until a load succeeds.
	 */
	private static ServiceDescriptions singleInstance = null;
	
	/**
	 * Liefert die aktuelle Instanz.
	 */
	public static synchronized ServiceDescriptions current()
	{
		if (singleInstance == null)
			singleInstance = ServiceIDMappingUtil.loadFromEncryptedFile();
		
		return singleInstance;
	}
	

	/**
	 * Both maps always hold the same descriptions: add() keeps service names and service IDs
	 * unique. Hashtable rejects null keys, so a null service name throws NullPointerException.
	 */
	private Map<String, ServiceDescription> name2DescrMap = new Hashtable<String, ServiceDescription>();
	private Map<Integer, ServiceDescription> id2DescrMap = new Hashtable<Integer, ServiceDescription>();


	protected ServiceDescriptions()
	{
	}

	/**
	 * Fügt die übergebene <code>description</code> in den Container ein, 
	 * wenn dort weder ein Eintrag mit dem gleichen Service-Namen, noch
	 * einer mit der gleichen Service-ID existiert. 
	 * 
	 * @throws IllegalArgumentException wenn dort schon ein Eintrag mit
	 * der gleichen Namenszuordnung oder der gleichen Service-ID existiert.
	 */
	protected void add(ServiceDescription description)
	{
		String serviceName = description.getServiceName();
		int serviceID = description.getServiceID();

		// Both checks run before either put, so a rejected description leaves both maps unchanged.
		if (name2DescrMap.containsKey(serviceName))
		{
			ServiceDescription d = name2DescrMap.get(serviceName); 
			throw new IllegalArgumentException(
					"Namenskonflikt: ServiceDescription " + description + 
					" kann nicht eingefügt werden, da folgender Eintrag " +
					"schon vorhanden: " + d);
		}
		
		if (id2DescrMap.containsKey(serviceID))
		{
			ServiceDescription d = id2DescrMap.get(serviceID); 
			throw new IllegalArgumentException(
					"Service-ID-Konflikt: ServiceDescription " + description + 
					" kann nicht eingefügt werden, da folgender Eintrag " +
					"schon vorhanden: " + d);
		}
		
		name2DescrMap.put(serviceName, description);
		id2DescrMap.put(serviceID, description);
	}
	
	
	/**
	 * @see com.id.shared.idlogik.serviceids.IServiceDescriptions#getAll()
	 */
	@Override
	public Collection<ServiceDescription> getAll()
	{
		// This is a live view of the map. Its order follows the Hashtable, not the service ID.
		return id2DescrMap.values();
	}
	
	/**
	 * Liefert die {@link ServiceDescription} für die Service-ID <code>serviceID</code>.
	 * Wenn in diesem Container keine vorhanden ist, wird <code>null</code> geliefert.
	 */
	public ServiceDescription get(int serviceID)
	{
		return id2DescrMap.get(serviceID);
	}
	
	/**
	 * Liefert die {@link ServiceDescription} für den Service-Namen <code>serviceName</code>.
	 * Wenn in diesem Container keine vorhanden ist, wird <code>null</code> geliefert.
	 */
	public ServiceDescription get(String serviceName)
	{
		return name2DescrMap.get(serviceName);
	}
	
	/**
	 * Liefert die höchste vergebene Service-ID, oder -1 wenn der Container leer ist.
	 */
	public int getMaxServiceID()
	{
		// Starting at -1 makes an empty container return -1. IDs below -1 never become the result.
		int max = -1;
		for (int id: id2DescrMap.keySet()) 
		{
			if(id > max)
				max = id;
		}
		
		return max;
	}

	/**
	 * Liefert die sortierten Service-IDs aller Services, deren Zugriffslevel
	 * zwischen den beiden übergebenen Grenzen (inklusive) liegt.
	 */
	public SortedSet<Integer> getAllForAccessLevelRange(int levelA, int levelB) {
		// The bounds may come in either order. For example, (5, 2) and (2, 5) both select access
		// levels 2 to 5.
		final int lo = Math.min(levelA, levelB);
		final int hi = Math.max(levelA, levelB);
		final SortedSet<Integer> result = new TreeSet<Integer>();
		for (ServiceDescription d: id2DescrMap.values())
		{
			int accessLevel = d.getAccessLevel(); 
			if(lo <= accessLevel && accessLevel <= hi)
				result.add(d.getServiceID());
		}
		return result;
	}

}
