package com.AlnoRo.WaveControlPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.AlnoRo.WaveControlLibrary.Host;
import com.AlnoRo.WaveControlLibrary.ProximityControl;
import com.AlnoRo.WaveControlLibrary.QuickSetup;
import com.AlnoRo.WaveControlLibrary.WaveControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	private ProximityControl launch(Intent intent) {
		Host.addSensor(Sensor.TYPE_PROXIMITY);
		ProximityControl service = Host.bindableService();
		Robolectric.buildActivity(LauncherActivity.class, intent).create();
		Host.idle();
		return service;
	}

	private static Intent mainIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	@Test
	public void firstLaunchOpensQuickSetupAndItsResultDecidesTheStart() {
		ProximityControl service = launch(mainIntent());
		assertEquals(QuickSetup.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(!service.isRunning());

		Intent setup = new Intent("com.AlnoRo.WaveControl.action.SETUP").putExtra("result", true);
		LocalBroadcastManager.getInstance(Host.app()).sendBroadcast(setup);
		Host.idle();
		assertTrue(service.isRunning());
		assertEquals("Wave Control Started", ShadowToast.getTextOfLatestToast());
	}
}
