package com.torbeto.ezuc.client.util.simulate;

import java.math.BigDecimal;
import java.util.List;

/**
 * The rows of a query, copied into memory, so no database connection stays open behind it.
 * Columns are read by position (0-based). A NULL reads as null from getString and as 0 from the
 * number getters.
 */
public class Cursor {

	private final List<Object[]> rows;
	private int position = -1;

	public Cursor(List<Object[]> rows) {
		this.rows = rows;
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

	/**
	 * Nothing to release: the rows are in memory.
	 */
	public void close() {
	}
}
