/*
 * Abstract accessor through which code outside the api package creates SAServiceChannel objects
 * and reaches their result receiver, write and close members; ChannelAccessorImpl implements it.
 */
package com.samsung.android.sdk.accessory;

import android.os.ResultReceiver;

import com.samsung.accessory.api.SAAdapter;
import com.samsung.accessory.api.SAServiceChannel;

import java.io.IOException;

/**
 * Reaches the package-private members of {@link SAServiceChannel}; set by SAServiceChannel's static block.
 */
public abstract class ChannelAccessHolder {
    public static ChannelAccessHolder accessor;

    static {
        // SAServiceChannel's static block sets the accessor
        try {
            // Class.forName initializes the named class and runs its static initializers before
            // any accessor method is used.
            Class.forName(SAServiceChannel.class.getName());
        } catch (ClassNotFoundException e) {
            // A static block cannot throw a checked exception, so a missing class becomes an
            // initialization error.
            throw new ExceptionInInitializerError(e);
        }
    }

    public abstract SAServiceChannel newServiceChannel(long channelId, SAAdapter adapter, SAServiceChannel.DataEventListener listener);

    public abstract ResultReceiver getResultReceiver(SAServiceChannel channel);

    public abstract boolean write(SAServiceChannel channel, byte[] data) throws IOException;

    public abstract void close(SAServiceChannel channel);
}
