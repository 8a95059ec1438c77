package com.id.shared.app;

import com.id.shared.BStringList;
import com.id.shared.app.util.TextUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Class 'JDBCManager' setup jdbc connection to database <BR>
 * 
 */
public abstract class JDBCManager {
	// Attribute
	private boolean connected;
	private Connection connection;
	private final String user;
	private final String passwd;
	protected final String url;
	protected final String driver;
	
	private BStringList errors = null;
	protected final TableHandler th;

	/**
	 * Constructor<BR>
	 * 
	 * @param driver
	 * @param url
	 * @param user
	 * @param pwd
	 */
	public JDBCManager(String driver, String url, String user, String pwd) {
		this.connection = null;
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.passwd = pwd;

		this.th = new TableHandler();
		this.connected = false;

	}

	/**
	 * Establish the connection to the database
	 * @return TRUE for successful
	 */
	public boolean connectDB() {
		// Unlike open() with no argument, this opens the connection read/write.
		return this.open(false);
	}

	/**
	 * Establish the connection to the database
	 * @return TRUE for successful
	 */
	public boolean open() {
		return this.open(true);
	}

	/**
	 * Establish the connection to the database
	 * @param readOnly	TRUE for read only, FALSE for read / write
	 * @return TRUE for successful
	 */
	public boolean open(boolean readOnly) {
		// An open connection is kept as it is, so its read-only mode does not change here; close
		// it first to switch modes.
		if (this.isConnected()) {
			return true;
		}
		try {
			// Loading the driver class by name lets drivers that register themselves do so before
			// DriverManager is asked for a connection.
			Class.forName(this.driver);
			this.setConnection(DriverManager.getConnection(this.url, this.user, this.passwd));
			this.getConnection().setReadOnly(readOnly);
			// reset runs before connected is set, so isConnected() is still false inside reset. An
			// SQLException from setReadOnly or reset makes open report failure.
			this.reset();
		}
		catch (ClassNotFoundException cnfex) {
			// setError replaces earlier messages. The SQL branch below then appends the exception
			// chain and stack under this headline.
			this.setError("Could not load driver (" + this.driver + ")");
			this.setConnected(false);
			return false;
		}
		catch (SQLException sqlex) {
			this.setError("Could not connect to database '" + this.url + "' because of SQL-ERROR!");
			this.addErrors(sqlex);
			this.addErrors(sqlex.getStackTrace());
			if (this.getConnection() != null) {
				try {
					this.getConnection().close();
				}
				catch (SQLException closeEx) { }
			}
			this.setConnected(false);
			return false;
		}

		this.setConnected(true);
		return true;
	}

	/**
	 * Close the database connection
	 * @return TRUE for successful
	 */
	public boolean closeDB() {
		return this.close();
	}

	/**
	 * Close the database connection
	 * @return TRUE for successful
	 */
	public boolean close() {
		if (!this.isConnected()) {
			return true;
		}
		try {
			this.getConnection().close();
		}
		catch (SQLException sqlex) {
			this.setError("Could not close connection !");
			this.addErrors(sqlex);
			// The state stays connected after a failed close, so close can be called again.
			this.setConnected(true);
			return false;
		}
		this.setConnected(false);
		return true;
	}

	/**
	 * Returns true if the jdbc connection is established
	 * @return TRUE for connected
	 */
	public boolean isConnected() {
		return this.connected;
	}

	/**
	 * Set the database connection establish state to the given connected parameter
	 * @param connected	TRUE for connected
	 */
	protected void setConnected(boolean connected) {
		this.connected = connected;
	}

	/**
	 * Returns true if a transaction is running
	 * @return TRUE for running
	 */
	public boolean isTransactionRunning() {
		if (!isConnected()) {
			return false;
		}
		try {
			// Transaction state comes only from auto-commit: off means running. If it cannot be
			// read, no transaction counts as running.
			return !(this.connection.getAutoCommit());
		}
		catch (SQLException sqlex) {
			return false;
		}
	}

	/**
	 * Start the transaction
	 * @return TRUE for successful
	 */
	public boolean start() {
		if (!this.isConnected()) {
			this.addError("Could not start a transaction because not connected!");
			return false;
		}
		if (isTransactionRunning()) {
			this.addError("Could not start a transaction because already running!");
			return false;
		}
		try {
			// Turning auto-commit off is what starts the transaction. commit and abort turn it
			// back on, which is how isTransactionRunning sees the end.
			this.getConnection().setAutoCommit(false);
		}
		catch (SQLException sqlex) {
			this.addError("Could not start a transaction!");
			this.addErrors(sqlex);
			return false;
		}
		return true;
	}

