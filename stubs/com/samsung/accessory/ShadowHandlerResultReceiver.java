/*
 * HOST PART (Android under Robolectric), beside the framework's stand-in: ResultReceiver.send as
 * Android runs it, posting to the receiver's Handler when it has one. Robolectric's own shadow calls
 * onReceiveResult on the sending thread, which would skip a channel's own data thread.
 * Registered in src/test/resources/robolectric.properties.
 */
package com.samsung.accessory;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(ResultReceiver.class)
public class ShadowHandlerResultReceiver {
	@RealObject
	private ResultReceiver realResultReceiver;

	@Implementation
	protected void send(int resultCode, Bundle resultData) {
		reflector(ResultReceiverReflector.class, realResultReceiver).send(resultCode, resultData);
	}

	@ForType(ResultReceiver.class)
	interface ResultReceiverReflector {
		@Direct
		void send(int resultCode, Bundle resultData);
	}
}
