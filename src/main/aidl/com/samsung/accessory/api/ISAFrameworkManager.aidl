package com.samsung.accessory.api;

import android.os.ResultReceiver;
import com.samsung.accessory.api.DeathCallback;
import com.samsung.accessory.api.SAAccessory;
import com.samsung.accessory.api.SAAccessoryV2;
import com.samsung.accessory.api.SAServiceDescription;
import com.samsung.accessory.api.SAServiceDescriptionV2;

interface ISAFrameworkManager {
	long makeFrameworkConnection(String packageName, in ResultReceiver incrementalUpdates);

	void registerDeathCallback(DeathCallback callback);

	boolean tearFrameworkConnection(long connectionId);

	String registerComponent(long connectionId, in SAServiceDescription description);

	String registerComponentExt(long connectionId, in SAServiceDescriptionV2 description);

	List<SAAccessory> getSupportedDevices(long connectionId);

	List<SAAccessoryV2> getSupportedDevicesV2(long connectionId);

	List<SAServiceDescription> getServicesSupported(long connectionId, long accessoryId);

	void initiateCapabilityExchange(long connectionId, in SAServiceDescription description, int timeout, in ResultReceiver callback);

	void sendAppAuthenticateRequest(long connectionId, String peerId, String message1, String message2, long accessoryId, in ResultReceiver callback);

	boolean createServiceConnection(long connectionId, long accessoryId, String requestId, String serviceId, in ResultReceiver connectionCallback, in List<String> channelIds, in List<ResultReceiver> channelCallbacks, in ResultReceiver eventCallback);

	String serviceConnectionResponse(long connectionId, in SAAccessory accessory, String requestId, String serviceId, boolean trustedRelay, in List<String> channelIds, in List<ResultReceiver> channelCallbacks, in ResultReceiver eventCallback);

	boolean closeServiceConnection(long connectionId, String serviceConnectionId);

	boolean write(long connectionId, long channelId, String serviceConnectionId, in byte[] data);

	int getLastError(long connectionId);
}
