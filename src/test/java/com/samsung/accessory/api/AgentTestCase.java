/*
 * Base for the Robolectric tests. Each test gets an application with one declared SAAgent, an
 * adapter connected to a FrameworkStandIn installed with a chosen version, and helpers that build
 * descriptions, discover peers, create channels and connections, and request connections. Every
 * callback writes what it receives into the shared events queue in arrival order, and tests read
 * it back with poll. Because poll does not wait, the tests rely on callbacks having run before the
 * call that triggered them returns. After each test SAAdapter's static instance is cleared so that
 * the next test connects afresh.
 */
package com.samsung.accessory.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.samsung.accessory.FrameworkStandIn;
import com.samsung.android.sdk.accessory.AdapterBridge;
import com.samsung.android.sdk.accessory.ChannelAccessHolder;
import com.samsung.android.sdk.accessory.ConnectionAccessHolder;
import com.samsung.android.sdk.accessory.FrameworkException;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** An app with one agent service, the framework's stand-in as its host, and what the callbacks received. */
@RunWith(RobolectricTestRunner.class)
public abstract class AgentTestCase {
    /**
     * The minimal concrete agent; its class name is the one declared in the package manager below.
     */
    public static class TestAgent extends SAAgent {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    static final long CHANNEL = 104;

    Application app;
    FrameworkStandIn framework;
    TestAgent agent;
    SAAdapter adapter;
    /**
     * poll returns null when the queue is empty, which tests use to assert that no further
     * callback happened.
     */
    final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

    @Before
    public void declareAgent() {
        app = RuntimeEnvironment.getApplication();
        ServiceInfo info = new ServiceInfo();
        info.packageName = app.getPackageName();
        info.name = TestAgent.class.getName();
        // Declares TestAgent in the package manager so that lookups of the app's services find it;
        // the framework-death test expects a start intent that names this class.
        shadowOf(app.getPackageManager()).addOrUpdateService(info);
        agent = Robolectric.buildService(TestAgent.class).create().get();
    }

    @After
    public void forgetAdapter() {
        // Without this reset, the next test would reuse an adapter tied to the previous test's
        // framework.
        ReflectionHelpers.setStaticField(SAAdapter.class, "instance", null);
    }

    SAAdapter connect(String frameworkVersion) throws FrameworkException {
        // The framework must be installed before getDefaultAdapter, which otherwise fails with
        // 2048.
        framework = FrameworkStandIn.install(app, frameworkVersion);
        adapter = AdapterBridge.instance.getDefaultAdapter(agent);
        return adapter;
    }

    static SAServiceDescription description(String name, String provider, int serviceType, String version, long channelId) {
        List<SAServiceChannelDescription> channels = Collections.singletonList(new SAServiceChannelDescription(channelId));
        // serviceType lands in the fifth constructor argument and provider in the sixth, and the
        // other numeric fields are 0.
        return new SAServiceDescription(name, version, channels, 0, serviceType, provider, 0, 0);
    }

    /** Discovers peers for that description; what the callback gets goes to events. */
    void discover(SAServiceDescription desired) {
        AdapterBridge.instance.exchangeCapabilities(adapter, desired, new SAAdapter.PeerAgentCallback() {
            public void onDiscoveryResult(int result, List<SAPeerAgent> peerAgents) {
                events.add(result);
                events.addAll(peerAgents);
            }

            public void onIncrementalUpdate(int updateType, List<SAPeerAgent> peerAgents) {
                events.add("update " + updateType);
                events.addAll(peerAgents);
            }
        });
    }

    SAPeerAgent findPeer() {
        // Attaches one accessory whose provider, type and channel match the description discovered
        // below.
        framework.attach("Gear", "HelloProvider", "HelloAccessory", 1, 1, CHANNEL);
        discover(description("HelloConsumer", "HelloAccessory", 1, "1.0", CHANNEL));
        // Discards the discovery result code so that the next poll yields the peer; a null return
        // means that no peer was delivered.
        events.poll();
        return (SAPeerAgent) events.poll();
    }

    SAServiceChannel channel() {
        return ChannelAccessHolder.accessor.newServiceChannel(CHANNEL, adapter, new SAServiceChannel.DataEventListener() {
            public int onData(byte[] data) {
                // Records the delivering thread before the text, so each received message adds two
                // events.
                events.add(Thread.currentThread());
                events.add(new String(data));
                return 0;
            }

            public void onSendTimeout(boolean isTimeout) {
                events.add("timeout " + isTimeout);
            }

            public int onError(String errorMessage, int errorCode) {
                events.add("error " + errorCode + " " + errorMessage);
                return 0;
            }
        });
    }

    SAServiceConnection connection(SAServiceChannel channel) {
        return ConnectionAccessHolder.accessor.newServiceConnection(adapter, Collections.singletonList(channel), new SAServiceConnection.ConnectionCallback() {
            public int onError(int errorCode) {
                events.add("connection error " + errorCode);
                return 0;
            }

            public int onDisconnected() {
                events.add("disconnected");
                return 0;
            }
        });
    }

    /** Requests a service connection to the peer; the connection id, or null, goes to events. */
    boolean request(SAPeerAgent peer, SAServiceChannel channel, SAServiceConnection connection) {
        List<ResultReceiver> receivers = new ArrayList<ResultReceiver>();
        receivers.add(ChannelAccessHolder.accessor.getResultReceiver(channel));
        // The boolean only reports whether the request was made; the callback adds the connection
        // id to events, or "no connection" when the id is null.
        return AdapterBridge.instance.createServiceConnection(adapter, peer.getAccessory(), "HelloConsumer", peer.getPeerId(),
                Collections.singletonList(String.valueOf(CHANNEL)), receivers, ConnectionAccessHolder.accessor.getEventReceiver(connection),
                new SAAdapter.ConnectionCallback() {
                    public void onConnectionResult(String connectionID) {
                        events.add(connectionID == null ? "no connection" : connectionID);
                    }
                });
    }
}
