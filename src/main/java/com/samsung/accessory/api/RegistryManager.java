/*
 * Singleton that gives out a ServiceRegistry for a context and the SAAgent service class names
 * read from that registry.
 */
package com.samsung.accessory.api;

import android.content.Context;

import com.samsung.android.sdk.accessory.ServiceRegistry;

import java.util.Set;

/**
 * Gives the adapter the application's agent services.
 */
final class RegistryManager {
	private static final RegistryManager instance = new RegistryManager();

	private RegistryManager() {
	}

	static RegistryManager getInstance() {
		return instance;
	}

	final ServiceRegistry getRegistry(Context context) {
		// A new registry is built on every call; nothing is cached here.
		return ServiceRegistry.getInstance(context);
	}

	final Set<String> getServiceNames(ServiceRegistry registry) {
		return registry.getServiceClasses();
	}
}