	/**
	 * Commit the transaction
	 * @return TRUE for successful
	 */
	public boolean commit() {
		if (!this.isConnected()) {
			this.addError("Could not commit changes because not connected!");
			return false;
		}
		if (!isTransactionRunning()) {
			this.addError("Could not commit changes because no transaction running!");
			return false;
		}
		try {
			this.getConnection().commit();
			// If commit throws, auto-commit stays off, so the transaction still counts as running
			// and abort can follow.
			this.getConnection().setAutoCommit(true);
		}
		catch (SQLException sqlex) {
			this.addError("Could not commit changes!");
			this.addErrors(sqlex);
			return false;
		}
		return true;
	}

	/**
	 * Abort the transaction
	 * @return TRUE for successful
	 */
	public boolean abort() {
		if (!this.isConnected()) {
			this.addError("Could not abort a transaction because not connected!");
			return false;
		}
		if (!isTransactionRunning()) {
			this.addError("Could not abort a transaction because no transaction running!");
			return false;
		}
		try {
			this.getConnection().rollback();
			this.getConnection().setAutoCommit(true);
		}
		catch (SQLException sqlex) {
			this.addError("Could not abort the transaction!");
			this.addErrors(sqlex);
			return false;
		}
		return true;
	}

	/**
	 * Get the connection
	 * @return the connection
	 */
	protected Connection getConnection() {
		return this.connection;
	}

	/**
	 * Set the database connection
	 * @param connection
	 */
	private void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Get the absolute path of the table
	 * 
	 * @param table
	 * @return absolute path of the table
	 */
	protected String getAbsolutTableURL(String table) {
		String uri = this.th.getTable(table);
		StringBuilder sb = new StringBuilder(this.url);
		sb.append("/").append(! TextUtils.isEmpty(uri) ? uri : "<unknown table>");
		return sb.toString();
	}

	/**
	 * Reset the jdbc connection to the database
	 */
	public abstract void reset();

	/**
	 * Initialize the table handler for the jdbc connection
	 */
	protected abstract void initTableHandler();

	/**
	 * Returns true if the given table exists
	 * @param table the table to check
	 * @return TRUE table exists
	 */
	@SuppressWarnings("null")
	public boolean existTable(String table) {
		String tn = this.th.getTable(table);

		// tn is "" when the table is null or not mapped in th, so no metadata lookup is made.
		if (! isConnected() || tn.equals("")) {
			return false;
		}
		ResultSet rs = null;
		try {
			DatabaseMetaData metaData = this.getConnection().getMetaData();
			// getTables matches a name pattern, so '_' or '%' in tn can match other tables. The
			// exact compare below keeps only the exact name.
			rs = metaData.getTables(null, null, tn, null);
			while (rs.next()) {
				if (tn.equals(rs.getString("TABLE_NAME"))) {
					return true;
				}
			}
		}
		catch (SQLException sqlex) {
			return false;
		}
		finally {
			if (rs != null) {
				try {
					rs.close();
				}
				catch(SQLException sqlex) { }
			}
		}
		return false;
	}

	/**
	 * Returns true if the given column in the given table exists
	 * @param table
	 * @param column
	 * @return TRUE column in the table exists
	 */
	public boolean existColumn(String table, String column) {
		String tn = this.th.getTable(table);

		if (!isConnected() || tn.equals("")) {
			return false;
		}
		String cn = th.getColumn(table, column);
		// A column that is given but not mapped fails at once. A null column only checks the
		// table, using SELECT *.
		if (column != null  && cn.equals("")) {
			return false;
		}
		Statement stmt = null;
		try {
			stmt = this.getConnection().createStatement();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			if (cn.equals("")) {
				sb.append("*");
			}
			else {
				sb.append(cn);
			}
			// LIMIT 0 returns no rows. Only whether the statement runs matters, and any SQL error,
			// including a dialect without LIMIT, counts as "does not exist".
			sb.append(" FROM ").append(tn).append(" LIMIT 0");
			stmt.execute(sb.toString());
		}
		catch (SQLException sqlex) {
			return false;
		}
		finally {
			if (stmt != null) {
				try {
					stmt.close();
				}
				catch (SQLException sqlex) { }
			}
		}
		return true;
	}

