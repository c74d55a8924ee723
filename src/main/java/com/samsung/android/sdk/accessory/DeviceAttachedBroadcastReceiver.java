/*
 * Forwards accessory attach and detach broadcasts to every service class listed by the
 * ServiceRegistry for this context. For each class name, the incoming intent is retargeted with
 * setClassName and passed to startService, so each service receives the original action and
 * extras.
 */
package com.samsung.android.sdk.accessory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Iterator;

public final class DeviceAttachedBroadcastReceiver extends BroadcastReceiver {
    private String tag = "DeviceAttachedBroadcastReceiver";

    public final void onReceive(Context context, Intent intent) {
        Log.i(this.tag, "Intent action is " + intent.getAction());
        ServiceRegistry objReg = ServiceRegistry.getInstance(context);
        // The iterator is taken before the action check; any action other than the two handled
        // below starts no service.
        Iterator<String> consumerServices = objReg.getServiceClasses().iterator();
        // The attach action is matched ignoring case, while the detach action below must match
        // exactly.
        if(intent.getAction().equalsIgnoreCase("android.accessory.device.action.ATTACHED")) {
            while(consumerServices.hasNext()) {
                String consumerClass = consumerServices.next();
                Log.v(this.tag, "Consumer IntentService class: " + consumerClass);
                // The same Intent object is retargeted for each class name in turn before it is
                // started.
                intent.setClassName(context, consumerClass);
                context.startService(intent);
            }
        } else if(intent.getAction().equals("android.accessory.device.action.DETACHED")) {
            while(consumerServices.hasNext()) {
                String consumerClass = consumerServices.next();
                Log.v(this.tag, "IntentService class: " + consumerClass);
                intent.setClassName(context, consumerClass);
                context.startService(intent);
            }
        }

    }
}
