/*
 * Drives an accessory service end to end through the SDK's bridge and accessor singletons,
 * printing each step's result. The methods share three fields and expect an order of calls:
 * connect sets the adapter that every later call passes on, findPeers sets the peer that
 * authenticate, talk, accept and listPeerServices read, and talk creates the latch that the
 * channel listener counts down. talk builds a channel and a connection, requests the connection,
 * writes two messages and waits for them to arrive before tearing both down. accept does the same
 * setup but answers a peer's request instead of making one.
 */
package com.example.accessory;

import android.content.Intent;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.samsung.accessory.api.SAAdapter;
import com.samsung.accessory.api.SAServiceChannel;
import com.samsung.accessory.api.SAServiceChannelDescription;
import com.samsung.accessory.api.SAServiceConnection;
import com.samsung.accessory.api.SAServiceDescription;
import com.samsung.android.sdk.accessory.AccessoryBridge;
import com.samsung.android.sdk.accessory.AdapterBridge;
import com.samsung.android.sdk.accessory.ChannelAccessHolder;
import com.samsung.android.sdk.accessory.ConnectionAccessHolder;
import com.samsung.android.sdk.accessory.DescriptionAccessHolder;
import com.samsung.android.sdk.accessory.FrameworkException;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An app's accessory service: it reaches the SDK through the accessors only, and prints what comes back.
 */
public class ExampleAgent extends SAAgent {
    /**
     * One id is shared by the channel description, the channel object and the channel list sent
     * with a connection request or response, so all three agree.
     */
    static final long CHANNEL_ID = 104;

    private SAAdapter adapter;
    private SAPeerAgent peer;
    /**
     * Counted down by the channel listener for each message received; it stays null until talk
     * assigns it.
     */
    private CountDownLatch received;

    static void print(String line) {
        System.out.println("[agent] " + line);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so clients cannot bind to this service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        print("started with " + intent.getAction());
        // With START_NOT_STICKY, Android does not recreate the service after killing it unless new
        // start intents are pending.
        return START_NOT_STICKY;
    }

    void connect() throws FrameworkException {
        // Throws FrameworkException when the framework is absent, refuses the bind or fails while
        // connecting; the tests expect error code 2048 in each of these cases.
        adapter = AdapterBridge.instance.getDefaultAdapter(this);
        print("connected to the framework");
    }

    void register() {
        // This description differs from the next one only in its provider name, so the two printed
        // isValid results can be compared.
        SAServiceDescription mistaken = description("");
        print("description with an empty provider name is valid: " + DescriptionAccessHolder.accessor.isValid(mistaken));
        SAServiceDescription description = description("HelloAccessory");
        print("description is valid: " + DescriptionAccessHolder.accessor.isValid(description));
        // Uses the adapter from connect, so connect must run first.
        print("registered service id: " + AdapterBridge.instance.registerService(adapter, description));
    }

    private static SAServiceDescription description(String providerName) {
        List<SAServiceChannelDescription> channels = Collections.singletonList(new SAServiceChannelDescription(CHANNEL_ID));
        // The tests' description helper passes its serviceType argument in the fifth position,
        // where 1 sits here, and the provider name in the sixth.
        return new SAServiceDescription("HelloConsumer", "1.0", channels, 0, 1, providerName, 0, 0);
    }

    void findPeers() {
        AdapterBridge.instance.exchangeCapabilities(adapter, description("HelloAccessory"), new SAAdapter.PeerAgentCallback() {
            public void onDiscoveryResult(int result, List<SAPeerAgent> peerAgents) {
                print("discovery result " + result + ": " + peerAgents.size() + " peer(s)");
                for (SAPeerAgent found : peerAgents) {
                    print("  peer " + found.getPeerId() + " on accessory " + found.getAccessoryId());
                    // Overwrites the field on each pass, so when several peers are listed the last
                    // one is kept.
                    peer = found;
                }
            }

            public void onIncrementalUpdate(int updateType, List<SAPeerAgent> peerAgents) {
                // Reads only the first peer, so it relies on each update carrying at least one; as
                // printed, type 1 means found and type 2 means lost.
                print("incremental update " + updateType + " (1 found, 2 lost): peer " + peerAgents.get(0).getPeerId() + " on accessory " + peerAgents.get(0).getAccessoryId());
            }
        });
    }

    void authenticate() {
        // Needs the peer from findPeers. The result arrives on the callback, where certificate may
        // be null; the tests get null when no signatures were set for the accessory.
        AdapterBridge.instance.requestPeerAuthentication(adapter, peer, "hello", "there", new SAAdapter.AuthenticationCallback() {
            public void onAuthenticationResult(SAPeerAgent agent, Signature[] certificate) {
                print("peer " + agent.getPeerId() + " authenticated with " + (certificate == null ? "no" : String.valueOf(certificate.length)) + " signature(s)");
            }
        });
    }

