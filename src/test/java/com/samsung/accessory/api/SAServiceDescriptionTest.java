/*
 * Checks which service descriptions the SDK's validity check accepts, building each one through
 * the base class's description helper.
 */
package com.samsung.accessory.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.samsung.android.sdk.accessory.DescriptionAccessHolder;

import org.junit.Test;

public class SAServiceDescriptionTest {

    private static boolean valid(String name, String provider, int serviceType, String version, long channelId) {
        return DescriptionAccessHolder.accessor.isValid(AgentTestCase.description(name, provider, serviceType, version, channelId));
    }

    @Test
    public void aDescriptionNeedsNameProviderValidChannelsNumericVersionAndAKnownType() {
        // Service types 15 and 255 pass here, and so do the versions "1.0" and "2".
        assertTrue(valid("HelloConsumer", "HelloAccessory", 15, "1.0", 104));
        assertTrue(valid("HelloConsumer", "HelloAccessory", 255, "2", 104));
        assertFalse(valid("", "HelloAccessory", 1, "1.0", 104));
        assertFalse(valid("HelloConsumer", "", 1, "1.0", 104));
        // A channel id of 0 makes the description invalid, as do an empty name or an empty
        // provider.
        assertFalse(valid("HelloConsumer", "HelloAccessory", 1, "1.0", 0));
        assertFalse(valid("HelloConsumer", "HelloAccessory", 1, "one", 104));
        // Types 0 and 16 are both rejected, and so is the non-numeric version "one".
        assertFalse(valid("HelloConsumer", "HelloAccessory", 0, "1.0", 104));
        assertFalse(valid("HelloConsumer", "HelloAccessory", 16, "1.0", 104));
    }
}
