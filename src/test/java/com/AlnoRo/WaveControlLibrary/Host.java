package com.AlnoRo.WaveControlLibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The host's part in tests: a device with a proximity sensor, and Android binding the service. */
public class Host {
	/** A new test's process: LocalBroadcastManager's instance from the last test is dropped. */
	public static void fresh() {
		// Clearing the static singleton makes the next getInstance build a new one for this test's
		// application. Otherwise receivers from an earlier test's setUp would still get
		// broadcasts.
		try {
			java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static Sensor addSensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		// Once added, lookups of this type on the application's SensorManager return this sensor.
		shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
		return sensor;
	}

	/** Creates ProximityControl as Android does and hands its binder to whoever binds it. */
	public static ProximityControl bindableService() {
		ProximityControl service = Robolectric.setupService(ProximityControl.class);
		// Every bindService for the ProximityControl component gets this instance's binder, so the
		// test and the binding code share one service.
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), ProximityControl.class), service.onBind(new Intent()));
		return service;
	}

	/** A service started the way the launcher starts it: bound, Pro, setup(). */
	public static ProximityControl runningService() {
		addSensor(Sensor.TYPE_PROXIMITY);
		ProximityControl service = bindableService();
		service.setIsPro(true);
		service.setup();
		// Polls at most 200 times at 10 ms, about two seconds, and returns even if handler is
		// still null.
		for (int i = 0; i < 200 && service.handler == null; i++) sleep(10); // its looper thread starts
		return service;
	}

	/** An installed app with a launcher activity. */
	public static void installApp(String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app().getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// MAIN plus LAUNCHER on pkg.Main is what lets launch-intent queries for the package find
		// this activity.
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	public static void idle() {
		// Runs what was posted to the main looper so far, such as global broadcasts and handler
		// posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void proximity(float value) {
		SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// The event reaches every registered listener at once. It goes to the default proximity
		// sensor, so addSensor(TYPE_PROXIMITY) must come first.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] {value}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
