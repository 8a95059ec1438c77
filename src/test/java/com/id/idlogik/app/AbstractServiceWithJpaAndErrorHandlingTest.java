/*
 * Runs the JPA path of AbstractServiceWithJpaAndErrorHandling against the test database. Once for
 * the class, the service-id tables are dropped and a single mapping for ServiceIdLookup is
 * inserted, keeping its generated id. Each test gets a new service and IDLOGIK; after each one,
 * the static failure flags of ServiceIdLookup are reset and the locks of sessions S1 and S2 are
 * released, since both live beyond a single test.
 */
package com.id.idlogik.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.idlogik.serviceids.ServiceIds;
import com.id.idlogik.serviceids.manager.ServiceIdsManager;
import com.id.persistence.TestDatabase;
import com.id.shared.app.locks.Locks;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The JPA path of AbstractServiceWithJpaAndErrorHandling: the test service ServiceIdLookup reads
 * and locks an entity of the unit "servicenrs" (PostgreSQL of .ci/postgres.sh).
 */
class AbstractServiceWithJpaAndErrorHandlingTest {

	private static int id;
	private final ServiceIdLookup service = new ServiceIdLookup();
	private final IDLOGIK rmi = new IDLOGIK();

	@BeforeAll
	static void serviceIdList() throws Throwable {
		TestDatabase.dropServiceIdTables();
		ServiceIdsManager m = ServiceIdsManager.newInstance(TestDatabase.USER, TestDatabase.PASSWORD, TestDatabase.URL,
				TestDatabase.DRIVER, TestDatabase.DIALECT);
		try {
			id = m.insertMapping("ServiceIdLookup", 3);
		} finally {
			// Closed in finally, so a failed insert still closes the manager.
			m.close();
		}
	}

	@AfterEach
	void reset() {
		// These flags are static on ServiceIdLookup, so a value left set would change every later
		// test.
		ServiceIdLookup.databaseDown = false;
		ServiceIdLookup.backupInProgress = false;
		// Locks are held across instances; a lock kept by one test would make a request from the
		// other session in the next test get 2004.
		Locks.releaseLocksForSessionid("S1");
		Locks.releaseLocksForSessionid("S2");
	}

	private Task request(String sessionId, String name) {
		Task t = new Task("ServiceIdLookup");
		t.getParameter().setProperty("SESSION_ID", sessionId);
		if (name != null) {
			t.getParameter().setProperty("NAME", name);
		}
		return t;
	}

	private static List<String> values(Task t) {
		return t.getResultItems().stream().map(ri -> String.valueOf(ri.getValue())).collect(Collectors.toList());
	}

	@Test
	void readsAndLocksTheEntityForTheSession() {
		Task t = request("S1", "ServiceIdLookup");

		assertEquals(0, service.call(rmi, t));

		// The lock key is the entity class name, a dash and the entity id; the items are the LOCK
		// item followed by the id read.
		String key = "com.id.idlogik.serviceids.ServiceIds-" + id;
		assertEquals(List.of("LOCK|" + key, String.valueOf(id)), values(t));
		ServiceIds locked = new ServiceIds();
		locked.setServiceId(id);
		assertEquals("test", service.getLockSignature(locked));
	}

	@Test
	void refusalsLockHeldBackupNoDatabaseMissingParameterAndException() {
		assertEquals(0, service.call(rmi, request("S1", "ServiceIdLookup")));

		Task other = request("S2", "ServiceIdLookup");
		assertEquals(2004, service.call(rmi, other));
		assertEquals("false", other.getResultItems().get(0).getAttributes().getProperty("LOCK_GRANTED"));

		ServiceIdLookup.backupInProgress = true;
		Task backup = request("S1", "ServiceIdLookup");
		// During a backup the refusal comes without LOCK_INFO, with a type 3 error.
		assertEquals(2004, service.call(rmi, backup));
		assertTrue(backup.getResultItems().isEmpty(), "no LOCK_INFO during a backup");
		assertEquals(3, backup.getErrors().get(0).getType());

		ServiceIdLookup.databaseDown = true;
		Task down = request("S1", null);
		// With the database down the call returns 1001 and records nothing, even though NAME is
		// missing, so the database check comes before the parameter check.
		assertEquals(1001, service.call(rmi, down));
		assertTrue(down.getResultItems().isEmpty() && down.getErrors().isEmpty());

		ServiceIdLookup.databaseDown = false;
		assertEquals(2002, service.call(rmi, request("S1", null)));

		Task unknown = request("S1", "NoSuchService");
		// An unknown name ends in 1002, with an EXCEPTION item first.
		assertEquals(1002, service.call(rmi, unknown));
		assertTrue(values(unknown).get(0).startsWith("EXCEPTION|"), values(unknown).toString());
	}
}
