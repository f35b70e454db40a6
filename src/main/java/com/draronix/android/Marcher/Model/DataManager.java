package com.draronix.android.Marcher.Model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Function - The application-wide store of cached objects, keyed by names such as
 * "CACHE:MEDIA", "Path:blocks", "PATH:cdn" and "PREFERENCES:REWARD_ASSET"
 */
public class DataManager {

	/**
	 * Built once when the class loads; every caller shares this one store.
	 */
	private static final DataManager instance = new DataManager();
	/**
	 * Each get, put and remove locks the map, but a get followed by a put is still two steps. A
	 * missing key and a stored null both read as null.
	 */
	private final Map<String, Object> objects = Collections
			.synchronizedMap(new HashMap<String, Object>());

	private DataManager() {
	}

	public static DataManager getInstance() {
		return instance;
	}

	public void storeObject(String key, Object value) {
		objects.put(key, value);
	}

	public Object getObject(String key) {
		return objects.get(key);
	}

	public void removeObject(String key) {
		objects.remove(key);
	}
}
