/*
 * Drives a running ProximityControl with simulated proximity readings, system broadcasts and phone
 * states, and checks what it produces. The outputs checked are media-button broadcasts, started
 * activities, toasts, notifications, vibrations, tones, stored preferences and the local
 * CODE_UPDATE broadcasts gathered in codes. Most tests follow one order: start() brings the
 * service up with a far reading, update_cmds or setters configure it, then wave() feeds readings
 * and settles.
 */
package com.AlnoRo.WaveControlLibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.samsung.android.sdk.gesture.SgestureHand;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class ProximityControlTest {
	/**
	 * Filled on the main looper by the CODE_UPDATE receiver, so entries appear only after an
	 * idle().
	 */
	final List<Integer> codes = new ArrayList<Integer>();
	SharedPreferences prefs;
	ProximityControl service;

	@Before
	public void setUp() {
		Host.fresh();
		prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
		// Stored before any test starts the service, so every service here begins with this window
		// unless a test overwrites or removes the key.
		prefs.edit().putInt("sensor_window", 150).commit();
		// Registered after Host.fresh(), so only this test's announcements land in codes.
		LocalBroadcastManager.getInstance(Host.app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				codes.add(intent.getIntExtra(ProximityControl.CODE, 0));
			}
		}, new IntentFilter(ProximityControl.CODE_UPDATE));
	}

	void start() {
		service = Host.runningService();
		// A first far reading. Until a near reading follows, the sensor info still reports mode 0
		// (see the last test).
		Host.proximity(5);
	}

	/** Waves a hand n times over the sensor (0: a hover) and waits out the window and dead zone. */
	void wave(int n) {
		// Trace for n = 2: readings 0, 5, 0, 5 give two near-to-far passes. For n = 0 the hand
		// stays near through settle() and is lifted only afterwards.
		Host.proximity(0);
		for (int i = 0; i < n; i++) {
			Host.proximity(5);
			if (i < n - 1) Host.proximity(0);
		}
		settle();
		if (n == 0) Host.proximity(5);
	}

	void settle() {
		// Real sleeps give the service's looper thread time, and each idle() then runs what it
		// posted to the main looper. The second round catches work posted during the first.
		Host.sleep(300);
		Host.idle();
		Host.sleep(500);
		Host.idle();
	}

	/** Key codes of the MEDIA_BUTTON key-down broadcasts sent so far. */
	List<Integer> mediaKeys() {
		List<Integer> keys = new ArrayList<Integer>();
		for (Intent i : shadowOf(Host.app()).getBroadcastIntents()) {
			KeyEvent e = i.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// The action check comes first, so the KeyEvent extra is read only on media-button
			// intents. Counting only key-downs counts each press once, even when an up is sent as
			// well.
			if (Intent.ACTION_MEDIA_BUTTON.equals(i.getAction()) && e.getAction() == KeyEvent.ACTION_DOWN) keys.add(e.getKeyCode());
		}
		return keys;
	}

	static App app(String title, String pkg, String receiver) {
		App app = new App();
		app.setTitle(title);
		app.setPackageName(pkg);
		app.setReceiverName(receiver);
		return app;
	}

	@Test
	public void wavesGiveHoverAndOneToFourWaveCommandsAndAnnounceTheirCodes() {
		start();
		service.update_cmds(6, 0, 2, 1, 8);
		wave(1);
		wave(2);
		wave(3);
		wave(4);
		wave(0);
		// Five waves yield six key-downs, so one of them sends two keys.
		assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_NEXT,
				KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_STOP), mediaKeys());
		List<Integer> announced = new ArrayList<Integer>(codes);
		// Negative codes are dropped. The rest show wave counts 1, 2, 3 and 4 announced as 2, 4, 6
		// and 8, and the hover announced as 1.
		announced.removeIf(c -> c < 0);
		assertEquals(List.of(2, 4, 6, 8, 1), announced);
	}

	@Test
	public void calibratedModeCountsOnTheStoredNearAndFarValues() {
		prefs.edit().putFloat("sensor_near", 6).putFloat("sensor_far", 10).commit();
		service = Host.runningService();
		Host.proximity(10);
		// Calibration holds after a single reading once near and far are stored. Then 6 counts as
		// near and 10 as far, giving the one-wave code 2.
		assertTrue(service.getCalStatus());
		Host.proximity(6);
		Host.proximity(10);
		settle();
		assertTrue(codes.toString(), codes.contains(2));
	}

	@Test
	public void mode3CountsReadingsBelow5OrAbove1000AsNear() {
		start();
		service.proxMode = 3;
		service.update_cmds(0, 0, 2, 5, 8);
		// In mode 3, 2000 is taken as near and 5 as far. One pass gives one PLAY_PAUSE.
		Host.proximity(2000);
		Host.proximity(5);
		settle();
		assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), mediaKeys());
		// The readings do not move the service out of the mode the test forced.
		assertEquals(3, service.proxMode);
	}

	@Test
	public void deadZoneStopsDoubleCounting() {
		start();
		service.update_cmds(0, 0, 2, 5, 8);
		Host.proximity(0);
		Host.proximity(5);
		// Waits at most a second for the dead flag. The second pass then falls inside the dead
		// zone and sends no key.
		for (int i = 0; i < 100 && !service.dead; i++) Host.sleep(10);
		Host.proximity(0);
		Host.proximity(5);
		settle();
		assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), mediaKeys());
		// The exact sequence, negative codes included, is fixed: one announced wave followed by
		// two negative codes.
		assertEquals(List.of(2, -99, -100), codes);
	}

	@Test
	public void mediaCommandsGoToTheTargetAppsReceiver() {
		start();
		service.setTargetMediaApp(app("Player", "com.example.player", "com.example.player.MediaReceiver"));
		service.update_cmds(0, 6, 3, 4, 8);
		wave(1);
		wave(2);
		wave(3);
		List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
		// Every broadcast goes to the target's receiver. The count is 2 for one wave and 20 for
		// each of the next two, meaning one down/up pair and then ten pairs each.
		assertEquals(2 + 20 + 20, sent.size());
		for (Intent i : sent) {
			assertEquals(new ComponentName("com.example.player", "com.example.player.MediaReceiver"), i.getComponent());
		}
		// Among key-downs, index 0 comes from wave(1), 1 to 10 from wave(2) and 11 to 20 from
		// wave(3).
		assertEquals(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, (int) mediaKeys().get(1));
		assertEquals(KeyEvent.KEYCODE_MEDIA_REWIND, (int) mediaKeys().get(11));
	}

	@Test
	public void enableDisablePausesCommandsAndShowsItsNotification() {
		start();
		service.update_cmds(0, 5, 0, 5, 8);
		service.setNotifyMode(true);
		wave(1);
		// One wave toggles pause on. With notify mode set, the foreground notification and the
		// disable vibration pattern say so.
		assertTrue(service.pause);
		assertEquals("Wave Control Disabled", shadowOf(service).getLastForegroundNotification().tickerText);
		assertArrayEquals(service.pattern_dis, shadowOf((Vibrator) Host.app().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		wave(2);
		// While paused, a wave sends no media key.
		assertTrue(mediaKeys().isEmpty());
		wave(1);
		// The same single wave toggles back, and commands flow again.
		assertFalse(service.pause);
		assertEquals("Wave Control Enabled", shadowOf(service).getLastForegroundNotification().tickerText);
		wave(2);
		assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), mediaKeys());
	}

	@Test
	public void screenToggleLocksWithTheAdminElseUsesTheShortTimeoutAndWakesTheScreen() {
		start();
		service.update_cmds(0, 10, 0, 5, 8);
		PowerManager pm = (PowerManager) Host.app().getSystemService(Context.POWER_SERVICE);
		shadowOf(pm).setIsScreenOn(true);
		Settings.System.putInt(Host.app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		wave(1);
		// Gives the service time to put the timeout back. With no admin, the setting ends at its
		// old 60000 and the service has kept that value.
		Host.sleep(300);
		assertEquals(60000, Settings.System.getInt(Host.app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
		assertEquals(60000, service.screenTimeout);

		DevicePolicyManager dpm = (DevicePolicyManager) Host.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(new ComponentName(Host.app(), MyDeviceAdminReceiver.class));
		wave(1);
		// With the device admin active, the same wave locks the keyguard instead.
		assertTrue(((KeyguardManager) Host.app().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());

		shadowOf(pm).setIsScreenOn(false);
		wave(1);
		// With the screen off, the wave acquires the screenLock wake lock.
		assertTrue(service.screenLock.isHeld());
	}

	@Test
	public void launchCommandsToastWhenNothingIsFound() {
		start();
		service.update_cmds(9, 11, 2, 5, 8);
		service.setCustomApp(app("Missing", "com.example.missing", ""));
		wave(0);
		// The hover's launch finds nothing and toasts the fixed voice search message.
		assertEquals("Voice Search not found", ShadowToast.getTextOfLatestToast());
		wave(1);
		// A custom app that is not installed is reported with its title.
		assertEquals("Error: Missing not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void launchCommandsOpenTheAppHomeTheUiAndRecentApps() {
		Host.installApp("com.example.custom", "Custom");
		start();
		service.update_cmds(14, 11, 12, 13, 8);
		service.setCustomApp(app("Custom", "com.example.custom", ""));
		wave(1);
		assertEquals("com.example.custom", shadowOf(Host.app()).getNextStartedActivity().getComponent().getPackageName());
		wave(2);
		// The second wave's launch is a HOME-category intent.
		assertTrue(shadowOf(Host.app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		wave(3);
		Intent ui = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(WaveControlActivity.class.getName(), ui.getComponent().getClassName());
		// The UI is started with the pro flag as an extra.
		assertTrue(ui.getBooleanExtra("com.AlnoRo.WaveControl.isPro", false));
		service.setUIinFront(true);
		wave(3);
		// Once the UI is marked in front, the same three-wave command goes home rather than
		// reopening it.
		assertTrue(shadowOf(Host.app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		wave(0);
		assertEquals(RecentAppsActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cycleAppsOpensRecentAppsWithTheAppMarkedAndATapLaunchesOne() {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		for (String name : new String[] {"Beta", "Alpha"}) {
			String pkg = "com.example." + name.toLowerCase();
			Host.installApp(pkg, name);
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.baseActivity = new ComponentName(pkg, pkg + ".Main");
			tasks.add(task);
		}
		// Tasks are listed Beta then Alpha. The recent-apps screen opens with Alpha as its title
		// and checked first, and Alpha is launched too.
		shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
		start();
		service.update_cmds(0, 15, 2, 5, 8);
		wave(1);
		Intent recent = shadowOf(Host.app()).getNextStartedActivity(); // the most recent start first
		assertEquals("Alpha", recent.getStringExtra("title"));
		assertEquals("com.example.alpha", shadowOf(Host.app()).getNextStartedActivity().getComponent().getPackageName());

		// The activity is built from the very intent the service started, so its extras decide the
		// list.
		RecentAppsActivity screen = Robolectric.buildActivity(RecentAppsActivity.class, recent).setup().get();
		Host.idle();
		ListView list = (ListView) screen.findViewById(R.id.appslist);
		assertEquals(2, list.getCount());
		assertEquals(0, list.getCheckedItemPosition());
		ProximityControl.AppListAdapter adapter = (ProximityControl.AppListAdapter) list.getAdapter();
		// Icons are filled in from a background thread. This polls at most two seconds before
		// reading them.
		for (int i = 0; i < 200 && adapter.getIcons() == null; i++) Host.sleep(10); // icons load in the background
		assertNotNull(adapter.getIcons().get("com.example.alpha"));
		// Tapping position 1 launches Beta and finishes the screen.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("com.example.beta", shadowOf(Host.app()).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void callControlsWhileRingingAndOffHook() {
		start();
		service.setUsePhoneControls(true);
		// Phone commands are used only while a call is ringing or off-hook.
		service.update_cmds_phone(-1, 1, 0, 2, 0);
		AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
		TelephonyManager tm = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		wave(1);
		// While ringing, one wave silences the ringer. Two waves send a single HEADSETHOOK
		// broadcast.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		wave(2);
		List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, ((KeyEvent) sent.get(0).getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());

		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// Going off-hook puts the ringer back and turns the speakerphone on, with no wave needed.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertTrue(audio.isSpeakerphoneOn());
		wave(3);
		assertEquals(2, shadowOf(Host.app()).getBroadcastIntents().size());
		// Three waves in a call send one more broadcast and mute.
		assertTrue(service.isMuted);

		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// When the call ends, the mute flag and the microphone mute are both cleared.
		assertFalse(service.isMuted);
		assertFalse(audio.isMicrophoneMute());
	}

	@Test
	public void screenOffAndPocketModesGateCommands() {
		start();
		service.update_cmds(0, 0, 2, 5, 8);
		PowerManager pm = (PowerManager) Host.app().getSystemService(Context.POWER_SERVICE);
		service.setScreenOffMode(true);
		shadowOf(pm).setIsScreenOn(true);
		wave(1);
		// In screen-off mode, a wave with the screen on is ignored.
		assertTrue(mediaKeys().isEmpty());
		shadowOf(pm).setIsScreenOn(false);
		wave(1);
		assertEquals(1, mediaKeys().size());

		service.setScreenOffMode(false);
		service.setScreenOnMode(true);
		wave(1);
		// In screen-on mode, a wave with the screen off is ignored, and the next one with the
		// screen on counts.
		assertEquals(1, mediaKeys().size());
		shadowOf(pm).setIsScreenOn(true);
		wave(1);
		assertEquals(2, mediaKeys().size());
		// Screen-on mode is kept on the active profile as pocket mode.
		assertTrue(service.getActiveProfile().getPocketMode());
	}

	@Test
	public void flatModeRunsCommandsOnlyWhenThePhoneLiesFlat() {
		Sensor orientation = Host.addSensor(Sensor.TYPE_ORIENTATION);
		start();
		service.update_cmds(0, 0, 2, 5, 8);
		service.setPhoneFlatMode(true);
		wave(1);
		// Flat mode blocks waves until an orientation reading has arrived.
		assertTrue(mediaKeys().isEmpty());

		Host.proximity(0);
		SensorManager sm = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
		// Sent while the hand is near, with pitch 2 and roll 1, close to lying flat. The far
		// reading that follows then completes a wave that runs.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
				.setValues(new float[] {90, 2, 1}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		Host.proximity(5);
		settle();
		assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), mediaKeys());
	}

	@Test
	public void ackToneAndVibrationAcknowledgeAWave() {
		start();
		service.update_cmds(0, 2, 1, 5, 8);
		service.setAckTone(true);
		service.setAckVibe(true);
		wave(2);
		// A two-wave command acknowledges with its own vibration pattern and one tone.
		assertArrayEquals(service.pattern_2wave, shadowOf((Vibrator) Host.app().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		wave(3); // disables: no tone
		assertTrue(service.pause);
		// Disabling plays no tone. Enabling plays one, so the count goes from 1 to 2.
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		wave(3); // enables: a tone
		assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
	}

	@Test
	public void samsungAirGesturesRunCommandsByAngleAndPhoneCommandsInACall() {
		ShadowBuild.setManufacturer("Samsung");
		start();
		assertTrue(service.getIsSamsungGesture());
		SgestureHand.report(270); // left in portrait
		Host.idle();
		Host.sleep(300);
		// A gesture at 270 runs the one-wave command and announces code 2, just as a single wave
		// does.
		assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PREVIOUS), mediaKeys());
		assertTrue(codes.toString(), codes.contains(2));

		AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		service.setUsePhoneControls(true);
		shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		SgestureHand.report(90 + 180 + 180); // left again, as the angle wraps
		Host.idle();
		// During a ringing call, the gesture runs the phone command, which silences the ringer.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		// Stops the service before the test ends.
		service.destroy();
	}

	void tasker(int profile, boolean change, boolean start, boolean stop) {
		Bundle b = new Bundle();
		b.putInt("WAVE_CONTROL_PROFILE_NUM", profile);
		b.putBoolean("WAVE_CONTROL_CHANGE_PROFILE", change);
		b.putBoolean("WAVE_CONTROL_START", start);
		b.putBoolean("WAVE_CONTROL_STOP", stop);
		// A global broadcast, so it reaches the service only when idle() runs the main looper.
		Host.app().sendBroadcast(new Intent("com.AlnoRo.WaveControl.action.TASKER_BUNDLE")
				.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", b));
		Host.idle();
	}

	@Test
	public void taskerBundleSwitchesProfilesAndStartsOrStopsDetection() {
		WCProfile two = new WCProfile(2);
		two.setAckVibe(true);
		two.save(Host.app());
		start();
		tasker(2, true, false, false);
		assertEquals(2, service.getActiveProfile().getIndex());
		assertEquals(2, prefs.getInt("profileNum", 0));
		// Switching profiles reloads settings, so profile 2's saved ack vibration takes effect and
		// profileNum is stored.
		assertTrue(service.ackVibe);
		tasker(4, true, false, true);
		assertEquals(2, service.getActiveProfile().getIndex());
		// Profile 4 was never saved, and the active profile stays 2. The stop flag still pauses
		// detection, so the next wave announces nothing.
		assertTrue(service.pause);
		wave(1);
		assertTrue(codes.isEmpty());
		tasker(0, false, true, false);
		// The start flag alone resumes detection without touching the profile.
		assertFalse(service.pause);
		wave(1);
		assertTrue(codes.contains(2));
	}

	@Test
	public void taskerBundleIsIgnoredUnlessProOrAssignActions() {
		start();
		service.setIsPro(false);
		tasker(1, true, false, true);
		// With Pro turned off, the bundle changes neither the profile nor the pause.
		assertEquals(0, service.getActiveProfile().getIndex());
		assertFalse(service.pause);
	}

	@Test
	public void headphonesUnpluggedExitWhenTheProfileAsks() {
		start();
		Host.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		Host.idle();
		// Unplugging without headphonesExit does nothing. With it set, a plug event does nothing
		// either.
		assertFalse(shadowOf(service).isStoppedBySelf());
		service.setHeadphonesExit(true);
		Host.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		Host.idle();
		assertFalse(shadowOf(service).isStoppedBySelf());
		Host.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		Host.idle();
		// Only an unplug with the flag set stops the service, which first saves the last far
		// reading 5 from start() and the profile flag.
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(5f, prefs.getFloat("sensor_far", -1), 0);
		assertTrue(prefs.getBoolean("profile0_headphonesExit", false));
	}

	@Test
	public void powerDisconnectedExitsWhenTheProfileAsks() {
		start();
		service.setPowerExit(true);
		Host.app().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		Host.idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(prefs.getBoolean("profile0_powerExit", false));
	}

	void autoLaunchProfile(boolean background) {
		Host.installApp("com.example.player", "Player");
		WCProfile p = new WCProfile(0);
		p.setAutoLaunch(true);
		p.setLaunchBackground(background);
		p.setTargetMediaApp(app("Player", "com.example.player", "com.example.player.MediaReceiver"));
		// Saved as profile 0 before start(), so the service loads it at setup.
		p.save(Host.app());
	}

	@Test
	public void autoLaunchInBackgroundOpensTheTargetAppAtOnce() {
		autoLaunchProfile(true);
		start();
		// In background mode, the target app is started during start() itself.
		assertEquals("com.example.player", shadowOf(Host.app()).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void autoLaunchOpensTheTargetAppAfterADelay() {
		autoLaunchProfile(false);
		start();
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		// Otherwise nothing starts at once. After a real second and an idle, the app is started.
		Host.sleep(1000);
		Host.idle();
		assertEquals("com.example.player", shadowOf(Host.app()).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void taskRemovedAnnouncesSavesAndStops() {
		start();
		service.setAckVibe(true);
		service.onTaskRemoved(null);
		Host.idle();
		// Exactly one announcement, -333, is sent. Then the profile is saved and the service stops
		// itself.
		assertEquals(List.of(-333), codes);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(prefs.getBoolean("profile0_ackVibe", false));
	}

	@Test
	public void sensorTestStopsDetectionAndTheSetupBroadcastResumesItWithNewValues() {
		start();
		service.setSensorTest(true);
		wave(1);
		// While the sensor test is on, waves announce nothing.
		assertTrue(codes.isEmpty());
		prefs.edit().putFloat("sensor_near", 1).putFloat("sensor_far", 8).putInt("sensor_window", 200).commit();
		LocalBroadcastManager.getInstance(Host.app()).sendBroadcast(
				new Intent("com.AlnoRo.WaveControl.action.SETUP").putExtra("result", true));
		Host.idle();
		// The SETUP broadcast with result true ends the sensor test and rereads near, far and
		// window from preferences.
		assertFalse(service.getSensorTest());
		assertEquals(1f, service.getSensorNear(), 0);
		assertEquals(200, service.window);
		Host.proximity(1);
		Host.proximity(8);
		settle();
		// Readings 1 and 8 now form a near-far pass under the new values.
		assertTrue(codes.toString(), codes.contains(2));
	}

	@Test
	public void aDeviceWithoutAProximitySensorStartsAndTellsItsLightSensor() {
		// Without a stored window, setup still runs on a device that has only a light sensor.
		prefs.edit().remove("sensor_window").commit();
		Sensor light = Host.addSensor(Sensor.TYPE_LIGHT);
		service = Host.bindableService();
		service.setup();
		assertTrue(service.isRunning());
		// The info starts with manufacturer, model, a newline and the light sensor's vendor.
		assertTrue(service.getSensorInfo(), service.getSensorInfo().startsWith(Build.MANUFACTURER + ", " + Build.MODEL + "\n" + light.getVendor()));
		// Disables the service before the test ends.
		service.enable(false);
	}

	@Test
	public void tabletModeTurnedOnAfterSetupListensToTheLightSensor() {
		Sensor light = Host.addSensor(Sensor.TYPE_LIGHT);
		start();
		service.setTabletMode(true);
		// Turning on tablet mode after setup registers the service on the light sensor.
		assertTrue(shadowOf((SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE)).hasListener(service, light));
	}

	@Test
	public void sensorInfoTellsTheSensorAndItsReadings() {
		start();
		assertTrue(service.getSensorInfo(), service.getSensorInfo().contains("Mode: 0"));
		Host.proximity(0);
		assertTrue(service.getCalStatus());
		// After a near reading, the mode becomes 1 and the info lists the readings seen, 5.0 then
		// 0.0.
		assertTrue(service.getSensorInfo(), service.getSensorInfo().contains("Mode: 1\n\n5.0,0.0,"));
	}
}
