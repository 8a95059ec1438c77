/*
 * Copies one row of a table with TIMESTAMP, TIME and DATE columns between two PostgreSQL schemas
 * with CopyTable, then reads the target values back as text. SchemaDatabase makes each side of
 * CopyTable a database whose open() returns a test connection with search_path set to its schema.
 * That way the same unqualified table name TIMES means a different schema on each side. The
 * schemas are named after the process id and dropped in a finally.
 */
package com.id.shared.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.persistence.TestDatabase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * CopyTable between two schemas of the PostgreSQL of .ci/postgres.sh.
 */
class CopyTableTest {

	/** A database whose connections work in one schema. */
	static class SchemaDatabase extends SQLDatabase {
		/**
		 * The schema this database's connections search first.
		 */
		private final String schema;

		SchemaDatabase(String schema) {
			// The driver type, host and name given here are not used by the overridden open(),
			// which always connects through TestDatabase.
			super(DriverType.SQLServer, "127.0.0.1", schema, TestDatabase.USER, null);
			this.schema = schema;
		}

		@Override
		public Connection open() {
			Connection c = TestDatabase.connect();
			try (Statement st = c.createStatement()) {
				// search_path makes unqualified table names resolve to this schema for this
				// connection.
				st.execute("SET search_path TO " + schema);
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
			return c;
		}
	}

	@Test
	void timeOfDayIsCopied() throws SQLException {
		// The process id in the names keeps concurrent runs from using the same schemas.
		String src = "copytable_src_" + ProcessHandle.current().pid(), trg = "copytable_trg_" + ProcessHandle.current().pid();
		try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
			for (String schema : new String[] { src, trg }) {
				// Dropped first so that leftovers from an aborted run do not make CREATE SCHEMA
				// fail.
				st.execute("DROP SCHEMA IF EXISTS " + schema + " CASCADE");
				st.execute("CREATE SCHEMA " + schema);
				// Quoted upper-case names keep their case in PostgreSQL, where unquoted names are
				// folded to lower case.
				st.execute("CREATE TABLE " + schema + ".\"TIMES\" (\"ID\" INTEGER, \"AT\" TIMESTAMP, \"T\" TIME, \"D\" DATE)");
			}
			st.execute("INSERT INTO " + src + ".\"TIMES\" VALUES (1, '2024-05-06 13:45:12', '08:30:15', '2024-05-06')");
			try {
				CopyTable copy = new CopyTable();
				copy.setSourceDB(new SchemaDatabase(src));
				copy.setTargetDB(new SchemaDatabase(trg));
				// transfer returns the number of rows copied: the one row inserted above.
				assertEquals(1, copy.transfer("TIMES", false));
				// Casting to text compares the stored values themselves, with no JDBC time zone
				// conversion.
				try (ResultSet rs = st.executeQuery("SELECT \"ID\", \"AT\"::text, \"T\"::text, \"D\"::text FROM " + trg + ".\"TIMES\"")) {
					assertTrue(rs.next());
					assertEquals(1, rs.getInt(1));
					assertEquals("2024-05-06 13:45:12", rs.getString(2));
					assertEquals("08:30:15", rs.getString(3));
					assertEquals("2024-05-06", rs.getString(4));
				}
			} finally {
				// Dropped in the finally so that a failed assertion still removes both schemas.
				st.execute("DROP SCHEMA " + src + " CASCADE");
				st.execute("DROP SCHEMA " + trg + " CASCADE");
			}
		}
	}
}
