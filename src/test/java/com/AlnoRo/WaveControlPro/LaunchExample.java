/*
 * Asserts nothing and only prints. Both passes share one service with no Host.fresh between them,
 * so the second pass sees whatever the first launch and the skipped QuickSetup left behind. Each
 * pass builds the launcher, idles so its posted work and service start finish, and reports the
 * started screen, whether the service runs, the latest toast and the foreground notification.
 */
package com.AlnoRo.WaveControlPro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;

import com.AlnoRo.WaveControlLibrary.Host;
import com.AlnoRo.WaveControlLibrary.ProximityControl;
import com.AlnoRo.WaveControlLibrary.QuickSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: Android launching the app from its launcher icon, twice (a first run, then
 * a later one), on a device with a proximity sensor. Robolectric plays Android; the lines below
 * do only the host's part and print what each launch did.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

	@Test
	public void launch() {
		// The sensor and service must exist before the first launch builds the launcher.
		Host.addSensor(Sensor.TYPE_PROXIMITY);
		ProximityControl service = Host.bindableService();
		for (String run : new String[] {"First launch", "Later launch"}) {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Robolectric.buildActivity(LauncherActivity.class, main).create();
			Host.idle();
			// Reading the next started activity takes it off Robolectric's queue, so the second
			// pass reads only its own launch.
			Intent screen = shadowOf(Host.app()).getNextStartedActivity();
			System.out.println(run + ": opened " + screen.getComponent().getClassName()
					+ "; service running: " + service.isRunning() + "; toast: " + ShadowToast.getTextOfLatestToast()
					+ "; notification: " + shadowOf(service).getLastForegroundNotification());
			if (screen.getComponent().getClassName().equals(QuickSetup.class.getName())) {
				// The user skips the calibration.
				QuickSetup setup = Robolectric.buildActivity(QuickSetup.class, screen).setup().get();
				setup.findViewById(R.id.btnCancel).performClick();
				Host.idle();
			}
		}
	}
}
