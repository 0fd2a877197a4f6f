/*
 * Holds typed values in an insertion-ordered map; putters box their value, and getters check its
 * type only when reading, falling back to null or a default rather than throwing.
 */
package com.torbeto.ezuc.client.util.simulate;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A key/value bag carried by Intent extras and Message data. A getter finding no value, or a
 * value of another type, gives null or the default.
 */
public class Bundle {

	private final Map<String, Object> map;

	public Bundle() {
		map = new LinkedHashMap<String, Object>();
	}

	/**
	 * Shallow copy of the given map, so later puts on the source, such as an Intent's extras, do
	 * not change this bundle.
	 */
	Bundle(Map<String, Object> values) {
		map = new LinkedHashMap<String, Object>(values);
	}

	public void putString(String key, String value) {
		map.put(key, value);
	}

	public void putInt(String key, int value) {
		map.put(key, value);
	}

	public void putLong(String key, long value) {
		map.put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		map.put(key, value);
	}

	public void putFloat(String key, float value) {
		map.put(key, value);
	}

	public void putSerializable(String key, Serializable value) {
		map.put(key, value);
	}

	public String getString(String key) {
		Object v = map.get(key);
		return v == null ? null : String.valueOf(v);
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		Object v = map.get(key);
		// Any number is narrowed: a long 5000000000 put with putLong reads as 705032704, a float
		// 2.7 as 2, while the string "5" gives the default.
		return v instanceof Number ? ((Number) v).intValue() : defaultValue;
	}

	public Serializable getSerializable(String key) {
		Object v = map.get(key);
		// Every value the putters store is Serializable, so this returns whatever was put under
		// the key.
		return v instanceof Serializable ? (Serializable) v : null;
	}

	public String[] getStringArray(String key) {
		Object v = map.get(key);
		return v instanceof String[] ? (String[]) v : null;
	}
}
