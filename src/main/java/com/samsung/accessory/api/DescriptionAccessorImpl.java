/*
 * Implements DescriptionAccessHolder by forwarding the validity check to SAServiceDescription.
 */
package com.samsung.accessory.api;

import com.samsung.android.sdk.accessory.DescriptionAccessHolder;

final class DescriptionAccessorImpl extends DescriptionAccessHolder {

    public boolean isValid(SAServiceDescription description) {
        return description.isValid();
    }
}