	/**
	 * Get the row counts of the given table
	 * @param table
	 * @return the row counts of the given table
	 */
	public long getAllRowCount(String table) {
		return this.getAllRowCount(table, null);
	}

	/**
	 * Get the row counts of the given table
	 * @param table
	 * @param where String for where clause
	 * @return the row counts of the given table
	 */
	public long getAllRowCount(String table, String where) {
		if (!isConnected()) {
			// -1 means not connected or failed; 0 is a real count for an empty table or no
			// matching rows.
			return -1;
		}
		Statement stmt = null;
		long rc = -1;
		try {
			stmt = this.getConnection().createStatement();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(*) AS ANZAHL FROM ");
			// An unmapped table adds "" here, so the statement fails and -1 is returned.
			sb.append(this.th.getTable(table));
			if (where != null && where.length() > 0) {
				// where is added as given after the WHERE keyword. Example: "A = 1" gives "SELECT
				// count(*) AS ANZAHL FROM T1 WHERE A = 1".
				sb.append(" WHERE ").append(where);
			}
			ResultSet rs = stmt.executeQuery(sb.toString());
			rs.next();
			rc = rs.getLong(1);
			rs.close();
		}
		catch(SQLException sqlex) {
			addError("SQL-Exception occured while counting all rows in " +
			         this.th.getTable(table) + "-Table!");
			addErrors(sqlex);
			return -1;
		}
		finally {
			if (stmt != null) {
				try {
					stmt.close();
				}
				catch (SQLException sqlex) { }
			}
		}
		return rc;
	}

	/**
	 * Clear the given table
	 * @param table the table to clear
	 * @return TRUE if successful
	 */
	protected boolean clearTable(String table) {
		// existTable requires both a mapping in th and a table in the database, so only such a
		// table is truncated.
		if (!isConnected() || !this.existTable(table)) {
			return false;
		}
		Statement stmt = null;
		try {
			stmt = this.getConnection().createStatement();
			stmt.execute("TRUNCATE TABLE " + this.th.getTable(table));
		}
		catch(SQLException sqlex) {
			// setError replaces earlier messages rather than adding to them.
			this.setError("SQL-Exception occured while clearing Table '" +
			              this.th.getTable(table) + "'!");
			this.addErrors(sqlex);
			return false;
		}
		finally {
			if (stmt != null) {
				try {
					stmt.close();
				}
				catch (SQLException sqlex) { }
			}
		}
		return true;
	}

	/**
	 * Add a error message to the error list
	 * @param err the error message
	 */
	protected void addError(String err) {
		getErrors().addSecure(err);
	}

	/**
	 * Add a list of error messages to the error list
	 * @param errs list of error messages
	 */
	protected void addErrors(BStringList errs) {
		getErrors().addAllSecure(errs);
	}

	/**
	 * Add a error message that comes from a sql exception
	 * @param sqlex	SQL-Exception
	 */
	protected void addErrors(SQLException sqlex) {
		if (sqlex == null) {
			return;
		}
		String lastEx = sqlex.toString();
		addError(lastEx);
		int indent = 2;
		// Iterating an SQLException walks its next-exception chain and causes. An entry with the
		// same text as the one before is skipped, and each added entry is indented two more
		// spaces: 4, then 6, and so on.
		for (Throwable ex: sqlex) {
			String msg = ex.toString();
			if (! lastEx.equals(msg)) {
				lastEx = msg;
				StringBuilder sb = new StringBuilder();
				sb.append(TextUtils.space((indent += 2))).append(lastEx);
				addError(sb.toString());
			}
		}
		return;
	}

	/**
	 * Add a message represent the stack of exception
	 * @param stacks
	 */
	protected void addErrors(StackTraceElement[] stacks) {
		if (stacks == null) {
			return;
		}
		for (int i = 0; i < stacks.length; i++) {
			// Stack lines are indented four spaces so they read as belonging to the message above.
			getErrors().addSecure("    " + stacks[i].toString());
		}
		return;
	}

	/**
	 * Clear all error messages
	 */
	public void clearErrors() {
		getErrors().clear();
	}

	/**
	 * Get the list of error messages
	 * @return the list of error messages
	 */
	public BStringList getErrors() {
		if (errors == null) {
			errors = new BStringList();
		}
		return errors;
	}

	/**
	 * Replace the error messages with the given one
	 * @param err	the error message
	 */
	protected void setError(String err) {
		// In both branches the list afterwards holds only err. With exactly one entry it is
		// overwritten in place.
		if (getErrors().getCount() == 1) {
			getErrors().set(0, err);
			return;
		}
		getErrors().clear();
		getErrors().addSecure(err);
	}

