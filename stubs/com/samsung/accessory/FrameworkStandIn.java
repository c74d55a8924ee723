/*
 * STAND-IN for the Samsung Accessory Service Framework (package com.samsung.accessory), the host app
 * that owns the link to the accessories and serves ISAFrameworkManager over Binder. It can't be had
 * here: this plain replacement keeps its state in memory and answers from what it is given, so that
 * the SDK's code runs under Robolectric. It is not the framework and talks to no device.
 */
package com.samsung.accessory;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.samsung.accessory.api.DeathCallback;
import com.samsung.accessory.api.ISAFrameworkManager;
import com.samsung.accessory.api.SAAccessory;
import com.samsung.accessory.api.SAAccessoryV2;
import com.samsung.accessory.api.SAServiceChannelDescription;
import com.samsung.accessory.api.SAServiceDescription;
import com.samsung.accessory.api.SAServiceDescriptionV2;
import com.samsung.android.sdk.accessory.AccessoryBridge;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FrameworkStandIn extends ISAFrameworkManager.Stub {
	private static final ComponentName COMPONENT = new ComponentName("com.samsung.accessory", FrameworkStandIn.class.getName());

	private final Application application;
	private long lastId = 0;
	private int lastError = 0;
	private DeathCallback deathCallback;
	private final Map<Long, ResultReceiver> updateReceivers = new HashMap<Long, ResultReceiver>();
	private final Map<Long, SAAccessoryV2> accessories = new LinkedHashMap<Long, SAAccessoryV2>();
	private final Map<Long, SAServiceDescription> services = new HashMap<Long, SAServiceDescription>();
	private final Map<String, Parcelable> registrations = new HashMap<String, Parcelable>();
	private final Map<Long, Signature[]> signatures = new HashMap<Long, Signature[]>();
	private final Map<String, ServiceConnectionRecord> serviceConnections = new HashMap<String, ServiceConnectionRecord>();

	private FrameworkStandIn(Application application) {
		this.application = application;
	}

	/**
	 * The host's part: installs the framework app with the given version name and answers
	 * bindService for it with this binder, calling onServiceConnected inline.
	 */
	public static FrameworkStandIn install(Application application, String versionName) {
		PackageInfo info = new PackageInfo();
		info.packageName = COMPONENT.getPackageName();
		info.versionName = versionName;
		Shadows.shadowOf(application.getPackageManager()).installPackage(info);
		FrameworkStandIn framework = new FrameworkStandIn(application);
		ShadowApplication host = Shadows.shadowOf(application);
		host.setComponentNameAndServiceForBindServiceForIntent(new Intent(ISAFrameworkManager.class.getName()).setPackage(info.packageName), COMPONENT, framework);
		host.setBindServiceCallsOnServiceConnectedDirectly(true);
		return framework;
	}

	/** The host's part: the framework process dies, and its connections with it. */
	public void die() {
		updateReceivers.clear();
		for (ServiceConnection connection : new ArrayList<ServiceConnection>(Shadows.shadowOf(application).getBoundServiceConnections())) {
			connection.onServiceDisconnected(COMPONENT);
		}
	}

	/** Attaches an accessory offering one service, and tells every connection; returns the accessory's id. */
	public long attach(String accessoryName, String serviceName, String providerName, int serviceType, int encoding, long... channelIds) {
		long accessoryId = ++lastId;
		List<SAServiceChannelDescription> channels = new ArrayList<SAServiceChannelDescription>();
		for (long channelId : channelIds) {
			channels.add(new SAServiceChannelDescription(channelId));
		}
		Parcel parcel = Parcel.obtain();
		parcel.writeString(serviceName);
		parcel.writeString(String.valueOf(++lastId));
		parcel.writeList(channels);
		parcel.writeInt(serviceType);
		parcel.writeString("com.example." + serviceName);
		parcel.writeString(providerName);
		parcel.writeString("2.0");
		parcel.writeInt(encoding);
		parcel.setDataPosition(0);
		SAServiceDescription service = SAServiceDescription.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		List<SAServiceDescription> list = new ArrayList<SAServiceDescription>();
		list.add(service);

		parcel = Parcel.obtain();
		parcel.writeString("2.0.14");
		parcel.writeLong(accessoryId);
		parcel.writeString(accessoryName);
		parcel.writeString("BT:" + accessoryId);
		parcel.writeList(list);
		parcel.writeInt(1);
		parcel.writeInt(1);
		parcel.writeInt(1);
		parcel.writeString("Samsung");
		parcel.writeString(accessoryName);
		parcel.writeInt(0);
		parcel.writeInt(0);
		parcel.writeInt(0);
		parcel.setDataPosition(0);
		SAAccessoryV2 accessory = SAAccessoryV2.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		accessories.put(accessoryId, accessory);
		services.put(accessoryId, service);
		sendUpdate(105, accessory);
		return accessoryId;
	}

	/** Detaches an accessory and tells every connection. */
	public void detach(long accessoryId) {
		services.remove(accessoryId);
		sendUpdate(106, accessories.remove(accessoryId));
	}

	/** The signatures that authentication answers with for the peer on that accessory. */
	public void setSignatures(long accessoryId, Signature... peerSignatures) {
		signatures.put(accessoryId, peerSignatures);
	}

	/** The description registered under that service id, as it was sent. */
	public Parcelable getRegistration(String serviceId) {
		return registrations.get(serviceId);
	}

	public DeathCallback getDeathCallback() {
		return deathCallback;
	}

	public int getConnectionCount() {
		return updateReceivers.size();
	}

	private void sendUpdate(int resultCode, SAAccessoryV2 accessory) {
		Parcel parcel = Parcel.obtain();
		accessory.writeToParcel(parcel, 0);
		Bundle data = new Bundle();
		data.putByteArray("android.accessory.device.extra.Accessory", parcel.marshall());
		parcel.recycle();
		for (ResultReceiver receiver : updateReceivers.values()) {
			receiver.send(resultCode, data);
		}
	}

	private String openServiceConnection(long accessoryId, List<String> channelIds, List<ResultReceiver> channelCallbacks, ResultReceiver eventCallback) {
		if (!accessories.containsKey(accessoryId)) {
			lastError = 101;
			return null;
		}
		String id = String.valueOf(++lastId);
		serviceConnections.put(id, new ServiceConnectionRecord(channelIds, channelCallbacks, eventCallback));
		return id;
	}

	public long makeFrameworkConnection(String packageName, ResultReceiver incrementalUpdates) {
		updateReceivers.put(++lastId, incrementalUpdates);
		return lastId;
	}

	public void registerDeathCallback(DeathCallback callback) {
		deathCallback = callback;
	}

	public boolean tearFrameworkConnection(long connectionId) {
		return updateReceivers.remove(connectionId) != null;
	}

	public String registerComponent(long connectionId, SAServiceDescription description) {
		return register(description);
	}

	public String registerComponentExt(long connectionId, SAServiceDescriptionV2 description) {
		return register(description);
	}

	private String register(Parcelable description) {
		String id = String.valueOf(++lastId);
		registrations.put(id, description);
		return id;
	}

	public List<SAAccessory> getSupportedDevices(long connectionId) {
		List<SAAccessory> list = new ArrayList<SAAccessory>();
		for (SAAccessoryV2 accessory : accessories.values()) {
			list.add(accessory.getAccessory());
		}
		return list;
	}

	public List<SAAccessoryV2> getSupportedDevicesV2(long connectionId) {
		return new ArrayList<SAAccessoryV2>(accessories.values());
	}

	public List<SAServiceDescription> getServicesSupported(long connectionId, long accessoryId) {
		List<SAServiceDescription> list = new ArrayList<SAServiceDescription>();
		if (services.containsKey(accessoryId)) {
			list.add(services.get(accessoryId));
		}
		return list;
	}

	public void initiateCapabilityExchange(long connectionId, SAServiceDescription description, int timeout, ResultReceiver callback) {
		Bundle data = new Bundle();
		data.putInt("Size", accessories.size());
		callback.send(102, data);
	}

	public void sendAppAuthenticateRequest(long connectionId, String peerId, String message1, String message2, long accessoryId, ResultReceiver callback) {
		Bundle data = new Bundle();
		data.putParcelableArray("PEER_AGENT_SIGNATURE", signatures.get(accessoryId));
		callback.send(0, data);
	}

	public boolean createServiceConnection(long connectionId, long accessoryId, String requestId, String serviceId, ResultReceiver connectionCallback, List<String> channelIds, List<ResultReceiver> channelCallbacks, ResultReceiver eventCallback) {
		String id = openServiceConnection(accessoryId, channelIds, channelCallbacks, eventCallback);
		if (id == null) {
			connectionCallback.send(101, null);
			return false;
		}
		Bundle data = new Bundle();
		data.putString("android.accessory.consumer.ServiceConnectionId", id);
		connectionCallback.send(100, data);
		return true;
	}

	public String serviceConnectionResponse(long connectionId, SAAccessory accessory, String requestId, String serviceId, boolean trustedRelay, List<String> channelIds, List<ResultReceiver> channelCallbacks, ResultReceiver eventCallback) {
		return openServiceConnection(AccessoryBridge.instance.getId(accessory), channelIds, channelCallbacks, eventCallback);
	}

	public boolean closeServiceConnection(long connectionId, String serviceConnectionId) {
		ServiceConnectionRecord connection = serviceConnections.remove(serviceConnectionId);
		if (connection == null) {
			return false;
		}
		connection.eventCallback.send(300, new Bundle());
		return true;
	}

	/** Echoes the bytes back on the same channel, as an accessory that echoes would. */
	public boolean write(long connectionId, long channelId, String serviceConnectionId, byte[] data) {
		ServiceConnectionRecord connection = serviceConnections.get(serviceConnectionId);
		int index = connection == null ? -1 : connection.channelIds.indexOf(String.valueOf(channelId));
		if (index < 0) {
			return false;
		}
		Bundle echo = new Bundle();
		echo.putInt("com.samsung.accessory.adapter.extra.READ_LENGHT", data.length);
		echo.putByteArray("com.samsung.accessory.adapter.extra.READ_BYTES", data);
		connection.channelCallbacks.get(index).send(201, echo);
		return true;
	}

	public int getLastError(long connectionId) {
		return lastError;
	}

	private static final class ServiceConnectionRecord {
		final List<String> channelIds;
		final List<ResultReceiver> channelCallbacks;
		final ResultReceiver eventCallback;

		ServiceConnectionRecord(List<String> channelIds, List<ResultReceiver> channelCallbacks, ResultReceiver eventCallback) {
			this.channelIds = channelIds;
			this.channelCallbacks = channelCallbacks;
			this.eventCallback = eventCallback;
		}
	}
}
