/*
 * Copies every row of one named table from a source database to a target database over JDBC.
 * transfer opens both connections and reads the source with SELECT *. It then selects the same
 * column names from the target only to learn the target column types. It builds a parameterized
 * INSERT from the source column names and binds each source value by the type of the matching
 * target column. Both SQLDatabase fields must be set before transfer; its statements and
 * connections are closed in the finally block.
 */
package com.id.shared.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class CopyTable {
	/**
	 * main passes this to transfer; false means rows are really inserted.
	 */
	public static final boolean DRY_RUN = false;

	protected SQLDatabase sourceDB;
	protected SQLDatabase targetDB;

	/**
	 * Returns the sum of the update counts of all inserts, or 0 when either connection cannot be
	 * opened; SQLExceptions from queries propagate after the finally block runs.
	 */
	public int transfer(String tableName, boolean dryRun) throws SQLException {
		Connection sourceConnection = null;
		Connection targetConnection = null;
		Statement stmtExt = null;
		Statement stmtTarget = null;
		String targetQuery;
		String sql;
		PreparedStatement pstmt;
		int sum = 0;

		try {
			sourceConnection = sourceDB.open();
			// open logs a failure and returns null instead of throwing, so the null check is the
			// only failure signal; returning here still runs finally.
			if (sourceConnection == null) {
				System.out.println("Cannot open source connection to " + sourceDB);
				return 0;
			}
			System.out.println("Connection to " + sourceDB + " opened.");
			targetConnection = targetDB.open();
			if (targetConnection == null) {
				System.out.println("Cannot open target connection to " + targetDB);
				return 0;
			}
			System.out.println("Connection to " + targetDB + " opened.");

			stmtExt = sourceConnection.createStatement();
			// Passing null metadata yields SELECT * FROM "table", and the column order of this
			// result fixes the position of every column used below.
			ResultSet srcRs = stmtExt.executeQuery(createSelect(tableName, null));
			ResultSetMetaData srcMeta = srcRs.getMetaData();

			System.out.println("Source: ");
			printMetaData(srcMeta);
			stmtTarget = targetConnection.createStatement();
			// Selecting the source's column names aligns target metadata index by index with the
			// source, e.g. source (ID, NAME) gives SELECT "ID","NAME" FROM "T", so trgMeta column
			// 2 is NAME too.
			targetQuery = createSelect(tableName, srcMeta);
			System.out.println("targetQuery: " + targetQuery);
			ResultSet trgRs = stmtTarget.executeQuery(targetQuery);
			ResultSetMetaData trgMeta = trgRs.getMetaData();
			// Only the metadata of this query is used; no target rows are read.
			trgRs.close();

			System.out.println("Target:");
			printMetaData(trgMeta);

			int columnCount = srcMeta.getColumnCount();

			// The insert lists columns in srcMeta order, so parameter index col matches source
			// column col.
			sql = createInsert(tableName, srcMeta);
			System.out.println("insert: " + sql);
			pstmt = targetConnection.prepareStatement(sql);
			// In a dry run the insert is still prepared, so its SQL is checked against the target,
			// but no row is read or written.
			if (!dryRun) {
				int i = 0;
				while (srcRs.next()) {
					// Clearing first keeps values from the previous row from staying bound.
					pstmt.clearParameters();
					for (int col = 1; col <= columnCount; col++) {
						copyAttribute(col, srcMeta.getColumnType(col), trgMeta.getColumnType(col), srcRs, pstmt);
					}
					// Each insert normally reports 1, so sum is the number of copied rows.
					int result = pstmt.executeUpdate();
					sum += result;
					System.out.println("Record " + (++i) + ": " + result);
				}
			}

			srcRs.close();
			pstmt.close();
		} finally {
			if (stmtExt != null) {
				try {
					stmtExt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (sourceConnection != null) {
				try {
					sourceConnection.close();
					System.out.println("Source connection to <" + sourceDB + "> closed.");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (stmtTarget != null) {
				try {
					stmtTarget.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (targetConnection != null) {
				try {
					targetConnection.close();
					System.out.println("Target connection to <" + targetDB + "> closed.");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return sum;
	}

	/**
	 * The binding is chosen by the target type ctTarg. DATE, TIME and TIMESTAMP are read and
	 * bound through their own getters and setters, so a time of day is kept. Any other type passes
	 * ctTarg to setObject as the SQL type.
	 */
	private void copyAttribute(int col, int ctSrc, int ctTarg, ResultSet srcRs, PreparedStatement pstmt) throws SQLException {
		// Only ctTarg picks the binding; ctSrc is passed in but not consulted.
		switch (ctTarg) {
		case Types.LONGVARCHAR:
		case Types.VARCHAR:
		case Types.CLOB:
			pstmt.setString(col, srcRs.getString(col));
			break;
		case Types.DATE:
			pstmt.setDate(col, srcRs.getDate(col));
			break;
		case Types.TIME:
			pstmt.setTime(col, srcRs.getTime(col));
			break;
		case Types.TIMESTAMP:
			pstmt.setTimestamp(col, srcRs.getTimestamp(col));
			break;
		case Types.NUMERIC:
			// BigDecimal keeps the exact digits and scale of NUMERIC values.
			pstmt.setBigDecimal(col, srcRs.getBigDecimal(col));
			break;
		default:
			pstmt.setObject(col, srcRs.getObject(col), ctTarg);
		}

	}

	/**
	 * For table T with columns ID and NAME this builds INSERT INTO "T"("ID","NAME") followed by a
	 * newline and VALUES(?,?).
	 */
	private String createInsert(String tableName, ResultSetMetaData srcMeta) throws SQLException {
		int columnCount = srcMeta.getColumnCount();
		// sep is empty before the first item and a comma afterwards, so no leading or trailing
		// comma appears.
		String sep = "";
		StringBuilder sql = new StringBuilder("INSERT INTO ");
		sql.append('"').append(tableName).append('"');
		sql.append("(");
		for (int index = 1; index <= columnCount; index++) {
			sql.append(sep).append('"').append(srcMeta.getColumnName(index)).append('"');
			sep = ",";
		}
		sql.append(")\nVALUES(");
		sep = "";
		for (int index = 1; index <= columnCount; index++) {
			sql.append(sep).append("?");
			sep = ",";
		}
		sql.append(")");
		return sql.toString();
	}

	/**
	 * 
	 * @param tableName
	 * @param metaData
	 *            Ist dies null so wird "SELECT * ..." generiert, sonst "SELECT col1, col2, .... FROM ...."
	 * @return
	 * @throws SQLException
	 */
	private String createSelect(String tableName, ResultSetMetaData metaData) throws SQLException {
		StringBuilder sql = new StringBuilder("SELECT ");
		if (metaData == null) {
			sql.append("*");
		} else {
			int columnCount = metaData.getColumnCount();
			String sep = "";
			for (int index = 1; index <= columnCount; index++) {
				sql.append(sep).append('"').append(metaData.getColumnName(index)).append('"');
				sep = ",";
			}
		}
		// Quoting the table name keeps its exact case and spelling as an SQL identifier.
		sql.append(" FROM \"").append(tableName).append('"');
		return sql.toString();
	}

	/**
	 * Prints each column as name and numeric java.sql.Types code, then a blank line.
	 */
	protected void printMetaData(ResultSetMetaData metaData) throws SQLException {
		int columnCount = metaData.getColumnCount();
		for (int index = 1; index <= columnCount; index++) {
			System.out.println(metaData.getColumnName(index) + ": " + metaData.getColumnType(index));
		}
		System.out.println();
	}

	/**
	 * Each argument is one table name; tables are copied in argument order, each transfer opening
	 * and closing its own connections.
	 */
	public static void main(String[] args) throws SQLException {
		CopyTable copy = new CopyTable();

		copy.setSourceDB(new SQLDatabase(SQLDatabase.DriverType.SQLServer, "sqlserver.example", "ABDAMED_MAIN", "sa", "<password>"));
		copy.setTargetDB(new SQLDatabase(SQLDatabase.DriverType.Oracle, "oracle.example", "XE", "ABDAMED_MAIN", "<password>"));

		for (String arg : args) {
			System.out.println("Copying " + arg + "...");
			int count = copy.transfer(arg, DRY_RUN);
			System.out.println("Table " + arg + " copied. " + count + "Rows inserted.");

		}
	}

	public SQLDatabase getSourceDB() {
		return sourceDB;
	}

	public void setSourceDB(SQLDatabase sourceDB) {
		this.sourceDB = sourceDB;
	}

	public SQLDatabase getTargetDB() {
		return targetDB;
	}

	public void setTargetDB(SQLDatabase targetDB) {
		this.targetDB = targetDB;
	}
}
