/*
 * Starts DummyBrightnessActivity with extras for brightness, screen timeout and brightness mode.
 * It checks the brightness and mode written to system settings, the brightness set on its own
 * window, and that it finishes itself about half a second later. Only the main looper's clock is
 * advanced, so the finishing step must be posted there.
 */
package com.AlnoRo.WaveControlPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.AlnoRo.WaveControlLibrary.Host;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DummyBrightnessActivityTest {

	private DummyBrightnessActivity start(float brightness) {
		// The 30000 ms screen timeout is passed but never checked here.
		Intent intent = new Intent(Host.app(), DummyBrightnessActivity.class)
				.putExtra("brightness value", brightness)
				.putExtra("screen timeout", 30000)
				.putExtra("brightness mode", Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		return Robolectric.buildActivity(DummyBrightnessActivity.class, intent).create().get();
	}

	@Test
	public void storesTheBrightnessSetsTheWindowAndFinishesAfterHalfASecond() {
		DummyBrightnessActivity activity = start(127.9f);
		ContentResolver cr = Host.app().getContentResolver();
		// 127.9 is stored as 127, so the float is cut to an int, not rounded.
		assertEquals(127, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
		// The window gets the unrounded value scaled to 0..1: 127.9 / 255 ≈ 0.5016.
		assertEquals(127.9f / 255, activity.getWindow().getAttributes().screenBrightness, 0.0001);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertFalse(activity.isFinishing());
		// Not finished at 400 ms but finishing at 500 ms, so the finish is posted with a delay of
		// more than 400 ms and at most 500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void zeroForcesManualModeAndZero() {
		// Brightness 0 overrides the automatic mode passed in and stores manual mode. The window
		// brightness is also 0.
		DummyBrightnessActivity activity = start(0);
		ContentResolver cr = Host.app().getContentResolver();
		assertEquals(0, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
		assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 0);
	}
}
