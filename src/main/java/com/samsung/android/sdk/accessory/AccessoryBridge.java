package com.samsung.android.sdk.accessory;

import com.samsung.accessory.api.SAAccessory;
import com.samsung.accessory.api.SAServiceDescription;

import java.util.List;

/**
 * Reaches the package-private members of {@link SAAccessory}; set by SAAccessory's static block.
 */
public abstract class AccessoryBridge {
    public static AccessoryBridge instance;

    static {
        // SAAccessory's static block sets the instance
        try {
            Class.forName(SAAccessory.class.getName());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public abstract long getId(SAAccessory accessory);

    public abstract List<SAServiceDescription> getSupportedServices(SAAccessory accessory);
}