	/**
	 * 
	 * Class 'TableHandler' is helper class for the table management <BR>
	 * 
	 */
	protected static class TableHandler {
		// Attributes
		private final Map<String, List<String>> indexColumns;
		/**
		 * Maps long table name to table name. tables below uses the same keys, and existTable
		 * requires a key in both.
		 */
		private final Properties tableNames;
		/**
		 * Per long table name, a Properties mapping long column name to column name.
		 */
		private final Map<String, Properties> tables;
		private final Map<String, Object> userData;

		/**
		 * Constructor
		 */
		public TableHandler() {
			super();
			// LinkedHashMap keeps insertion order, so getAllTableNames lists tables in the order
			// they were added.
			this.indexColumns = new LinkedHashMap<String, List<String>>();
			this.tableNames = new Properties();
			this.tables = new LinkedHashMap<String, Properties>();
			this.userData = new LinkedHashMap<String, Object>();
		}

		/**
		 * Add a table
		 * @param tn	the long name of the table
		 * @param tname	the table name
		 * @return TRUE for successful
		 */
		public boolean addTable(String tn, String tname) {
			if (tn == null || tname == null) {
				return false;
			}
			// A duplicate long name is refused and the first mapping stays.
			if (existTable(tn)) {
				return false;
			}
			this.tableNames.put(tn, tname);
			this.tables.put(tn, new Properties());
			return true;
		}

		/**
		 * Get the table name of the long name
		 * @param tn	long name of the table
		 * @return the table name
		 */
		public String getTable(String tn) {
			if (tn == null || !this.existTable(tn)) {
				return "";
			}
			return this.tableNames.getProperty(tn, "");
		}

		/**
		 * Remove the table from the table handler
		 * @param tn	the long name of the table
		 */
		public void removeTable(String tn) {
			if (tn == null || !this.existTable(tn)) {
				return;
			}
			this.tableNames.remove(tn);
			// Only the name and column maps are cleared here; index columns and user data stay
			// keyed under tn.
			this.tables.remove(tn);
		}

		/**
		 * Get all names of the table
		 * @return all the names of the table
		 */
		public String[] getAllTableNames() {
			int anz = this.getTableCount();
			if (anz < 1) {
				// No tables gives null, not an empty array.
				return null;
			}
			String[] sa = new String[anz];
			Set<String> ts = this.tables.keySet();
			ts.toArray(sa);
			return sa;
		}

		/**
		 * Get the names of the index columns
		 * @param table	the table to naviagte
		 * @return the list of the index columns
		 */
		public String[] getIndexColumns(String table) {
			if (table == null || !existTable(table)) {
				// An unknown table or one with no index columns gives a one-element array holding
				// "", never null or empty.
				String[] none = new String[1];
				none[0] = "";
				return none;
			}
			List<String> columns = this.indexColumns.get(table);
			if (columns == null || columns.isEmpty()) {
				String[] none = new String[1];
				none[0] = "";
				return none;
			}
			String[] indexColumns = new String[columns.size()];
			columns.toArray(indexColumns);
			return indexColumns;
		}

		/**
		 * Add the index column to the table
		 * @param table	the table to navigate
		 * @param column the column to add
		 * @return TRUE for successful
		 */
		public boolean addIndexColumn(String table, String column) {
			if (table == null || !existTable(table)) {
				return false;
			}
			if (column == null) {
				return false;
			}
			// Only a column already added with addColumn can be indexed. The list does not refuse
			// repeats, and removeIndexColumn removes one occurrence per call.
			if (!this.tables.get(table).containsKey(column)) {
				return false;
			}
			List<String> columns = this.indexColumns.get(table);
			if (columns == null) {
				columns = new ArrayList<String>();
				this.indexColumns.put(table, columns);
			}
			columns.add(column);
			return true;
		}

		/**
		 * Remove the index column to the table
		 * @param table	the table to navigate
		 * @param column the column to remove, null for all
		 * @return TRUE for successful
		 */
		public boolean removeIndexColumn(String table, String column) {
			if (table == null || !existTable(table)) {
				return false;
			}
			if (column == null) {
				// A null column drops all index columns of the table.
				this.indexColumns.remove(table);
				return true;
			}
			List<String> columns = this.indexColumns.get(table);
			if (columns == null || columns.isEmpty()) {
				return false;
			}
			return columns.remove(column);
		}

