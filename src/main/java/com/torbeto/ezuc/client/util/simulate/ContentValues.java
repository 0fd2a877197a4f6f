package com.torbeto.ezuc.client.util.simulate;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Column values for SQLiteDatabase.insert and update. A key put with null writes SQL NULL; a key
 * never put leaves its column alone.
 */
public class ContentValues {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		values.put(key, value);
	}

	public void put(String key, Long value) {
		values.put(key, value);
	}

	public void put(String key, Integer value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public Set<String> keySet() {
		return values.keySet();
	}
}
