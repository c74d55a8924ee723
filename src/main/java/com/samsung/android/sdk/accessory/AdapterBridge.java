/*
 * Declares the bridge through which classes outside SAAdapter's package call its package-private
 * members, held in one public static field. Loading this class forces SAAdapter to load, so that
 * field is filled before its first use.
 */
package com.samsung.android.sdk.accessory;

import android.os.ResultReceiver;

import com.samsung.accessory.api.SAAccessory;
import com.samsung.accessory.api.SAAdapter;
import com.samsung.accessory.api.SAServiceDescription;

import java.util.List;

/**
 * Reaches the package-private members of {@link SAAdapter}; set by SAAdapter's static block.
 */
public abstract class AdapterBridge {
    /**
     * Null until SAAdapter's initializer assigns it; reading it from another class runs this
     * class's static block first.
     */
    public static AdapterBridge instance;

    static {
        // SAAdapter's static block sets the instance
        try {
            // Class.forName initializes SAAdapter and so runs its static initializer, even if
            // nothing has used SAAdapter yet.
            Class.forName(SAAdapter.class.getName());
        } catch (ClassNotFoundException e) {
            // Makes this class's initialization fail, after which later uses of the class throw
            // NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Returns the current adapter or null; SAAgent.onDestroy handles both.
     */
    public abstract SAAdapter getInstance();

    public abstract SAAdapter getDefaultAdapter(SAAgent agent) throws FrameworkException;

    public abstract String registerService(SAAdapter adapter, SAServiceDescription description);

    public abstract void exchangeCapabilities(SAAdapter adapter, SAServiceDescription desired, SAAdapter.PeerAgentCallback callback);

    public abstract void requestPeerAuthentication(SAAdapter adapter, SAPeerAgent peerAgent, String message1, String message2, SAAdapter.AuthenticationCallback callback);

    public abstract boolean createServiceConnection(SAAdapter adapter, SAAccessory accessory, String requestId, String serviceId, List<String> desiredServiceChannelIds, List<ResultReceiver> desiredServiceChannelCallback, ResultReceiver callback, SAAdapter.ConnectionCallback connCallback);

    public abstract String respondToConnection(SAAdapter adapter, SAPeerAgent requestAgent, String requestID, String serviceID, boolean trustedRelay, List<String> desiredServiceChannelIds, List<ResultReceiver> desiredServiceChannelCallback, ResultReceiver callback);

    public abstract int getLastError(SAAdapter adapter);

    public abstract void removeAgent(SAAdapter adapter, SAAgent agent);
}
