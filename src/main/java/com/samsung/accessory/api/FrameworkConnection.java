package com.samsung.accessory.api;

/**
 * A connection made with the Samsung Accessory Service Framework: its id and the framework's service.
 */
final class FrameworkConnection {
	private final long connectionId;
	private final ISAFrameworkManager frameworkManager;

	FrameworkConnection(long connectionId, ISAFrameworkManager frameworkManager) {
		this.connectionId = connectionId;
		this.frameworkManager = frameworkManager;
	}

	final long getConnectionId() {
		return connectionId;
	}

	final ISAFrameworkManager getFrameworkManager() {
		return frameworkManager;
	}
}
