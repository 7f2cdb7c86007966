/*
 * Fixed-size map: after each put, LinkedHashMap calls removeEldestEntry, which evicts the
 * earliest-inserted entry once size exceeds capacity.
 */
package com.tv189.gplz.common.util.imageloader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 容量固定的 LinkedHashMap，超出容量时移除最早加入的项
 */
public class LRULinkedHashMap<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	private final int capacity;

	public LRULinkedHashMap(int capacity) {
		super(capacity);
		this.capacity = capacity;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// With capacity 2, a third distinct key makes size 3, so the first key inserted is
		// dropped.
		return size() > capacity;
	}
}
