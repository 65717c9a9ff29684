package com.samsung.android.sdk.gesture;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for Samsung's gesture SDK, a device part: initialize fails where the manufacturer
 * isn't Samsung, as on hardware without the gesture sensor; on a Samsung device the hand feature
 * is enabled.
 */
public class Sgesture {
	private boolean initialized = false;

	public void initialize(Context context) {
		if (!"Samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
			throw new IllegalStateException("No gesture sensor on this device");
		}
		initialized = true;
	}

	/**
	 * Ignores type, unlike the SDK, which answers per feature type.
	 */
	public boolean isFeatureEnabled(int type) {
		return initialized;
	}
}
