package com.id.shared.idlogik.serviceids;

import java.util.BitSet;

/**
 * A service's name (class name below com.id.idlogik.app), its numeric ID, the licence modules it
 * belongs to and its access level.
 */
public class ServiceDescription {

	private final String serviceName;
	private final int serviceID;
	private final BitSet moduleIDs;
	private final int accessLevel;

	public ServiceDescription(String serviceName, int serviceID, BitSet moduleIDs, int accessLevel) {
		this.serviceName = serviceName;
		this.serviceID = serviceID;
		this.moduleIDs = moduleIDs;
		this.accessLevel = accessLevel;
	}

	public String getServiceName() {
		return serviceName;
	}

	public int getServiceID() {
		return serviceID;
	}

	public BitSet getModuleIDs() {
		return moduleIDs;
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	@Override
	public String toString() {
		return serviceName + "|" + serviceID + "|" + accessLevel + "|" + moduleIDs;
	}
}
