package com.id.persistence;

import static org.junit.jupiter.api.Assertions.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The PostgreSQL database of the JPA and JDBC tests, started by .ci/postgres.sh (which .ci/run calls):
 * settings pg.url, pg.user, pg.password.
 */
public final class TestDatabase
{
	public static final String URL = System.getProperty("pg.url", "jdbc:postgresql://127.0.0.1:5432/idtest");
	public static final String USER = System.getProperty("pg.user", "idtest");
	public static final String PASSWORD = System.getProperty("pg.password", "idtest");
	public static final String DRIVER = "org.postgresql.Driver";
	public static final String DIALECT = "org.hibernate.dialect.PostgreSQLDialect";

	private TestDatabase()
	{
	}

	/** @return a new connection; fails the test with a hint when the server is not reachable */
	public static Connection connect()
	{
		try
		{
			return DriverManager.getConnection(URL, USER, PASSWORD);
		}
		catch (SQLException e)
		{
			return fail("PostgreSQL not reachable at " + URL + " as " + USER + " (start it: bash .ci/postgres.sh): " + e);
		}
	}

	/** Drops the service-id tables, so the persistence unit creates them anew. */
	public static void dropServiceIdTables() throws SQLException
	{
		try (Connection c = connect(); Statement st = c.createStatement())
		{
			st.execute("DROP TABLE IF EXISTS LICENCE_MODULES, SERVICE_IDS, GENERATOR CASCADE");
		}
	}
}