		/**
		 * Get the column name of the table name
		 * @param table	the table name
		 * @param column the long column name
		 * @return the column name
		 */
		public String getColumn(String table, String column) {
			if (column == null || table == null || !existTable(table)) {
				return "";
			}
			return this.tables.get(table).getProperty(column, "");
		}

		/**
		 * Get the absolute column name
		 * @param table the table name
		 * @param column column name
		 * @return the absolute columnname
		 */
		public String getAbsolutColumn(String table, String column) {
			if (column == null || table == null || !existTable(table)) {
				return "";
			}
			StringBuilder sb = new StringBuilder(getTable(table));
			// Example: long table mapped to "ORD" and long column mapped to "ORD_ID" gives
			// "ORD.ORD_ID". An unmapped column gives "ORD.".
			sb.append(".").append(this.tables.get(table).getProperty(column, ""));
			return sb.toString();
		}

		/**
		 * Add column to the table
		 * @param table	the table name
		 * @param column column name
		 * @param cname	new column name
		 */
		public void addColumn(String table, String column, String cname) {
			this.addColumn(table, column, cname, false);
		}

		/**
		 * Add column to the table and in additional the column to the index list
		 * @param table	the table name
		 * @param column column name
		 * @param cname	new column name
		 * @param indexed TRUE if link to index list
		 */
		public void addColumn(String table, String column, String cname, boolean indexed) {
			if (cname == null || column == null || table == null || !existTable(table)) {
				return;
			}
			// An existing mapping for the same long column name is replaced.
			this.tables.get(table).setProperty(column, cname);
			if (indexed) {
				addIndexColumn(table, column);
			}
		}

		/**
		 * Remove the column from the table
		 * @param table	the table name
		 * @param column	the long column name
		 */
		public void removeColumn(String table, String column) {
			if (column == null || table == null || !existTable(table)) {
				return;
			}
			if (isIndexColumn(table, column)) {
				removeIndexColumn(table, column);
			}
			this.tables.get(table).remove(column);
		}

		/**
		 * Get the long list of all column names
		 * @param tname	the table name
		 * @return all column names
		 */
		public String[] getAllColumnNames(String tname) {
			int anz = getColumnCount(tname);
			if (anz < 1) {
				// Unknown table (-1) and a table without columns (0) both give null.
				return null;
			}
			String[] sa = new String[anz];
			// Properties keys come in hash order, not insertion order, so columns are listed in no
			// fixed order.
			Enumeration<?> e = this.tables.get(tname).keys();
			for (int i = 0; i < sa.length; i++) {
				sa[i] = e.hasMoreElements() ? (String)e.nextElement() : "n.a.";
			}
			return sa;
		}

		/**
		 * Returns TRUE if the table exists
		 * @param tn	the long table name
		 * @return TRUE if the table exists
		 */
		public boolean existTable(String tn) {
			if (tn == null) {
				return false;
			}
			return this.tables.containsKey(tn) && this.tableNames.containsKey(tn);
		}

		/**
		 * Returns TRUE if the column of the table is an index column
		 * @param table	the table name
		 * @param column the long name of the column to check
		 * @return TRUE if the column of the table is an index column
		 */
		public boolean isIndexColumn(String table, String column) {
			if (column == null || table == null || !existTable(table)) {
				return false;
			}
			List<String> columns = this.indexColumns.get(table);
			if (columns == null) {
				return false;
			}
			return columns.contains(column);
		}

		/**
		 * Returns the count of tables
		 * @return the count of tables
		 */
		public int getTableCount() {
			return this.tables.size();
		}

		/**
		 * Returns the count of columns of the given table name
		 * @param table	the table name
		 * @return the count of columns of the table
		 */
		public int getColumnCount(String table) {
			if (table == null || !existTable(table)) {
				return -1;
			}
			return this.tables.get(table).size();
		}

		/**
		 * Get the user data of the given table
		 * @param table	the table name
		 * @return	the user data
		 */
		public Object getUserData(String table) {
			if (table == null || !existTable(table)) {
				return null;
			}
			return this.userData.get(table);
		}

		/**
		 * Set the user data to the given table
		 * @param table	the table name
		 * @param data	data to set
		 * @return the previous user data
		 */
		public Object setUserData(String table, Object data) {
			if (table == null || !existTable(table)) {
				return null;
			}
			// Returns the previous data, or null if none was set.
			return this.userData.put(table, data);
		}
	}
}
