/*
 * Lazily makes and caches one instance per registry class; synchronized so two threads never build
 * the same registry twice.
 */
package com.zentetix.framework.provider;

import java.util.HashMap;

/**
 * Hands out one instance of each registry (factories.Component, factories.Controller).
 */
public class Factory {

	private static final HashMap<Class<?>, Object> registries = new HashMap<>();

	public static synchronized <T> T of(Class<T> registry) {
		Object instance = registries.get(registry);
		if (instance == null) {
			try {
				// Needs a public no-argument constructor; otherwise the call throws
				// IllegalArgumentException with the cause attached.
				instance = registry.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("No registry " + registry.getName(), e);
			}
			registries.put(registry, instance);
		}
		return registry.cast(instance);
	}
}
