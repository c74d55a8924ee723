package com.samsung.android.sdk.accessory;

import com.samsung.accessory.api.SAAccessory;

/**
 * A remote service found on an accessory.
 */
public class SAPeerAgent {
    private final SAAccessory accessory;
    private final String peerId;

    public SAPeerAgent(SAAccessory accessory, String peerId) {
        this.accessory = accessory;
        this.peerId = peerId;
    }

    /**
     * @hide
     * @return The accessory this peer agent runs on.
     */
    public final SAAccessory getAccessory() {
        return this.accessory;
    }

    public final String getPeerId() {
        return this.peerId;
    }

    public final long getAccessoryId() {
        return AccessoryBridge.instance.getId(this.accessory);
    }
}
