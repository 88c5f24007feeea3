/*
 * Collects column values by name in a HashMap for SQLiteDatabase's insert and update, which read
 * them back through keySet and get. A repeated put replaces the earlier value, and key order is
 * not kept.
 */
package com.peldara.player;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Column name/value pairs for SQLiteDatabase.insert and update. A null value is stored as SQL
 * NULL.
 */
public class ContentValues {

	private Map<String, Object> values = new HashMap<String, Object>();

	public void put(String key, String value) {
		values.put(key, value);
	}

	public void put(String key, Integer value) {
		values.put(key, value);
	}

	public void put(String key, Long value) {
		values.put(key, value);
	}

	public void put(String key, Float value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public Set<String> keySet() {
		return values.keySet();
	}
}
