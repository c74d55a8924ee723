/*
 * Abstract accessor through which code outside the api package builds SAServiceConnection objects,
 * sets their connection id, reads their event receiver and disconnects them;
 * ConnectionAccessorImpl implements it.
 */
package com.samsung.android.sdk.accessory;

import android.os.ResultReceiver;

import com.samsung.accessory.api.SAAdapter;
import com.samsung.accessory.api.SAServiceChannel;
import com.samsung.accessory.api.SAServiceConnection;

import java.util.List;

/**
 * Reaches the package-private members of {@link SAServiceConnection}; set by SAServiceConnection's static block.
 */
public abstract class ConnectionAccessHolder {
    public static ConnectionAccessHolder accessor;

    static {
        // SAServiceConnection's static block sets the accessor
        try {
            // Class.forName initializes the connection class, which runs its static initializers,
            // before callers use the accessor.
            Class.forName(SAServiceConnection.class.getName());
        } catch (ClassNotFoundException e) {
            // A static block cannot throw a checked exception, so a missing class is rethrown as
            // an initialization error.
            throw new ExceptionInInitializerError(e);
        }
    }

    public abstract SAServiceConnection newServiceConnection(SAAdapter adapter, List<SAServiceChannel> channels, SAServiceConnection.ConnectionCallback listener);

    public abstract boolean setConnectionId(SAServiceConnection connection, String id);

    public abstract ResultReceiver getEventReceiver(SAServiceConnection connection);

    public abstract void disconnect(SAServiceConnection connection);
}
