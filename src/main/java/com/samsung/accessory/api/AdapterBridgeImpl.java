/*
 * Implements AdapterBridge by forwarding each call to the matching member of the given SAAdapter,
 * or to SAAdapter's static methods, with the arguments in the same order. It sits in SAAdapter's
 * package so it can reach members that callers in other packages cannot. Because the class is
 * final and package-private, only code in this package can create the object held in
 * AdapterBridge.instance.
 */
package com.samsung.accessory.api;

import android.os.ResultReceiver;

import com.samsung.android.sdk.accessory.AdapterBridge;
import com.samsung.android.sdk.accessory.FrameworkException;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.util.List;

final class AdapterBridgeImpl extends AdapterBridge {

	/**
	 * May return null, which SAAgent.onDestroy checks before removing the agent.
	 */
	public SAAdapter getInstance() {
		return SAAdapter.getInstance();
	}

	public SAAdapter getDefaultAdapter(SAAgent agent) throws FrameworkException {
		return SAAdapter.getDefaultAdapter(agent);
	}

	public String registerService(SAAdapter adapter, SAServiceDescription description) {
		return adapter.registerService(description);
	}

	public void exchangeCapabilities(SAAdapter adapter, SAServiceDescription desired, SAAdapter.PeerAgentCallback callback) {
		adapter.exchangeCapabilities(desired, callback);
	}

	public void requestPeerAuthentication(SAAdapter adapter, SAPeerAgent peerAgent, String message1, String message2, SAAdapter.AuthenticationCallback callback) {
		adapter.requestPeerAuthentication(peerAgent, message1, message2, callback);
	}

	/**
	 * The boolean comes back at once, while the connection id reaches connCallback separately.
	 */
	public boolean createServiceConnection(SAAdapter adapter, SAAccessory accessory, String requestId, String serviceId, List<String> desiredServiceChannelIds, List<ResultReceiver> desiredServiceChannelCallback, ResultReceiver callback, SAAdapter.ConnectionCallback connCallback) {
		return adapter.createServiceConnection(accessory, requestId, serviceId, desiredServiceChannelIds, desiredServiceChannelCallback, callback, connCallback);
	}

	public String respondToConnection(SAAdapter adapter, SAPeerAgent requestAgent, String requestID, String serviceID, boolean trustedRelay, List<String> desiredServiceChannelIds, List<ResultReceiver> desiredServiceChannelCallback, ResultReceiver callback) {
		return adapter.respondToConnection(requestAgent, requestID, serviceID, trustedRelay, desiredServiceChannelIds, desiredServiceChannelCallback, callback);
	}

	public int getLastError(SAAdapter adapter) {
		return adapter.getLastError();
	}

	/**
	 * SAAgent.onDestroy calls this when an agent is destroyed.
	 */
	public void removeAgent(SAAdapter adapter, SAAgent agent) {
		adapter.removeAgent(agent);
	}
}
