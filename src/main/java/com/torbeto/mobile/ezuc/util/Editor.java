package com.torbeto.mobile.ezuc.util;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import com.torbeto.ezuc.client.util.simulate.Log;

/**
 * The settings store behind PreferencesUtil: text values in a properties file in the app folder.
 * A put is seen by every get at once; commit() writes all of them to the file. Putting null
 * removes the key. Number getters parse the stored text and throw NumberFormatException when it
 * is not a number. A string set is stored as a JSON array.
 */
public class Editor {

	public static final String FILE_NAME = "preferences.properties";

	private final Properties props = new Properties();

	private static File getFile() {
		return new File(FileUtil.getAppRootDir(), FILE_NAME);
	}

	/**
	 * Reads the file, if there is one, over the values held.
	 */
	public synchronized void load() {
		File file = getFile();
		if (!file.exists())
			return;
		try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			props.load(r);
		} catch (IOException e) {
			Log.e(Editor.class.getSimpleName(), "cannot read " + file, e);
		}
	}

	/**
	 * Writes every value to the file (through a temporary file, so a failed write leaves the old
	 * one). Returns false when the write failed.
	 */
	public synchronized boolean commit() {
		File file = getFile();
		File tmp = new File(file.getPath() + ".tmp");
		try {
			try (Writer w = Files.newBufferedWriter(tmp.toPath(), StandardCharsets.UTF_8)) {
				props.store(w, null);
			}
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.ATOMIC_MOVE);
			return true;
		} catch (IOException e) {
			Log.e(Editor.class.getSimpleName(), "cannot write " + file, e);
			return false;
		}
	}

	public synchronized boolean contains(String key) {
		return props.containsKey(key);
	}

	public synchronized Editor remove(String key) {
		props.remove(key);
		return this;
	}

	private Editor put(String key, Object value) {
		if (value == null)
			props.remove(key);
		else
			props.setProperty(key, String.valueOf(value));
		return this;
	}

	public synchronized Editor putString(String key, String value) {
		return put(key, value);
	}

	public synchronized Editor putBoolean(String key, boolean value) {
		return put(key, value);
	}

	public synchronized Editor putInt(String key, int value) {
		return put(key, value);
	}

	public synchronized Editor putLong(String key, long value) {
		return put(key, value);
	}

	public synchronized Editor putFloat(String key, float value) {
		return put(key, value);
	}

	public synchronized Editor putDouble(String key, double value) {
		return put(key, value);
	}

	public synchronized Editor putStringSet(String key, Set<String> values) {
		return put(key, values == null ? null : new JSONArray(values).toString());
	}

	public synchronized String getString(String key, String defValue) {
		return props.getProperty(key, defValue);
	}

	public synchronized boolean getBoolean(String key, boolean defValue) {
		String v = props.getProperty(key);
		return v == null ? defValue : Boolean.parseBoolean(v.trim());
	}

	public synchronized int getInt(String key, int defValue) {
		String v = props.getProperty(key);
		return v == null ? defValue : Integer.parseInt(v.trim());
	}

	public synchronized long getLong(String key, long defValue) {
		String v = props.getProperty(key);
		return v == null ? defValue : Long.parseLong(v.trim());
	}

	public synchronized float getFloat(String key, float defValue) {
		String v = props.getProperty(key);
		return v == null ? defValue : Float.parseFloat(v.trim());
	}

	public synchronized double getDouble(String key, double defValue) {
		String v = props.getProperty(key);
		return v == null ? defValue : Double.parseDouble(v.trim());
	}

	/**
	 * A new set the caller may change, or defValues when nothing (or no JSON array) is stored.
	 */
	public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
		String v = props.getProperty(key);
		if (v == null)
			return defValues;
		try {
			JSONArray arr = new JSONArray(v);
			Set<String> set = new HashSet<String>();
			for (int i = 0; i < arr.length(); i++)
				set.add(arr.getString(i));
			return set;
		} catch (JSONException e) {
			Log.w(Editor.class.getSimpleName(), "not a string set: " + key, e);
			return defValues;
		}
	}
}
