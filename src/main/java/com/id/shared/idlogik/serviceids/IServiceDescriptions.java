package com.id.shared.idlogik.serviceids;

import java.util.Collection;

/**
 * The known services with their IDs, access levels and licence modules.
 */
public interface IServiceDescriptions {

	Collection<ServiceDescription> getAll();
}
