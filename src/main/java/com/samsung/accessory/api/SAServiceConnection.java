/*
 * Groups the channels of one service connection with the adapter that serves it and routes
 * connection-level events to a ConnectionCallback. setConnectionId stores the id assigned to the
 * connection and copies it into every channel so that their writes carry it, and disconnect asks
 * the adapter to close that same id. The adapter side reports errors and disconnects through the
 * ResultReceiver returned by getEventReceiver, which turns them into onError and onDisconnected
 * calls.
 */
package com.samsung.accessory.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import com.samsung.android.sdk.accessory.ConnectionAccessHolder;

import java.util.Iterator;
import java.util.List;

public class SAServiceConnection {
    private SAAdapter adapter;
    private SAServiceConnection.ConnectionCallback listener;
    /**
     * setConnectionId iterates this list, so it must not be null.
     */
    private List<SAServiceChannel> channels;
    private SAServiceConnection.ConnectionEventResultReceiver eventReceiver;
    private String connectionId;

    static {
        // registers this package's connection accessor with the SDK package
        ConnectionAccessHolder.accessor = new ConnectionAccessorImpl();
    }

    SAServiceConnection(SAAdapter adapter, List<SAServiceChannel> channels, ConnectionCallback listener) {
        this.adapter = adapter;
        this.channels = channels;
        this.listener = listener;
        this.eventReceiver = new SAServiceConnection.ConnectionEventResultReceiver();
    }

    /**
     * Passes whatever id setConnectionId last stored; before that call it passes null.
     */
    final void disconnect() {
        this.adapter.closeServiceConnection(this.connectionId);
    }

    /**
     * Always returns true. The id is stored first so each channel receives the field value; with
     * an empty channel list only the connection's own id is set.
     */
    final boolean setConnectionId(String id) {
        this.connectionId = id;
        Iterator<SAServiceChannel> iterator = this.channels.iterator();

        while (iterator.hasNext()) {
            SAServiceChannel channel = iterator.next();
            Log.i("Channel", "setting connection id for THIS channel " + channel.getChannelId() + " with " + this.connectionId + " local variable value is : " + id);
            channel.setConnectionId(this.connectionId);
        }

        return true;
    }

    final ResultReceiver getEventReceiver() {
        return this.eventReceiver;
    }

    public class ConnectionEventResultReceiver extends ResultReceiver {
        private SAServiceConnection connection;

        public ConnectionEventResultReceiver() {
            // A null Handler makes onReceiveResult run directly on the thread that delivers the
            // result.
            super(null);
            this.connection = SAServiceConnection.this;
        }

        /**
         * Code 203 becomes a callback error code: a null Bundle or an ErrorKey of 203 reports 521,
         * and any other ErrorKey reports 522. For example, ErrorKey 4, or a Bundle without that
         * key (getInt then returns 0), gives 522. Code 300 calls onDisconnected, and both cases do
         * nothing when no callback is set.
         */
        protected void onReceiveResult(int resultCode, Bundle resultData) {
                    try {
                        switch (resultCode) {
                            case 203:
                                Log.i("SAServiceConnection", "onError");
                                if (this.connection.listener != null) {
                                    if (resultData == null) {
                                        Log.i("SAServiceConnection", "Accessory Detached");
                                        this.connection.listener.onError(521);
                                    } else {
                                        int errorCode = resultData.getInt("ErrorKey");
                                        if (errorCode == 203) {
                                            Log.i("SAServiceConnection", "Accessory Detached");
                                            this.connection.listener.onError(521);
                                        } else {
                                            Log.i("SAServiceConnection", "Re transmission failed");
                                            this.connection.listener.onError(522);
                                        }
                                    }
                                }
                                break;
                            case 300:
                                Log.i("SAServiceConnection", "DISCONNECT received");
                                if (this.connection.listener != null) {
                                    this.connection.listener.onDisconnected();
                                }
                                break;
                            default:
                                Log.w("SAServiceConnection", "Unhandled connection event:" + resultCode);
                        }

                    } catch (RuntimeException e) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public final void run() {
                                throw new RuntimeException(e);
                            }
                        });
                    }
                }
    }

    /**
     * ConnectionEventResultReceiver ignores the int values these methods return.
     */
    public interface ConnectionCallback {
        int onError(int errorCode);

        int onDisconnected();
    }
}
