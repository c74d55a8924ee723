/*
 * Exercises SAAdapter through AdapterBridge against a FrameworkStandIn. It covers connecting and
 * its failures, choosing the description format by the framework's major version, discovery and
 * its result codes, incremental updates, authentication, the last error after a refused
 * connection, agent teardown, and recovery after the framework dies. Most tests connect first and
 * then read callback results from events in order.
 */
package com.samsung.accessory.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.accessory.FrameworkStandIn;
import com.samsung.android.sdk.accessory.AdapterBridge;
import com.samsung.android.sdk.accessory.ChannelAccessHolder;
import com.samsung.android.sdk.accessory.FrameworkException;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SAAdapterTest extends AgentTestCase {

    @Test
    public void connectsToTheFrameworkAndRegistersTheDeathCallback() throws Exception {
        connect("2.0.14");
        // This agent makes exactly one connection to the framework.
        assertEquals(1, framework.getConnectionCount());
        assertEquals(app.getPackageName(), framework.getDeathCallback().getAppName());
    }

    /**
     * The timeout bounds the three connect attempts, so a connect that hangs fails the test
     * instead of stalling it.
     */
    @Test(timeout = 30000)
    public void connectFailsWith2048WhenTheFrameworkIsMissingRefusesToBindOrCannotConnect() {
        try {
            // No framework is installed yet, so the connect fails.
            AdapterBridge.instance.getDefaultAdapter(agent);
            fail("connected without a framework");
        } catch (FrameworkException e) {
            assertEquals(2048, e.getErrorCode());
        }
        FrameworkStandIn.install(app, "2.0.14");
        Intent bind = new Intent(ISAFrameworkManager.class.getName()).setPackage(FrameworkInfo.PACKAGE_NAME);
        // The framework is installed now, but its binder throws DeadObjectException on every
        // transaction, so the connection fails after the bind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(FrameworkInfo.PACKAGE_NAME, "Dying"), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw new DeadObjectException();
            }
        });
        try {
            AdapterBridge.instance.getDefaultAdapter(agent);
            fail("connected though the framework connection failed");
        } catch (FrameworkException e) {
            assertEquals(2048, e.getErrorCode());
        }
        // Now bindService is refused for the framework's action.
        shadowOf(app).declareActionUnbindable(ISAFrameworkManager.class.getName());
        try {
            AdapterBridge.instance.getDefaultAdapter(agent);
            fail("connected though the bind was refused");
        } catch (FrameworkException e) {
            assertEquals(2048, e.getErrorCode());
        }
    }

    @Test
    public void registersTheV2DescriptionOnFramework2() throws Exception {
        connect("2.0.14");
        String id = AdapterBridge.instance.registerService(adapter, description("HelloConsumer", "HelloAccessory", 1, "1.0", CHANNEL));
        // Version 2.0.14 has major number 2, and the framework records a V2 description.
        assertTrue(framework.getRegistration(id) instanceof SAServiceDescriptionV2);
    }

    @Test
    public void registersThePlainDescriptionOnTheLegacyFramework() throws Exception {
        connect("1.5.3");
        String id = AdapterBridge.instance.registerService(adapter, description("HelloConsumer", "HelloAccessory", 1, "1.0", CHANNEL));
        // Version 1.5.3 has major number 1, so the plain description is registered.
        assertTrue(framework.getRegistration(id) instanceof SAServiceDescription);
    }

    @Test
    public void findsThePeersThatShareATypeBitTheProviderAndNotTheEncoding() throws Exception {
        connect("2.0.14");
        // Type 3 shares bit 1 with the desired type 1, and the provider "  helloACCESSORY " is
        // expected to match "HelloAccessory", so case and surrounding spaces must not count.
        long watch = framework.attach("Gear", "HelloProvider", "  helloACCESSORY ", 3, 1, CHANNEL);
        // An accessory with a different provider, which must not be reported.
        framework.attach("Fit", "FitnessProvider", "Fitness", 1, 1, CHANNEL);
        discover(description("HelloConsumer", "HelloAccessory", 1, "1.0", CHANNEL));
        assertEquals(0, events.poll());
        SAPeerAgent peer = (SAPeerAgent) events.poll();
        assertEquals(watch, peer.getAccessoryId());
        // Only the one matching peer is delivered.
        assertNull(events.poll());
    }

    @Test
    public void discoveryReportsNoDeviceNoMatchAndNoDescription() throws Exception {
        connect("2.0.14");
        discover(description("HelloConsumer", "HelloAccessory", 1, "1.0", CHANNEL));
        // With no accessory attached, discovery reports 1793.
        assertEquals(1793, events.poll());
        framework.attach("Fit", "FitnessProvider", "Fitness", 1, 1, CHANNEL);
        // Type 2 shares no bit with the desired type 1.
        framework.attach("Gear", "HelloProvider", "HelloAccessory", 2, 1, CHANNEL);
        // Same provider and type, but the 0 in the fifth argument keeps it from matching.
        framework.attach("Gear", "HelloProvider", "HelloAccessory", 1, 0, CHANNEL);
        events.clear();
        discover(description("HelloConsumer", "HelloAccessory", 1, "1.0", CHANNEL));
        // Accessories are attached but none matches, so the code becomes 1794.
        assertEquals(1794, events.poll());
        discover(null);
        // A null description gives 2048.
        assertEquals(2048, events.poll());
    }

    @Test
    public void anArrivingPeerIsAnIncrementalUpdate() throws Exception {
        connect("2.0.14");
        discover(description("HelloConsumer", "HelloAccessory", 1, "1.0", CHANNEL));
        events.clear();
        // An accessory that arrives after discovery reaches the same callback as update type 1,
        // carrying the new peer.
        long watch = framework.attach("Gear", "HelloProvider", "HelloAccessory", 1, 1, CHANNEL);
        assertEquals("update 1", events.poll());
        assertEquals(watch, ((SAPeerAgent) events.poll()).getAccessoryId());
    }

    @Test
    public void aLostPeerIsUpdateTwoAndOtherProvidersReachNoCallback() throws Exception {
        connect("2.0.14");
        SAPeerAgent peer = findPeer();
        framework.attach("Fit", "FitnessProvider", "Fitness", 1, 1, CHANNEL);
        // Attaching a non-matching accessory adds nothing to events.
        assertNull(events.poll());
        framework.detach(peer.getAccessoryId());
        assertEquals("update 2", events.poll());
    }

    @Test
    public void authenticationGivesThePeersSignaturesOrNull() throws Exception {
        connect("2.0.14");
        final SAPeerAgent peer = findPeer();
        final List<Signature[]> results = new ArrayList<Signature[]>();
        SAAdapter.AuthenticationCallback callback = new SAAdapter.AuthenticationCallback() {
            public void onAuthenticationResult(SAPeerAgent agent, Signature[] certificate) {
                assertSame(peer, agent);
                results.add(certificate);
            }
        };
        AdapterBridge.instance.requestPeerAuthentication(adapter, peer, "a", "b", callback);
        framework.setSignatures(peer.getAccessoryId(), new Signature("0a1b"));
        AdapterBridge.instance.requestPeerAuthentication(adapter, peer, "a", "b", callback);
        // The first request ran before any signatures were set, so its callback got null; the
        // second request gets the signature set in between.
        assertNull(results.get(0));
        assertEquals(Arrays.asList(new Signature("0a1b")), Arrays.asList(results.get(1)));
    }

    @Test
    public void lastErrorIsTheFrameworksAfterARefusedConnection() throws Exception {
        connect("2.0.14");
        SAPeerAgent peer = findPeer();
        // Detaching the peer's accessory first makes the connection request fail.
        framework.detach(peer.getAccessoryId());
        events.clear();
        SAServiceChannel channel = channel();
        request(peer, channel, connection(channel));
        ChannelAccessHolder.accessor.close(channel);
        assertEquals("no connection", events.poll());
        // The framework's last error after that refusal is 101.
        assertEquals(101, AdapterBridge.instance.getLastError(adapter));
    }

    @Test
    public void onlyTheLastAgentLeavingEndsTheFrameworkConnection() throws Exception {
        connect("2.0.14");
        ServiceController<TestAgent> second = Robolectric.buildService(TestAgent.class).create();
        AdapterBridge.instance.getDefaultAdapter(second.get());
        // Destroying the second agent leaves the connection up, because the first agent still uses
        // it.
        second.destroy();
        assertEquals(1, framework.getConnectionCount());
        agent.onDestroy();
        // The last agent's onDestroy ends the connection and unbinds once.
        assertEquals(0, framework.getConnectionCount());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void frameworkDeathStartsTheAgentsAndTheNextCallConnectsAgain() throws Exception {
        connect("2.0.14");
        shadowOf(app).clearStartedServices();
        framework.die();
        // The framework's death starts the declared agent, TestAgent here, with the framework-died
        // action.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.samsung.accessory.action.FRAMEWORK_DIED", started.getAction());
        assertEquals(TestAgent.class.getName(), started.getComponent().getClassName());
        discover(description("HelloConsumer", "HelloAccessory", 1, "1.0", CHANNEL));
        // Calls after the death fail with 2048 until getDefaultAdapter connects again.
        assertEquals(2048, events.poll());
        AdapterBridge.instance.getDefaultAdapter(agent);
        assertEquals(1, framework.getConnectionCount());
    }
}
