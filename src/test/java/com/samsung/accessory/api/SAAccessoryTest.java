/*
 * Checks that accessories, service descriptions and channels survive a Parcel round trip, that
 * out-of-range fields read from a parcel fall back to defaults, and that a peer's accessory lists
 * its services. Each round trip compares bytes: the value is marshalled, read back through its
 * CREATOR and marshalled again, and the two byte arrays must match.
 */
package com.samsung.accessory.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.accessory.AccessoryBridge;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

public class SAAccessoryTest extends AgentTestCase {

    private static byte[] marshall(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    private static <T extends Parcelable> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end, so it is reset before reading.
        parcel.setDataPosition(0);
        T value = creator.createFromParcel(parcel);
        parcel.recycle();
        return value;
    }

    private static <T extends Parcelable> void assertRoundTrip(T value, Parcelable.Creator<T> creator) {
        byte[] bytes = marshall(value);
        // Comparing bytes avoids relying on equals and catches any field that a CREATOR reads but
        // writeToParcel drops or reorders.
        assertArrayEquals(bytes, marshall(unmarshall(bytes, creator)));
    }

    /** An SAAccessoryV2 as the framework sends it. */
    private static SAAccessoryV2 accessory(int role, int state, int ssduSize, int spduSize, int padding) {
        // Writes the fields in the order SAAccessoryV2.CREATOR reads them, so every write here
        // must keep its position; role, state and the three sizes come from the arguments.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("2.0.14");
        parcel.writeLong(9);
        parcel.writeString("Gear");
        parcel.writeString("BT:9");
        parcel.writeList(Collections.singletonList(description("HelloProvider", "HelloAccessory", 1, "1.0", CHANNEL)));
        parcel.writeInt(role);
        parcel.writeInt(1);
        parcel.writeInt(state);
        parcel.writeString("Samsung");
        parcel.writeString("Gear S3");
        parcel.writeInt(ssduSize);
        parcel.writeInt(spduSize);
        parcel.writeInt(padding);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return unmarshall(bytes, SAAccessoryV2.CREATOR);
    }

    @Test
    public void accessoriesDescriptionsAndChannelsSurviveAParcel() {
        SAAccessoryV2 accessory = accessory(1, 2, 512, 4096, 16);
        assertRoundTrip(accessory, SAAccessoryV2.CREATOR);
        assertRoundTrip(accessory.getAccessory(), SAAccessory.CREATOR);
        SAServiceDescription description = description("HelloConsumer", "HelloAccessory", 1, "1.0", CHANNEL);
        assertRoundTrip(description, SAServiceDescription.CREATOR);
        assertRoundTrip(new SAServiceDescriptionV2(description), SAServiceDescriptionV2.CREATOR);
        assertRoundTrip(new SAServiceChannel(true, false, CHANNEL), SAServiceChannel.CREATOR);
        assertRoundTrip(new SAServiceChannelDescription(CHANNEL), SAServiceChannelDescription.CREATOR);
        // The ssdu size of 512 is in range, so it is kept as written.
        assertEquals(512, accessory.getAccessory().getSsduSize());
    }

    @Test
    public void outOfRangeSizesRolesAndStatesFallBackToTheDefaults() {
        // Role 3, state 7, ssdu 0, spdu -1 and padding -1 are all out of range; the assertions
        // below expect 65529, 1048576 and 0 for the sizes, and role 0 and state 0 in toString.
        SAAccessory accessory = accessory(3, 7, 0, -1, -1).getAccessory();
        assertEquals(65529, accessory.getSsduSize());
        assertEquals(1048576, accessory.getSpduSize());
        assertEquals(0, accessory.getEncryptionPadding());
        assertTrue(accessory.toString(), accessory.toString().contains("Role 0Type 1State 0"));
    }

    @Test
    public void listsTheServicesOfAPeersAccessory() throws Exception {
        connect("2.0.14");
        SAPeerAgent peer = findPeer();
        List<SAServiceDescription> services = AccessoryBridge.instance.getSupportedServices(peer.getAccessory());
        assertEquals(1, services.size());
        // The peer's id is the id of the single service description its accessory lists.
        assertEquals(peer.getPeerId(), services.get(0).getId());
    }
}
