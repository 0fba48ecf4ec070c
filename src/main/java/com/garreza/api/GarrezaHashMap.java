package com.garreza.api;

import java.util.HashMap;

/**
 * The type parameter named String hides java.lang.String, so keys may be any type.
 */
public class GarrezaHashMap<String,T> extends HashMap<String, T> {
    private static final long serialVersionUID = -8349116745209436785L;

    @Override
	public T put(String key, T value) {
    	return super.put(key, value);
	}
}
