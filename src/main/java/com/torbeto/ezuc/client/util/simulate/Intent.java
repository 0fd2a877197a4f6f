package com.torbeto.ezuc.client.util.simulate;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A broadcast message: an action and extras of any type (null included), or, built with a class,
 * the name of a service to bind.
 */
public class Intent {

	private String action;
	private Class<?> component;
	private final Map<String, Object> extras = new LinkedHashMap<String, Object>();

	public Intent() {
	}

	public Intent(String action) {
		this.action = action;
	}

	public Intent(Context context, Class<?> cls) {
		this.component = cls;
	}

	/**
	 * Copy handed to each receiver, so one receiver's added extras do not reach the others.
	 */
	Intent(Intent other) {
		this.action = other.action;
		this.component = other.component;
		synchronized (other.extras) {
			this.extras.putAll(other.extras);
		}
	}

	public String getAction() {
		return action;
	}

	Class<?> getComponentClass() {
		return component;
	}

	/**
	 * Takes any value; a null or boxed number is kept as given.
	 */
	public Intent putExtra(String name, Object value) {
		synchronized (extras) {
			extras.put(name, value);
		}
		return this;
	}

	public boolean hasExtra(String name) {
		synchronized (extras) {
			return extras.containsKey(name);
		}
	}

	private Object get(String name) {
		synchronized (extras) {
			return extras.get(name);
		}
	}

	public String getStringExtra(String name) {
		Object v = get(name);
		return v == null ? null : String.valueOf(v);
	}

	public int getIntExtra(String name, int defaultValue) {
		Object v = get(name);
		return v instanceof Number ? ((Number) v).intValue() : defaultValue;
	}

	public long getLongExtra(String name, long defaultValue) {
		Object v = get(name);
		return v instanceof Number ? ((Number) v).longValue() : defaultValue;
	}

	public boolean getBooleanExtra(String name, boolean defaultValue) {
		Object v = get(name);
		return v instanceof Boolean ? (Boolean) v : defaultValue;
	}

	public Serializable getSerializableExtra(String name) {
		Object v = get(name);
		return v instanceof Serializable ? (Serializable) v : null;
	}

	public JSONObject getJSONObjectExtra(String name) {
		Object v = get(name);
		return v instanceof JSONObject ? (JSONObject) v : null;
	}

	public JSONArray getJSONArrayExtra(String name) {
		Object v = get(name);
		return v instanceof JSONArray ? (JSONArray) v : null;
	}

	/**
	 * A copy of the extras, or null when none was put.
	 */
	public Bundle getExtras() {
		synchronized (extras) {
			return extras.isEmpty() ? null : new Bundle(extras);
		}
	}

	@Override
	public String toString() {
		return "Intent{" + (action != null ? action : component) + "}";
	}
}
