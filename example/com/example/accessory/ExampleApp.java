/*
 * Robolectric test that runs ExampleAgent end to end with FrameworkStandIn as the host. It
 * declares the agent service and an attach/detach receiver, attaches two accessories and
 * broadcasts the attach action. Once the main looper is idled, it builds the agent from the
 * service intent that the broadcast started. The agent's calls then run in a fixed order from
 * connect to listPeerServices, with signatures set on the first accessory before authenticate.
 * Detach, a new attach, the framework's death and destroy follow, and each start reaches the agent
 * as a new start command.
 */
package com.example.accessory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.samsung.accessory.FrameworkStandIn;
import com.samsung.android.sdk.accessory.DeviceAttachedBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs ExampleAgent the way Android would, with the framework's stand-in as the host:
 * mvn -q test -Dtest=ExampleApp (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    static final String ATTACHED = "android.accessory.device.action.ATTACHED";

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installed with version name 2.0.14; FrameworkInfo reads only its major number, 2.
        FrameworkStandIn framework = FrameworkStandIn.install(app, "2.0.14");
        // the app's manifest: the agent service and the attach/detach receiver
        ServiceInfo agentInfo = new ServiceInfo();
        agentInfo.packageName = app.getPackageName();
        agentInfo.name = ExampleAgent.class.getName();
        // Lists the agent among the package's services, so a lookup of those services can find it.
        shadowOf(app.getPackageManager()).addOrUpdateService(agentInfo);
        IntentFilter filter = new IntentFilter(ATTACHED);
        filter.addAction("android.accessory.device.action.DETACHED");
        app.registerReceiver(new DeviceAttachedBroadcastReceiver(), filter, Context.RECEIVER_EXPORTED);

        // Only this accessory's id is kept, because later steps set its signatures and detach it.
        long watch = framework.attach("Gear S3", "HelloProvider", "HelloAccessory", 1, 1, ExampleAgent.CHANNEL_ID);
        framework.attach("Gear Fit", "FitnessProvider", "Fitness", 2, 1, 200);
        app.sendBroadcast(new Intent(ATTACHED));
        // Delivers the queued broadcast, so the next line can find a started service intent.
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<ExampleAgent> controller = Robolectric.buildService(ExampleAgent.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ExampleAgent agent = controller.get();

        agent.connect();
        System.out.println("[host] death callback registered for " + framework.getDeathCallback().getAppName());
        agent.register();
        agent.findPeers();
        framework.setSignatures(watch, new Signature("0a1b2c"));
        agent.authenticate();
        agent.talk();
        agent.accept();
        agent.lastError();
        agent.listPeerServices();

        System.out.println("[host] detach accessory " + watch);
        framework.detach(watch);
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared first, so getNextStartedService returns the intent from the coming broadcast and
        // not an older one.
        shadowOf(app).clearStartedServices();
        System.out.println("[host] an accessory is attached");
        app.sendBroadcast(new Intent(ATTACHED));
        shadowOf(Looper.getMainLooper()).idle();
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);

        shadowOf(app).clearStartedServices();
        System.out.println("[host] the framework dies");
        framework.die();
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        agent.connect();

        System.out.println("[host] framework connections open: " + framework.getConnectionCount());
        // The connection counts printed before and after destroy show whether destroying the agent
        // closes its framework connection.
        controller.destroy();
        System.out.println("[host] agent destroyed; framework connections open: " + framework.getConnectionCount());
    }
}
