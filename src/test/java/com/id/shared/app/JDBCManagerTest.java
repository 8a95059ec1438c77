/*
 * Runs a JDBCManager subclass against a live database. It maps the logical table "Orders" and its
 * columns to SQL names, checks whether mapped tables and columns exist, and counts rows with and
 * without a condition. start allows one transaction at a time; commit keeps the inserts and abort
 * drops them. A wrong password makes open fail with an error message and makes counting return -1.
 */
package com.id.shared.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.persistence.TestDatabase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * A caller's JDBCManager against the PostgreSQL of .ci/postgres.sh.
 */
class JDBCManagerTest {

	/** Keeps orders in the table jdbc_orders (columns id, amount). */
	static class OrderDb extends JDBCManager {
		OrderDb(String password) {
			super(TestDatabase.DRIVER, TestDatabase.URL, TestDatabase.USER, password);
			// The constructor fills the table handler th itself, so an OrderDb is ready to map
			// names as soon as it is built.
			initTableHandler();
		}

		@Override
		public void reset() {
			clearErrors();
		}

		@Override
		protected void initTableHandler() {
			th.addTable("Orders", "jdbc_orders");
			th.addColumn("Orders", "Id", "id", true);
			th.addColumn("Orders", "Amount", "amount");
			// "Note" is mapped but the created table has no such column, which lets existColumn
			// tell a mapping apart from a real column.
			th.addColumn("Orders", "Note", "note");
		}

		void insert(int id, int amount) throws SQLException {
			try (PreparedStatement st = getConnection().prepareStatement(
					"INSERT INTO " + th.getTable("Orders") + " (id, amount) VALUES (?, ?)")) {
				st.setInt(1, id);
				st.setInt(2, amount);
				st.executeUpdate();
			}
		}
	}

	@Test
	void tablesColumnsCountsAndTransactions() throws SQLException {
		try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
			// The table is dropped and created again, so every run starts empty.
			st.execute("DROP TABLE IF EXISTS jdbc_orders");
			st.execute("CREATE TABLE jdbc_orders (id INTEGER PRIMARY KEY, amount INTEGER)");
		}
		OrderDb db = new OrderDb(TestDatabase.PASSWORD);
		assertTrue(db.connectDB(), String.valueOf(db.getErrors()));
		try {
			assertTrue(db.existTable("Orders"));
			assertFalse(db.existTable("Customers"));
			assertTrue(db.existColumn("Orders", "Amount"));
			assertFalse(db.existColumn("Orders", "Note"), "mapped, but not in the table");
			assertEquals(0, db.getAllRowCount("Orders"));

			assertTrue(db.start());
			// A second start while one transaction runs is refused with false.
			assertFalse(db.start(), "one transaction at a time");
			db.insert(1, 10);
			db.insert(2, 3);
			assertTrue(db.commit());
			assertTrue(db.start());
			db.insert(3, 7);
			assertTrue(db.abort());
			assertFalse(db.isTransactionRunning());

			assertEquals(2, db.getAllRowCount("Orders"));
			// Of the committed amounts 10 and 3, only 10 meets "amount > 5".
			assertEquals(1, db.getAllRowCount("Orders", "amount > 5"));
			assertTrue(db.clearTable("Orders"));
			assertEquals(0, db.getAllRowCount("Orders"));
		} finally {
			// closeDB sits in finally, so the connection is closed even when an assertion fails.
			assertTrue(db.closeDB());
		}

		OrderDb refused = new OrderDb("wrong-" + TestDatabase.PASSWORD);
		assertFalse(refused.open());
		assertTrue(refused.getErrors().get(0).startsWith("Could not connect to database"));
		assertEquals(-1, refused.getAllRowCount("Orders"));
	}
}
