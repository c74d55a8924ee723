/*
 * Tests a service connection and its channel against the framework set up by the shared base
 * class. Before each test, the @Before method connects, finds a peer, and builds a fresh channel
 * and connection; the @After method closes the channel. The callbacks put their outcomes into the
 * shared events queue as strings, ids and threads, and the tests assert on them in the order they
 * arrive. Several tests call the channel's or the connection's ResultReceiver directly with a
 * result code, to check which listener call each code becomes.
 */
package com.samsung.accessory.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.samsung.android.sdk.accessory.AdapterBridge;
import com.samsung.android.sdk.accessory.ChannelAccessHolder;
import com.samsung.android.sdk.accessory.ConnectionAccessHolder;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SAServiceConnectionTest extends AgentTestCase {
    SAPeerAgent peer;
    SAServiceChannel channel;
    SAServiceConnection connection;

    @Before
    public void openChannel() throws Exception {
        connect("2.0.14");
        peer = findPeer();
        channel = channel();
        connection = connection(channel);
    }

    @After
    public void closeChannel() {
        // This runs even when the test has already closed the channel, as the disconnect test
        // does.
        ChannelAccessHolder.accessor.close(channel);
    }

    /**
     * Uses poll() with no timeout, so the id must already be queued when request returns true; if
     * it is not, the id is null. The id is stored on the connection before it is returned, so
     * later steps in the test see it.
     */
    private String open() {
        assertTrue(request(peer, channel, connection));
        String id = (String) events.poll();
        ConnectionAccessHolder.accessor.setConnectionId(connection, id);
        return id;
    }

    /**
     * Waits up to five seconds and gives null on timeout. It is used for events that come from the
     * channel's data thread rather than from the calling thread.
     */
    private Object next() throws InterruptedException {
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void aRequestedConnectionGetsItsIdAndHandsItToItsChannels() throws Exception {
        assertNotNull(open());
        // The one-byte write is accepted only after the connection id has been handed over by
        // open().
        assertTrue(ChannelAccessHolder.accessor.write(channel, new byte[] {1}));
    }

    @Test
    public void aRefusedConnectionRequestGivesNull() {
        // Detaching the peer's accessory first makes the request fail. Clearing the queue
        // afterwards leaves only what the refused request puts there to be polled.
        framework.detach(peer.getAccessoryId());
        events.clear();
        assertFalse(request(peer, channel, connection));
        assertEquals("no connection", events.poll());
    }

    @Test
    public void acceptingAConnectionRequestGivesTheIdOrNull() {
        List<ResultReceiver> receivers = new ArrayList<ResultReceiver>();
        receivers.add(ChannelAccessHolder.accessor.getResultReceiver(channel));
        List<String> channelIds = Collections.singletonList(String.valueOf(CHANNEL));
        ResultReceiver eventReceiver = ConnectionAccessHolder.accessor.getEventReceiver(connection);
        // The same response is sent twice, once while the accessory is attached and once after it
        // is detached. The first gives a non-null id and the second gives null.
        assertNotNull(AdapterBridge.instance.respondToConnection(adapter, peer, "request", peer.getPeerId(), false, channelIds, receivers, eventReceiver));
        framework.detach(peer.getAccessoryId());
        assertNull(AdapterBridge.instance.respondToConnection(adapter, peer, "request", peer.getPeerId(), false, channelIds, receivers, eventReceiver));
    }

    @Test
    public void writtenDataComesBackOnTheChannelsOwnThread() throws Exception {
        open();
        assertTrue(ChannelAccessHolder.accessor.write(channel, "Hello".getBytes()));
        // The first event after a write is the thread that received the data, named after the
        // channel (for a channel id of 104, "DataReceiver-104"). The payload comes next as a
        // string.
        assertEquals("DataReceiver-" + CHANNEL, ((Thread) next()).getName());
        assertEquals("Hello", next());
    }

    @Test
    public void writeThrowsOnceTheFrameworkIsGone() {
        open();
        // After the framework dies, write reports the failure by throwing IOException, not by
        // returning false.
        framework.die();
        try {
            ChannelAccessHolder.accessor.write(channel, new byte[] {1});
            fail("wrote without a framework");
        } catch (IOException expected) {
        }
    }

    @Test
    public void sendTimeoutAndErrorReachTheChannelsListener() throws Exception {
        ResultReceiver receiver = ChannelAccessHolder.accessor.getResultReceiver(channel);
        Bundle timeout = new Bundle();
        timeout.putBoolean("com.samsung.accessory.adapter.extra.SEND_TIMEOUT", true);
        // Result code 202 with SEND_TIMEOUT true reaches the listener as "timeout true". Code 203
        // with ERROR "lost" and ERROR_ID 7 reaches it as "error 7 lost".
        receiver.send(202, timeout);
        Bundle error = new Bundle();
        error.putString("com.samsung.accessory.adapter.extra.ERROR", "lost");
        error.putInt("com.samsung.accessory.adapter.extra.ERROR_ID", 7);
        receiver.send(203, error);
        assertEquals("timeout true", next());
        assertEquals("error 7 lost", next());
    }

    @Test
    public void connectionErrorsAndDisconnectReachTheCallback() {
        ResultReceiver receiver = ConnectionAccessHolder.accessor.getEventReceiver(connection);
        // The queue is polled without waiting, so these results must be queued by the time send
        // returns. Code 203 with no bundle counts as error 521, and code 300 means disconnected.
        receiver.send(203, null);
        receiver.send(300, null);
        assertEquals("connection error 521", events.poll());
        assertEquals("disconnected", events.poll());
    }

    @Test
    public void anErrorKeyOf203IsADetachAndAnyOtherARetransmissionFailure() {
        ResultReceiver receiver = ConnectionAccessHolder.accessor.getEventReceiver(connection);
        Bundle detached = new Bundle();
        detached.putInt("ErrorKey", 203);
        // ErrorKey 203 gives 521, while any other key, such as 1 here, gives 522.
        receiver.send(203, detached);
        Bundle other = new Bundle();
        other.putInt("ErrorKey", 1);
        receiver.send(203, other);
        assertEquals("connection error 521", events.poll());
        assertEquals("connection error 522", events.poll());
    }

    @Test
    public void disconnectClosesTheConnectionAndCloseEndsTheChannelsThread() throws Exception {
        open();
        ChannelAccessHolder.accessor.write(channel, new byte[] {1});
        Thread dataThread = (Thread) next();
        // The echoed payload is taken off the queue so that the next event polled is the
        // disconnect.
        next();
        ConnectionAccessHolder.accessor.disconnect(connection);
        assertEquals("disconnected", events.poll());
        ChannelAccessHolder.accessor.close(channel);
        // Waits up to five seconds for the data thread to stop; the thread must be dead once the
        // channel is closed.
        dataThread.join(5000);
        assertFalse(dataThread.isAlive());
    }
}
