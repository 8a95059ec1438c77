package com.id.idlogik.serviceids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ServiceDescriptionsTest {

	// J54: the encrypted "sn" resource is not shipped (no plain text stands in for it), so the
	// class path has none and the container holds no service.
	@Test
	void noSnResourceGivesAnEmptyContainer() {
		assertNull(ClassLoader.getSystemResource("sn"));

		ServiceDescriptions sds = ServiceDescriptions.current();

		assertNotNull(sds);
		assertTrue(sds.getAll().isEmpty());
		assertEquals(-1, sds.getMaxServiceID());
		assertNull(sds.get("user.Login"));
		assertTrue(sds.getAllForAccessLevelRange(0, Integer.MAX_VALUE).isEmpty());
	}
}
