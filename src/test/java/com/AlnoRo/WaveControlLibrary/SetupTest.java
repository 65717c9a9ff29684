/*
 * Runs the setup screens with a proximity sensor and checks what they store and announce. Each
 * setup screen reports its outcome on the local SETUP broadcast, and setUp gathers the result
 * flags in order. A running service listens for the same broadcast and rereads the stored sensor
 * values. The launcher sends the user to QuickSetup until a version code is stored.
 */
package com.AlnoRo.WaveControlLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.AlnoRo.WaveControlPro.LauncherActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
	/**
	 * One entry per SETUP broadcast, filled when the main looper runs.
	 */
	final List<Boolean> results = new ArrayList<Boolean>();
	SharedPreferences prefs;

	@Before
	public void setUp() {
		Host.fresh();
		prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
		LocalBroadcastManager.getInstance(Host.app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent.getBooleanExtra("result", false));
			}
		}, new IntentFilter("com.AlnoRo.WaveControl.action.SETUP"));
	}

	/** Feeds a wave to the sensor: far, near held for 300 ms, far. */
	static void waveSlowly() {
		Host.proximity(5);
		Host.proximity(0);
		// Moves the shadow clock rather than sleeping, so the near reading is held exactly 300 ms
		// for the screen's measurement.
		org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(300));
		Host.proximity(5);
	}

	@Test
	public void sensorSetupStoresTheReadingsAndTheRunningServiceTakesThemUp() {
		ProximityControl service = Host.runningService();
		service.setSensorTest(true);
		SensorSetup setup = Robolectric.buildActivity(SensorSetup.class).setup().get();
		waveSlowly();
		setup.findViewById(R.id.btnDone).performClick();
		Host.idle();
		assertEquals(0f, prefs.getFloat("sensor_near", -1), 0);
		assertEquals(5f, prefs.getFloat("sensor_far", -1), 0);
		// The near hold of 300 ms is stored as a window of 600.
		assertEquals(600, prefs.getInt("sensor_window", -1));
		assertEquals(List.of(true), results);
		assertTrue(setup.isFinishing());
		// The running service answers the broadcast: its test mode ends, and it takes the window
		// 600 and a calibrated state.
		assertFalse(service.getSensorTest());
		assertEquals(600, service.window);
		assertTrue(service.getCalStatus());
	}

	@Test
	public void cancelBackOrNoReadingsSendFalseAndStoreNothing() {
		Host.addSensor(Sensor.TYPE_PROXIMITY);
		SensorSetup setup = Robolectric.buildActivity(SensorSetup.class).setup().get();
		// Done with no readings at all still sends false.
		setup.findViewById(R.id.btnDone).performClick();
		ActivityController<SensorSetup> back = Robolectric.buildActivity(SensorSetup.class).setup();
		waveSlowly();
		// Back after a wave sends false.
		back.get().onBackPressed();
		SensorSetup cancel = Robolectric.buildActivity(SensorSetup.class).setup().get();
		waveSlowly();
		cancel.findViewById(R.id.btnCancel).performClick();
		Host.idle();
		// Cancel after a wave sends false too. None of the three stores anything.
		assertEquals(List.of(false, false, false), results);
		assertFalse(prefs.contains("sensor_near"));
		assertTrue(cancel.isFinishing());
	}

	@Test
	public void quickSetupStoresTheVersionSoARelaunchSkipsIt() {
		Host.addSensor(Sensor.TYPE_PROXIMITY);
		ProximityControl service = Host.bindableService();
		// With no version stored, the launcher starts QuickSetup, which is read back as the next
		// started activity.
		Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)).create();
		Intent quick = shadowOf(Host.app()).getNextStartedActivity();
		QuickSetup setup = Robolectric.buildActivity(QuickSetup.class, quick).setup().get();
		waveSlowly();
		setup.findViewById(R.id.btnDone).performClick();
		Host.idle();
		// Done stores version code 60, reports true and starts the bound service.
		assertEquals(60, prefs.getInt("versionCode", 0));
		assertEquals(List.of(true), results);
		assertTrue(service.isRunning());

		shadowOf(Host.app()).clearNextStartedActivities();
		Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)).create();
		Host.idle();
		// With the version stored, a relaunch goes straight to WaveControlActivity.
		assertEquals(WaveControlActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}
}
