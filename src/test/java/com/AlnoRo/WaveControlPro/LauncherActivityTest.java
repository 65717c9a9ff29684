/*
 * Checks how LauncherActivity chooses between QuickSetup, starting ProximityControl and opening
 * WaveControlActivity, for launcher and dock intents. A stored versionCode of 60 marks a later
 * run; none or 57 means a first run. QuickSetup's answer comes back as a local SETUP broadcast
 * with a boolean result, and only the first true answer starts the service and opens the UI.
 * Started services are filtered by their isPro extra to tell the start apart from the bind.
 */
package com.AlnoRo.WaveControlPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.AlnoRo.WaveControlLibrary.Host;
import com.AlnoRo.WaveControlLibrary.ProximityControl;
import com.AlnoRo.WaveControlLibrary.QuickSetup;
import com.AlnoRo.WaveControlLibrary.WCProfile;
import com.AlnoRo.WaveControlLibrary.WaveControlActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
	ProximityControl service;

	@Before
	public void setUp() {
		Host.fresh();
		Host.addSensor(Sensor.TYPE_PROXIMITY);
		service = Host.bindableService();
	}

	private void launch(Intent intent) {
		Robolectric.buildActivity(LauncherActivity.class, intent).create();
		Host.idle();
	}

	private static Intent mainIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	private static void installed() {
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putInt("versionCode", 60).commit();
	}

	/**
	 * A null argument sends the broadcast with no result extra, to check that a missing answer
	 * counts as not true.
	 */
	private static void setup(Boolean result) {
		Intent setup = new Intent("com.AlnoRo.WaveControl.action.SETUP");
		if (result != null) setup.putExtra("result", result);
		LocalBroadcastManager.getInstance(Host.app()).sendBroadcast(setup);
		Host.idle();
	}

	/** The service start (startService); binding the service is recorded beside it. */
	private static Intent serviceStart() {
		for (Intent i : shadowOf(Host.app()).getAllStartedServices()) {
			// Only the start intent carries the isPro extra; returns null when nothing was started
			// that way.
			if (i.hasExtra("com.AlnoRo.WaveControl.isPro")) return i;
		}
		return null;
	}

	@Test
	public void firstLaunchOpensQuickSetupAndOnlyItsTrueResultStartsTheService() {
		launch(mainIntent());
		assertEquals(QuickSetup.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		setup(false);
		// Both a false answer and a missing one leave the service stopped.
		setup(null);
		assertFalse(service.isRunning());
		setup(true);
		assertTrue(service.isRunning());
		assertEquals("Wave Control Started", ShadowToast.getTextOfLatestToast());
		assertEquals(WaveControlActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		// After the first true answer the launcher no longer acts on SETUP, so a later sensor test
		// opens nothing.
		setup(true); // a sensor test's result later on
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void aStoredVersion57StillOpensQuickSetup() {
		// 57 is stored but does not count as a later run.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putInt("versionCode", 57).commit();
		launch(mainIntent());
		assertEquals(QuickSetup.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		assertFalse(service.isRunning());
	}

	@Test
	public void laterLaunchStartsTheProServiceAndOpensTheUi() {
		installed();
		launch(mainIntent());
		assertTrue(service.isRunning());
		assertEquals("Wave Control Started", ShadowToast.getTextOfLatestToast());
		Intent started = serviceStart();
		assertTrue(started.getBooleanExtra("com.AlnoRo.WaveControl.isPro", false));
		Intent ui = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(WaveControlActivity.class.getName(), ui.getComponent().getClassName());
		assertTrue(ui.getBooleanExtra("com.AlnoRo.WaveControl.isPro", false));
		setup(true); // a sensor test's result: not for the launcher
		assertNull(shadowOf(Host.app()).getNextStartedActivity());

		// Android delivers the start; the service stays Pro and takes Tasker bundles.
		service.onStartCommand(started, 0, 1);
		Bundle b = new Bundle();
		b.putInt("WAVE_CONTROL_PROFILE_NUM", 1);
		b.putBoolean("WAVE_CONTROL_CHANGE_PROFILE", true);
		Host.app().sendBroadcast(new Intent("com.AlnoRo.WaveControl.action.TASKER_BUNDLE")
				.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", b));
		Host.idle();
		assertEquals(1, service.getActiveProfile().getIndex());
	}

	@Test
	public void notifyModeRunsInTheForegroundAndABackgroundLaunchOpensNoUi() {
		installed();
		// Slot 0 carries the settings the launcher reads at start: notify mode and launch in
		// background.
		WCProfile p = new WCProfile(0);
		p.setNotify(true);
		p.setLaunchBackground(true);
		p.save(Host.app());
		launch(mainIntent());
		assertTrue(service.isRunning());
		Notification n = shadowOf(service).getLastForegroundNotification();
		// Notify mode runs the service with an ongoing foreground notification.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// In notify mode no start intent with the isPro extra is recorded although the service
		// runs. The background setting opens no screen.
		assertNull(serviceStart());
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void aRunningServiceOnlyGetsTheUiOpened() {
		installed();
		// setup() puts the service in the running state before the launch, so the launcher issues
		// no start and only opens the UI.
		service.setup();
		launch(mainIntent());
		assertNull(serviceStart());
		assertEquals(WaveControlActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dockEventStartsTheServiceOnlyForACarDockWithTheSettingOn() {
		Intent desk = new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_DESK);
		Intent car = new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_CAR);
		// A car dock does nothing while slot 0 has no car-dock setting. With it saved, a desk dock
		// and an event with no dock state still do nothing.
		launch(car);
		assertFalse(service.isRunning());
		WCProfile p = new WCProfile(0);
		p.setLaunchOnCarDock(true);
		p.save(Host.app());
		launch(desk);
		launch(new Intent(Intent.ACTION_DOCK_EVENT));
		assertFalse(service.isRunning());
		// No versionCode is stored here, yet the car dock starts the service and opens
		// WaveControlActivity rather than QuickSetup.
		launch(car);
		assertTrue(service.isRunning());
		assertEquals(WaveControlActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}
}
