package com.torbeto.ezuc.client.util.simulate;

import java.math.BigDecimal;
import java.util.List;

/**
 * The rows of a query, copied into memory, so no database connection stays open behind it.
 * Columns are read by position (0-based); getColumnIndex ignores case. A NULL reads as null from
 * getString and as 0 from the number getters.
 */
public class Cursor {

	private final String[] columns;
	private final List<Object[]> rows;
	private int position = -1;
	private boolean closed;

	public Cursor(String[] columns, List<Object[]> rows) {
		this.columns = columns;
		this.rows = rows;
	}

	public int getCount() {
		return rows.size();
	}

	public boolean moveToFirst() {
		position = 0;
		return !rows.isEmpty();
	}

	public boolean moveToNext() {
		if (position < rows.size())
			position++;
		return position < rows.size();
	}

	public boolean isAfterLast() {
		return rows.isEmpty() || position >= rows.size();
	}

	public int getColumnIndex(String columnName) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equalsIgnoreCase(columnName))
				return i;
		}
		return -1;
	}

	private Object value(int column) {
		if (position < 0 || position >= rows.size())
			throw new IllegalStateException("cursor is not on a row: " + position);
		return rows.get(position)[column];
	}

	public boolean isNull(int column) {
		return value(column) == null;
	}

	public String getString(int column) {
		Object v = value(column);
		if (v == null)
			return null;
		if (v instanceof BigDecimal)
			return ((BigDecimal) v).toPlainString();
		return String.valueOf(v);
	}

	public long getLong(int column) {
		Object v = value(column);
		if (v == null)
			return 0L;
		if (v instanceof Number)
			return ((Number) v).longValue();
		if (v instanceof Boolean)
			return ((Boolean) v) ? 1L : 0L;
		return Long.parseLong(v.toString().trim());
	}

	public int getInt(int column) {
		return (int) getLong(column);
	}

	public double getDouble(int column) {
		Object v = value(column);
		if (v == null)
			return 0d;
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		return Double.parseDouble(v.toString().trim());
	}

	public void close() {
		closed = true;
	}

	public boolean isClosed() {
		return closed;
	}
}
