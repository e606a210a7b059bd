package com.ibm.spss.textanalytics.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of at most maxSize entries in access order that drops its least recently used entry
 * when a put goes beyond the size. The entry dropped by the last put can be read once.
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private final int maxSize;
	private Map.Entry<K, V> removedEldestEntry;

	public LRUCache(int maxSize) {
		super(16, 0.75f, true);
		this.maxSize = maxSize;
	}

	@Override
	public V put(K key, V value) {
		removedEldestEntry = null;
		return super.put(key, value);
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		if (size() > maxSize) {
			removedEldestEntry = eldest;
			return true;
		}
		return false;
	}

	/**
	 * The entry the last put dropped, or null when it dropped none.
	 */
	public Map.Entry<K, V> getRemovedEldestEntry() {
		return removedEldestEntry;
	}
}
