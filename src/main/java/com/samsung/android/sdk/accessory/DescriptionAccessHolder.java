package com.samsung.android.sdk.accessory;

import com.samsung.accessory.api.SAServiceDescription;

/**
 * Reaches the package-private members of {@link SAServiceDescription}; set by SAServiceDescription's static block.
 */
public abstract class DescriptionAccessHolder {
    public static DescriptionAccessHolder accessor;

    static {
        // SAServiceDescription's static block sets the accessor
        try {
            Class.forName(SAServiceDescription.class.getName());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public abstract boolean isValid(SAServiceDescription description);
}
