/*
 * Reads the application's own package info together with its services and keeps the names of those
 * service classes that extend SAAgent. Each getInstance call makes a new registry bound to the
 * given context, and each getServiceClasses call queries the package manager again.
 */
package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * The application's own services that extend {@link SAAgent}, read from its package info.
 */
public final class ServiceRegistry {
    private final Context context;

    private ServiceRegistry(Context context) {
        this.context = context;
    }

    public static ServiceRegistry getInstance(Context context) {
        return new ServiceRegistry(context);
    }

    public Set<String> getServiceClasses() {
        Set<String> classes = new HashSet<String>();
        PackageInfo info;
        try {
            // GET_SERVICES is required; without it info.services stays null and the set comes back
            // empty.
            info = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ServiceRegistry", "getServiceClasses: " + e.getMessage());
            // A failed package lookup is logged and gives an empty set instead of an exception.
            return classes;
        }
        if (info.services != null) {
            for (ServiceInfo service : info.services) {
                try {
                    // initialize is false, so checking a class runs none of its static
                    // initializers.
                    if (SAAgent.class.isAssignableFrom(Class.forName(service.name, false, this.context.getClassLoader()))) {
                        classes.add(service.name);
                    }
                } catch (ClassNotFoundException e) {
                    // A service whose class cannot be loaded is logged and skipped, and the
                    // remaining services are still checked.
                    Log.e("ServiceRegistry", "getServiceClasses: " + e.getMessage());
                }
            }
        }
        return classes;
    }
}
