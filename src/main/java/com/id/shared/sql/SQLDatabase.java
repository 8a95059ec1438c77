/*
 * Holds the settings of one database (driver type, server, database name, user, password) and
 * opens JDBC connections from them. Each DriverType constant builds a vendor DataSource with its
 * fixed default port, and open passes either the stored name or null to that factory. Connection
 * failures are logged and yield null instead of an exception, so callers must check the result and
 * own closing it. getTableSize counts rows over a connection the caller supplies.
 */
package com.id.shared.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import net.sourceforge.jtds.jdbcx.JtdsDataSource;

import oracle.jdbc.pool.OracleDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLDatabase {
	/**
	 * Each constant overrides both abstract methods; the port always comes from the constant's
	 * DEFAULT_PORT.
	 */
	public enum DriverType {
		SQLServer {
			private static final int DEFAULT_PORT = 1433;

			@Override
			public int getDefaultPort() {
				return DEFAULT_PORT;
			}

			@Override
			public DataSource getDataSource(String server, String user, String password, String dbName) {
				JtdsDataSource ds = new JtdsDataSource();
				ds.setServerName(server);
				ds.setPortNumber(DEFAULT_PORT);
				ds.setUser(user);
				ds.setPassword(password);
				ds.setCharset("UTF-8");
				// A null name, as sent by openServerConnection, becomes an empty database name for
				// jTDS.
				ds.setDatabaseName(dbName != null ? dbName : "");
				ds.setDescription("JTDS Datasource");
				return ds;
			}
		},
		Oracle {
			private static final int DEFAULT_PORT = 1521;

			@Override
			public int getDefaultPort() {
				return DEFAULT_PORT;
			}

			@Override
			public DataSource getDataSource(String server, String user, String password, String dbName) {
				OracleDataSource ods = null;
				try {
					ods = new OracleDataSource();
					ods.setDriverType("thin");
					ods.setServerName(server);
					ods.setPortNumber(DEFAULT_PORT);
					ods.setUser(user);
					ods.setPassword(password);
					// Unlike the SQL Server case, a null name leaves the Oracle database name
					// unset.
					if (dbName != null) {
						ods.setDatabaseName(dbName);
					}
				} catch (SQLException e) {
					// The error is logged and ods is returned as far as it got configured, or null
					// if its constructor threw.
					logger.error("SQLException beim Zugriff auf Datenbank " + this, e);
				}
				return ods;
			}
		};

		public abstract int getDefaultPort();

		public abstract DataSource getDataSource(String server, String user, String password, String dbName);
	}

	private DriverType driver;
	private String server;

	private String name;

	private String user;

	private String password;

	private static final Logger logger = LoggerFactory.getLogger(SQLDatabase.class);

	/**
	 * driver must equal an enum constant name such as "Oracle", otherwise valueOf throws
	 * IllegalArgumentException.
	 */
	public SQLDatabase(String driver, String server, String instanceName, String user, String password) {
		this(DriverType.valueOf(driver), server, instanceName, user, password);
	}

	public SQLDatabase(DriverType driver, String server, String instanceName, String user, String password) {
		super();
		this.driver = driver;
		this.server = server;
		// The instance name is kept as name and later used as the database name.
		this.name = instanceName;
		this.user = user;
		this.password = password;
	}

	/**
	 * Connects to the server without selecting the stored database name.
	 */
	public Connection openServerConnection() {
		return open(false);
	}

	public Connection open() {
		return open(true);
	}

	/**
	 * Builds a new DataSource on every call; returns null when getConnection fails, and the caller
	 * must close any returned connection.
	 */
	public Connection open(boolean withDBName) {
		Connection connection = null;
		DataSource ds = driver.getDataSource(server, user, password, withDBName ? name : null);
		try {
			connection = ds.getConnection();
		} catch (SQLException e) {
			logger.error("Fehler beim Öffnen der Verbindung " + this, e);
		}

		return connection;
	}

	public int getTableSize(String tableName, Connection connection) {
		// -1 remains the result for a null connection, any failure during the query, or an empty
		// result.
		int tableSize = -1;
		ResultSet rs = null;
		Statement stmt = null;
		if (connection != null) {
			try {
				stmt = connection.createStatement();
				// quotes inside the identifier are doubled so the name cannot leave the quoted identifier
				rs = stmt.executeQuery("SELECT COUNT(*) AS \"Size\" FROM \"" + tableName.replace("\"", "\"\"") + "\"");
				if (rs.next()) {
					// The count is read by its alias Size.
					tableSize = rs.getInt("Size");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return tableSize;
	}

	/**
	 * Maps true to "1" and false to "0", the text form of a boolean in a numeric column.
	 */
	public static String convBoolean(boolean value) {
		return value ? "1" : "0";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public String toString() {
		// The password is shown as "?" so this text can go into the log messages above.
		return getClass().getSimpleName() + "(Driver=" + driver + ", Server ='" + server + "', Name ='" + name + "', User ='" + user + "', Passwort=?)";
	}

	/**
	 * Works without an instance and always uses jTDS on port 1433. Any connection error is
	 * logged, and the result is null.
	 */
	public static Connection openDatabase(String serverName, String dbName, String userName, String pwd) {
		JtdsDataSource ds = new JtdsDataSource();
		// dbName is set as given; no null handling like in DriverType applies here.
		ds.setDatabaseName(dbName);
		ds.setServerName(serverName);
		ds.setUser(userName);
		ds.setPassword(pwd);
		ds.setPortNumber(DriverType.SQLServer.getDefaultPort());
		ds.setCharset("UTF-8");
		ds.setDescription("JTDS Datasource");

		Connection connection = null;
		System.out.println("Baue Verbindung zur Datenbank auf...");
		try {
			connection = ds.getConnection();
		} catch (SQLException e) {
			logger.error("Fehler beim Öffnen der Verbindung zu Server '" + serverName + "', Datenbank '" + dbName + "'", e);
		}
		// Success is printed only when a connection exists; on failure only the logged error
		// remains.
		if (connection != null) {
			System.out.println("Verbindung erfolgreich!\n");
		}
		return connection;
	}
}
