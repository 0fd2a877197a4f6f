package com.torbeto.ezuc.client.util.simulate.sqlite;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.torbeto.ezuc.client.util.simulate.ContentValues;
import com.torbeto.ezuc.client.util.simulate.Cursor;
import com.torbeto.ezuc.client.util.simulate.Log;

/**
 * One handle on a local database, over JDBC on an HSQLDB file database. Each handle holds one
 * connection until close(); closing it leaves the database itself open for the next handle. The
 * database is shut down cleanly when the program ends. Values always go in as statement
 * parameters. Failures of execSQL, update, delete and the queries are thrown as RuntimeException;
 * insert logs them and returns -1.
 */
public class SQLiteDatabase {

	private static final Set<String> openedUrls = new LinkedHashSet<String>();

	private final Connection connection;

	private SQLiteDatabase(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Opens a handle on the database stored in the files dbFile.*, creating it when missing.
	 */
	public static SQLiteDatabase openOrCreateDatabase(File dbFile) {
		dbFile.getAbsoluteFile().getParentFile().mkdirs();
		String url = "jdbc:hsqldb:file:" + dbFile.getAbsolutePath()
				+ ";hsqldb.write_delay=false;hsqldb.reconfig_logging=false";
		try {
			Connection c = DriverManager.getConnection(url, "SA", "");
			registerShutdown(url);
			return new SQLiteDatabase(c);
		} catch (SQLException e) {
			throw new RuntimeException("cannot open database " + dbFile, e);
		}
	}

	private static void registerShutdown(String url) {
		synchronized (openedUrls) {
			if (openedUrls.isEmpty()) {
				Runtime.getRuntime().addShutdownHook(new Thread(SQLiteDatabase::shutdownAll, "SQLiteDatabaseShutdown"));
			}
			openedUrls.add(url);
		}
	}

	private static void shutdownAll() {
		synchronized (openedUrls) {
			for (String url : openedUrls) {
				try (Connection c = DriverManager.getConnection(url, "SA", "");
						Statement s = c.createStatement()) {
					s.execute("SHUTDOWN");
				} catch (SQLException | LinkageError e) {
					// already shut down, or the driver's class loader is gone
				}
			}
		}
	}

	public void execSQL(String sql) {
		execSQL(sql, new Object[0]);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			bind(ps, bindArgs);
			ps.execute();
		} catch (SQLException e) {
			throw new RuntimeException(sql + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Returns the generated key of the new row, or the given value of an identity column; -1 when
	 * the row could not be written.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		List<String> keys = new ArrayList<String>(values.keySet());
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(table);
		if (keys.isEmpty()) {
			sql.append(" (").append(nullColumnHack).append(") VALUES (NULL)");
		} else {
			sql.append(" (").append(String.join(", ", keys)).append(") VALUES (");
			for (int i = 0; i < keys.size(); i++)
				sql.append(i == 0 ? "?" : ", ?");
			sql.append(")");
		}
		try (PreparedStatement ps = connection.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS)) {
			bind(ps, valuesOf(values, keys));
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys()) {
				if (rs.next())
					return rs.getLong(1);
			}
			return 0;
		} catch (SQLException e) {
			Log.e(SQLiteDatabase.class.getSimpleName(), "insert into " + table + " failed: " + e.getMessage(), e);
			return -1;
		}
	}

	/**
	 * Sets the given columns on the rows matching whereClause (every row when it is null) and
	 * returns the count of rows changed.
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		List<String> keys = new ArrayList<String>(values.keySet());
		StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
		for (int i = 0; i < keys.size(); i++)
			sql.append(i == 0 ? "" : ", ").append(keys.get(i)).append(" = ?");
		appendClause(sql, " WHERE ", whereClause);
		List<Object> args = new ArrayList<Object>();
		for (Object v : valuesOf(values, keys))
			args.add(v);
		if (whereArgs != null)
			for (String a : whereArgs)
				args.add(a);
		return executeUpdate(sql.toString(), args.toArray());
	}

	/**
	 * Deletes the rows matching whereClause (every row when it is null); returns their count.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		StringBuilder sql = new StringBuilder("DELETE FROM ").append(table);
		appendClause(sql, " WHERE ", whereClause);
		return executeUpdate(sql.toString(), whereArgs);
	}

	/**
	 * columns null selects every column. limit is "count" or "offset,count".
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		StringBuilder sql = new StringBuilder("SELECT ");
		sql.append(columns == null || columns.length == 0 ? "*" : String.join(", ", columns));
		sql.append(" FROM ").append(table);
		appendClause(sql, " WHERE ", selection);
		appendClause(sql, " GROUP BY ", groupBy);
		appendClause(sql, " HAVING ", having);
		appendClause(sql, " ORDER BY ", orderBy);
		if (limit != null && !limit.isBlank()) {
			String[] parts = limit.split(",");
			if (parts.length == 2)
				sql.append(" LIMIT ").append(Integer.parseInt(parts[1].trim()))
						.append(" OFFSET ").append(Integer.parseInt(parts[0].trim()));
			else
				sql.append(" LIMIT ").append(Integer.parseInt(limit.trim()));
		}
		return rawQuery(sql.toString(), selectionArgs);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			bind(ps, selectionArgs);
			try (ResultSet rs = ps.executeQuery()) {
				int count = rs.getMetaData().getColumnCount();
				List<Object[]> rows = new ArrayList<Object[]>();
				while (rs.next()) {
					Object[] row = new Object[count];
					for (int i = 0; i < count; i++)
						row[i] = rs.getObject(i + 1);
					rows.add(row);
				}
				return new Cursor(rows);
			}
		} catch (SQLException e) {
			throw new RuntimeException(sql + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Releases this handle's connection; the database stays open for other handles.
	 */
	public void close() {
		try {
			connection.close();
		} catch (SQLException e) {
			Log.w(SQLiteDatabase.class.getSimpleName(), "close failed: " + e.getMessage(), e);
		}
	}

	private int executeUpdate(String sql, Object[] args) {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			bind(ps, args);
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(sql + ": " + e.getMessage(), e);
		}
	}

	private static void appendClause(StringBuilder sql, String keyword, String clause) {
		if (clause != null && !clause.isBlank())
			sql.append(keyword).append(clause);
	}

	private static Object[] valuesOf(ContentValues values, List<String> keys) {
		Object[] args = new Object[keys.size()];
		for (int i = 0; i < args.length; i++)
			args[i] = values.get(keys.get(i));
		return args;
	}

	private static void bind(PreparedStatement ps, Object[] args) throws SQLException {
		if (args == null)
			return;
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null)
				ps.setNull(i + 1, java.sql.Types.NULL);
			else
				ps.setObject(i + 1, args[i]);
		}
	}
}
