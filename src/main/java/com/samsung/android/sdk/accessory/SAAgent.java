package com.samsung.android.sdk.accessory;

import android.app.Service;

import com.samsung.accessory.api.SAAdapter;

/**
 * The application's accessory service. The framework-died and accessory attached/detached
 * intents are started on the services that extend this class.
 */
public abstract class SAAgent extends Service {

    @Override
    public void onDestroy() {
        SAAdapter adapter = AdapterBridge.instance.getInstance();
        if (adapter != null) {
            AdapterBridge.instance.removeAgent(adapter, this);
        }
        super.onDestroy();
    }
}
