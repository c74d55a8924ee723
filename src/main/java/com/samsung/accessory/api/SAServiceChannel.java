/*
 * Represents one data channel of a service connection. It sends bytes through the adapter under
 * its channel id and the connection id set on it, and it turns events delivered to its
 * ResultReceiver into calls on a DataEventListener. The adapter-backed constructor starts a
 * dedicated HandlerThread whose looper runs those callbacks, so listener methods run off the main
 * thread, and close() stops that looper. A connection must set the connection id before write() is
 * used. Only the encryption flag, the reliability flag and the channel id travel through a Parcel;
 * a parceled copy has no adapter, thread or receiver.
 */
package com.samsung.accessory.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import com.samsung.android.sdk.accessory.ChannelAccessHolder;

import java.io.IOException;

public class SAServiceChannel implements Parcelable {
    static {
        // registers this package's channel accessor with the SDK package
        ChannelAccessHolder.accessor = new ChannelAccessorImpl();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: one byte per flag, where
     * only the value 1 means true, then the channel id as a long.
     */
    public static final Creator<SAServiceChannel> CREATOR = new Creator<SAServiceChannel>() {
            public SAServiceChannel createFromParcel(Parcel src) {
                boolean encrypted = src.readByte() == 1;
                boolean reliable = src.readByte() == 1;
                long channelId = src.readLong();
                return new SAServiceChannel(encrypted, reliable, channelId);
            }

            public SAServiceChannel[] newArray(int size) {
                return new SAServiceChannel[size];
            }
        };
    /**
     * The channel owns this thread and its handler: the adapter constructor creates them and
     * close() releases them. Both stay null on instances built from a Parcel.
     */
    private HandlerThread dataThread;
    private DataReceiverHandler dataHandler;
    private long channelId;
    private boolean isEncrypted;
    private boolean isReliable;
    private SAAdapter adapter;
    private String connectionId;
    /**
     * Returned by getResultReceiver() so the adapter side can push data, timeout and error events
     * for this channel.
     */
    private SAServiceChannel.EventCallBackResultReceiver resultReceiver;
    private SAServiceChannel.DataEventListener listener;

    final ResultReceiver getResultReceiver() {
        return this.resultReceiver;
    }

    SAServiceChannel(long channelId, SAAdapter adapter, DataEventListener listener) {
        this.adapter = adapter;
        this.channelId = channelId;
        this.listener = listener;
        // Naming the thread after the channel id, for example DataReceiver-7 for channel 7,
        // identifies each channel's receiver thread and appears in the crash rethrown by
        // MainThreadExceptionHandler.
        this.dataThread = new HandlerThread("DataReceiver-" + this.channelId);
        this.dataThread.setUncaughtExceptionHandler(new SAServiceChannel.MainThreadExceptionHandler());
        this.dataThread.start();
        // getLooper() waits until the started thread has prepared its looper and returns null only
        // if the thread is no longer alive. In that case dataHandler stays null and the receiver
        // below is built with a null handler.
        if (this.dataThread.getLooper() != null) {
            this.dataHandler = new SAServiceChannel.DataReceiverHandler(this.dataThread.getLooper());
        } else {
            Log.d("SAServiceChannel", "mDataReceiver.getLooper() is null !!");
        }

        // With a null handler, a ResultReceiver runs onReceiveResult on whichever thread delivers
        // the result, not on the channel thread.
        this.resultReceiver = new SAServiceChannel.EventCallBackResultReceiver(this.dataHandler, this.listener);
    }

    /**
     * Used by CREATOR; it leaves the adapter, connection id, thread, handler, receiver and
     * listener unset.
     */
    SAServiceChannel(boolean isEncrypted, boolean isReliable, long channelId) {
        this.isEncrypted = isEncrypted;
        this.isReliable = isReliable;
        this.channelId = channelId;
    }

    final void setConnectionId(String cId) {
        this.connectionId = cId;
    }

    /**
     * Passes the current connection id and channel id to the adapter and returns its result. A
     * RemoteException, which signals a failed binder call, is rethrown as IOException so callers
     * handle one checked exception type.
     */
    final boolean write(byte[] data) throws IOException {
        try {
            return this.adapter.writeData(this.connectionId, this.channelId, data);
        } catch (RemoteException e) {
            throw new IOException("Write Failed.Samsung Accessory Framework is not connected/has died.");
        }
    }

    final long getChannelId() {
        return this.channelId;
    }

    /**
     * Pending messages are cleared before the looper quits so queued callbacks do not run after
     * close. A second call finds dataHandler null and only resets the fields.
     */
    final void close() {
        if (this.dataHandler != null && this.dataHandler.getLooper() != null) {
            this.dataHandler.removeCallbacksAndMessages(null);
            this.dataHandler.getLooper().quit();
        }

        this.dataThread = null;
        this.dataHandler = null;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The field order must match CREATOR.createFromParcel, and each boolean becomes the byte 1 or
     * 0.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.isEncrypted ? 1 : 0));
        dest.writeByte((byte) (this.isReliable ? 1 : 0));
        dest.writeLong(this.channelId);
    }

    static class EventCallBackResultReceiver extends ResultReceiver {
        private DataEventListener listener;

        public EventCallBackResultReceiver(Handler handler, DataEventListener listener) {
            super(handler);
            this.listener = listener;
        }

        /**
         * Events with a null Bundle are ignored. Code 201 forwards the read bytes only when the
         * reported length is positive, a listener exists and the byte array is present, so a
         * length of 0 drops the event even if bytes are attached. Code 202 passes the timeout
         * flag, code 203 passes the error text and number, and any other code is only logged.
         */
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultData != null) {
                byte[] data;
                boolean isTimeout;
                String errStr;
                int errNum;
                switch (resultCode) {
                    case 201:
                        int dataLen = resultData.getInt("com.samsung.accessory.adapter.extra.READ_LENGHT");
                        if (dataLen > 0 && this.listener != null) {
                            data = resultData.getByteArray("com.samsung.accessory.adapter.extra.READ_BYTES");
                            if (data != null) {
                                this.listener.onData(data);
                            }
                        }
                        break;
                    case 202:
                        isTimeout = resultData.getBoolean("com.samsung.accessory.adapter.extra.SEND_TIMEOUT");
                        if (this.listener != null) {
                            this.listener.onSendTimeout(isTimeout);
                        }
                        break;
                    case 203:
                        errStr = resultData.getString("com.samsung.accessory.adapter.extra.ERROR");
                        errNum = resultData.getInt("com.samsung.accessory.adapter.extra.ERROR_ID");
                        this.listener.onError(errStr, errNum);
                        break;
                    default:
                        Log.w("SAServiceChannel", "Unhandled channel event:" + resultCode);
                }
            }

        }
    }

    /**
     * onReceiveResult invokes these callbacks; this class does not read the int values that onData
     * and onError return.
     */
    public interface DataEventListener {
        int onData(byte[] data);

        void onSendTimeout(boolean isTimeout);

        int onError(String errorMessage, int errorCode);
    }

    /**
     * A Handler with no message handling of its own; it only binds ResultReceiver callbacks to the
     * channel's looper.
     */
    private static final class DataReceiverHandler extends Handler {
        public DataReceiverHandler(Looper looper) {
            super(looper);
        }
    }

    static final class MainThreadExceptionHandler implements Thread.UncaughtExceptionHandler {
        private MainThreadExceptionHandler() {
        }

        /**
         * Posts a RuntimeException carrying the failed thread's name and the original cause to the
         * main looper. An uncaught error on the channel thread is therefore rethrown on the app's
         * main thread instead of ending only the background thread.
         */
        public final void uncaughtException(Thread t, Throwable e) {
            Handler ha = new Handler(Looper.getMainLooper());
            ha.post(new Runnable() {
                public final void run() {
                    throw new RuntimeException(t.getName(), e);
                }
            });
        }
    }
}
