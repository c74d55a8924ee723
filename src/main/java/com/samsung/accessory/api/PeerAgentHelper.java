package com.samsung.accessory.api;

import com.samsung.android.sdk.accessory.SAPeerAgent;

/**
 * Makes peer agents from the services that accessories advertise, and gives their accessory back.
 */
final class PeerAgentHelper {
	private static final PeerAgentHelper instance = new PeerAgentHelper();

	private PeerAgentHelper() {
	}

	static PeerAgentHelper getInstance() {
		return instance;
	}

	final SAPeerAgent createPeerAgent(String packageName, SAAccessory accessory, String peerId, String name, String version) {
		return new SAPeerAgent(accessory, peerId);
	}

	final SAAccessory convert(SAPeerAgent agent) {
		return agent.getAccessory();
	}
}
