/*
 * HashMap subtype used as the request parameter map; its put only delegates to HashMap.
 */
package com.garreza.api;

import java.util.HashMap;

public class GarrezaHashMap<K,T> extends HashMap<K, T> {
    private static final long serialVersionUID = -8349116745209436785L;

    @Override
	public T put(K key, T value) {
    	return super.put(key, value);
	}
}
