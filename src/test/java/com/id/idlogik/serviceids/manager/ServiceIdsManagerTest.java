/*
 * Tests ServiceIdsManager against the test database, using freshly dropped tables. Mappings are
 * inserted and reloaded by name, then updated one at a time or as a list. A list whose
 * descriptions do not all match their stored names must leave every row unchanged. Access levels
 * are read back through plain JDBC, independently of the manager.
 */
package com.id.idlogik.serviceids.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.id.idlogik.serviceids.ServiceIds;
import com.id.idlogik.serviceids.dao.ServiceIdsDaoJpaImpl;
import com.id.persistence.TestDatabase;
import com.id.shared.idlogik.serviceids.ServiceDescription;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.BitSet;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.junit.jupiter.api.Test;

/**
 * ServiceIdsManager over ServiceIdsDaoJpaImpl and the unit "servicenrs", against the PostgreSQL of
 * .ci/postgres.sh.
 */
class ServiceIdsManagerTest {

	@Test
	void insertLoadAndUpdateAreTransactionsAndANameMismatchRollsAllBack() throws Throwable {
		TestDatabase.dropServiceIdTables();
		ServiceIdsManager m = ServiceIdsManager.newInstance(TestDatabase.USER, TestDatabase.PASSWORD, TestDatabase.URL,
				TestDatabase.DRIVER, TestDatabase.DIALECT);
		try {
			// insertMapping returns the new id, which loadMapping must then report under the same
			// name.
			int alpha = m.insertMapping("Alpha", 2);
			int beta = m.insertMapping("Beta", 0);
			assertEquals(alpha, m.loadMapping().get("Alpha").intValue());
			assertEquals(beta, m.loadMapping().get("Beta").intValue());

			BitSet modules = new BitSet();
			modules.set(5);
			// Updating Alpha's description changes its stored access level from 2 to 7.
			m.updateMapping(new ServiceDescription("Alpha", alpha, modules, 7));
			assertEquals(List.of(7), levels(alpha));

			// one description of the list names another service: none of the list is written
			ServiceDescription good = new ServiceDescription("Beta", beta, modules, 9);
			ServiceDescription wrongName = new ServiceDescription("Gamma", alpha, modules, 1);
			// Gamma is paired with Alpha's id, so this list update fails. Beta still has level 0
			// and Alpha still has 7, which shows the list is written as one transaction and the
			// valid Beta entry is rolled back too.
			assertThrows(Exception.class, () -> m.updateMapping(() -> List.of(good, wrongName)));
			assertEquals(List.of(0), levels(beta));
			assertEquals(List.of(7), levels(alpha));
		} finally {
			// Closed in finally so the manager is released even when an assertion fails.
			m.close();
		}
		assertThrows(NotImplementedException.class, () -> new ServiceIdsDaoJpaImpl().remove(new ServiceIds("Alpha", 2)));
	}

	/**
	 * Returns an empty list when the id has no row, so a missing row is distinguishable from any
	 * stored level.
	 */
	private static List<Integer> levels(int id) throws Exception {
		try (Connection c = TestDatabase.connect();
				PreparedStatement st = c.prepareStatement("SELECT ACCESS_LEVEL FROM SERVICE_IDS WHERE SERVICE_ID = ?")) {
			st.setInt(1, id);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() ? List.of(rs.getInt(1)) : List.of();
			}
		}
	}
}