    private SAServiceChannel newChannel() {
        return ChannelAccessHolder.accessor.newServiceChannel(CHANNEL_ID, adapter, new SAServiceChannel.DataEventListener() {
            public int onData(byte[] data) {
                // new String(data) decodes with the default charset, the same one
                // message.getBytes() uses on the writing side; the thread name shows which thread
                // delivers the data.
                print("channel " + CHANNEL_ID + " received \"" + new String(data) + "\" on thread " + Thread.currentThread().getName());
                // received must already be set when data arrives, and talk sets it before its
                // first write.
                received.countDown();
                return 0;
            }

            public void onSendTimeout(boolean isTimeout) {
                print("send timeout: " + isTimeout);
            }

            public int onError(String errorMessage, int errorCode) {
                print("channel error " + errorCode + ": " + errorMessage);
                return 0;
            }
        });
    }

    private SAServiceConnection newConnection(SAServiceChannel channel) {
        return ConnectionAccessHolder.accessor.newServiceConnection(adapter, Collections.singletonList(channel), new SAServiceConnection.ConnectionCallback() {
            public int onError(int errorCode) {
                print("connection error " + errorCode);
                return 0;
            }

            public int onDisconnected() {
                print("connection disconnected");
                return 0;
            }
        });
    }

    void talk() throws IOException, InterruptedException {
        final SAServiceChannel channel = newChannel();
        final SAServiceConnection connection = newConnection(channel);
        List<ResultReceiver> receivers = new ArrayList<ResultReceiver>();
        receivers.add(ChannelAccessHolder.accessor.getResultReceiver(channel));
        // Passes "HelloConsumer" as the request id and the peer's id as the service id; the
        // channel id travels as the decimal string "104". The connection id arrives later on the
        // callback, and the boolean return is ignored here.
        AdapterBridge.instance.createServiceConnection(adapter, peer.getAccessory(), "HelloConsumer", peer.getPeerId(),
                Collections.singletonList(String.valueOf(CHANNEL_ID)), receivers, ConnectionAccessHolder.accessor.getEventReceiver(connection),
                new SAAdapter.ConnectionCallback() {
                    public void onConnectionResult(String connectionID) {
                        print("service connection id: " + connectionID);
                        // Stores the framework's id on the connection object as given, including a
                        // null id, which the tests receive for a refused request.
                        ConnectionAccessHolder.accessor.setConnectionId(connection, connectionID);
                    }
                });
        // The count of two matches the two messages written below.
        received = new CountDownLatch(2);
        try {
            for (String message : new String[] {"Hello", "Accessory"}) {
                print("write \"" + message + "\": " + ChannelAccessHolder.accessor.write(channel, message.getBytes()));
            }
            // Returns once both messages have been received or after five seconds, whichever comes
            // first; the boolean result is ignored, so a timeout just falls through to teardown.
            received.await(5, TimeUnit.SECONDS);
        } finally {
            // Runs even when a write throws IOException, disconnecting before the channel is
            // closed.
            ConnectionAccessHolder.accessor.disconnect(connection);
            ChannelAccessHolder.accessor.close(channel);
        }
    }

    void accept() {
        SAServiceChannel channel = newChannel();
        SAServiceConnection connection = newConnection(channel);
        List<ResultReceiver> receivers = new ArrayList<ResultReceiver>();
        receivers.add(ChannelAccessHolder.accessor.getResultReceiver(channel));
        // Unlike createServiceConnection, this call hands back the connection id as its return
        // value; "request-1" is the request id and false is the trustedRelay flag.
        String id = AdapterBridge.instance.respondToConnection(adapter, peer, "request-1", peer.getPeerId(), false,
                Collections.singletonList(String.valueOf(CHANNEL_ID)), receivers, ConnectionAccessHolder.accessor.getEventReceiver(connection));
        print("accepted the peer's request, connection id: " + id);
        ConnectionAccessHolder.accessor.setConnectionId(connection, id);
        // Disconnects and closes right after accepting, so no data is exchanged on this
        // connection.
        ConnectionAccessHolder.accessor.disconnect(connection);
        ChannelAccessHolder.accessor.close(channel);
    }

    void lastError() {
        print("framework's last error: " + AdapterBridge.instance.getLastError(adapter));
    }

    void listPeerServices() {
        // Counts the service descriptions listed for the peer's accessory; requires the peer from
        // findPeers.
        print("services on the peer's accessory: " + AccessoryBridge.instance.getSupportedServices(peer.getAccessory()).size());
    }
}
