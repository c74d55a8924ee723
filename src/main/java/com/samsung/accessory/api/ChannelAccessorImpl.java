/*
 * Implements ChannelAccessHolder inside the api package, so the sdk package can create
 * SAServiceChannel objects and reach their result receiver, write and close members, each by plain
 * delegation.
 */
package com.samsung.accessory.api;

import android.os.ResultReceiver;

import com.samsung.android.sdk.accessory.ChannelAccessHolder;

import java.io.IOException;

final class ChannelAccessorImpl extends ChannelAccessHolder {

    public SAServiceChannel newServiceChannel(long channelId, SAAdapter adapter, SAServiceChannel.DataEventListener listener) {
        return new SAServiceChannel(channelId, adapter, listener);
    }

    public ResultReceiver getResultReceiver(SAServiceChannel channel) {
        return channel.getResultReceiver();
    }

    /**
     * The channel's boolean result and any IOException pass straight to the caller.
     */
    public boolean write(SAServiceChannel channel, byte[] data) throws IOException {
        return channel.write(data);
    }

    public void close(SAServiceChannel channel) {
        channel.close();
    }
}
