/*
 * Implements AccessoryBridge by forwarding each call to SAAccessory, so the sdk package can read
 * an accessory's id and supported services.
 */
package com.samsung.accessory.api;

import com.samsung.android.sdk.accessory.AccessoryBridge;

import java.util.List;

final class AccessoryBridgeImpl extends AccessoryBridge {

	public long getId(SAAccessory accessory) {
		return accessory.getId();
	}

	public List<SAServiceDescription> getSupportedServices(SAAccessory accessory) {
		return accessory.getSupportedServices();
	}
}
