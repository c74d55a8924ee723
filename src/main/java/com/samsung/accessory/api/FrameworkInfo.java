package com.samsung.accessory.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.samsung.android.sdk.accessory.FrameworkException;

/**
 * The installed Samsung Accessory Service Framework app.
 */
final class FrameworkInfo {
	static final String PACKAGE_NAME = "com.samsung.accessory";

	private final int version;

	FrameworkInfo(Context context) throws FrameworkException {
		try {
			String versionName = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionName;
			// the major number of the version name: 2.0.14 gives 2
			version = Integer.parseInt(versionName.split("\\.")[0]);
		} catch (PackageManager.NameNotFoundException e) {
			throw new FrameworkException(e);
		}
	}

	final int getVersion() {
		return version;
	}
}
