/*
 * Implements ConnectionAccessHolder in the api package, so the sdk package can build
 * SAServiceConnection objects and call their connection id, event receiver and disconnect members,
 * each by direct delegation.
 */
package com.samsung.accessory.api;

import android.os.ResultReceiver;

import com.samsung.android.sdk.accessory.ConnectionAccessHolder;

import java.util.List;

final class ConnectionAccessorImpl extends ConnectionAccessHolder {

    public SAServiceConnection newServiceConnection(SAAdapter adapter, List<SAServiceChannel> channels, SAServiceConnection.ConnectionCallback listener) {
        return new SAServiceConnection(adapter, channels, listener);
    }

    public boolean setConnectionId(SAServiceConnection connection, String id) {
        // Returns whatever the connection reports; this method makes no check of its own.
        return connection.setConnectionId(id);
    }

    public ResultReceiver getEventReceiver(SAServiceConnection connection) {
        return connection.getEventReceiver();
    }

    public void disconnect(SAServiceConnection connection) {
        connection.disconnect();
    }
}
