/*
 * Checks that the attach and detach broadcasts make the receiver start only the app's agent
 * service. The test registers two services under the app's package, a plain Service and the test
 * agent, and registers the receiver for both actions. Then, for each action, it sends the
 * broadcast, runs the main looper so that the broadcast is delivered, and expects exactly one
 * started service: the agent, started with that action.
 */
package com.samsung.android.sdk.accessory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.samsung.accessory.api.AgentTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceAttachedBroadcastReceiverTest {

    @Test
    public void attachAndDetachStartTheAppsAgentsOnly() {
        Application app = RuntimeEnvironment.getApplication();
        // The plain Service is registered only as a service of the same package that must not be
        // started.
        for (Class<?> service : new Class<?>[] {Service.class, AgentTestCase.TestAgent.class}) {
            ServiceInfo info = new ServiceInfo();
            info.packageName = app.getPackageName();
            info.name = service.getName();
            shadowOf(app.getPackageManager()).addOrUpdateService(info);
        }
        IntentFilter filter = new IntentFilter("android.accessory.device.action.ATTACHED");
        filter.addAction("android.accessory.device.action.DETACHED");
        app.registerReceiver(new DeviceAttachedBroadcastReceiver(), filter, Context.RECEIVER_EXPORTED);
        for (String action : new String[] {"android.accessory.device.action.ATTACHED", "android.accessory.device.action.DETACHED"}) {
            app.sendBroadcast(new Intent(action));
            // Broadcasts are delivered on the main looper, so without idling it no service would
            // have been started yet.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(action, started.getAction());
            assertEquals(AgentTestCase.TestAgent.class.getName(), started.getComponent().getClassName());
            // Null here shows that the plain Service was not started. It also leaves the
            // started-service queue empty before the next action.
            assertNull(shadowOf(app).getNextStartedService());
        }
    }
}
