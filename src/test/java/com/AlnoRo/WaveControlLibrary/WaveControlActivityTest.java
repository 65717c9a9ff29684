/*
 * Drives the main settings screen end to end. setUp runs LauncherActivity as a later run and
 * builds WaveControlActivity from the intent it started. It keeps the bindable ProximityControl,
 * so each test can check that a click reached the activity's fields, the service and its active
 * profile. Tab 0 holds the profile slots, tab 1 the settings, tab 2 the info buttons and tab 3 the
 * purchases. Every click is followed by Host.idle so that posted work finishes before the asserts.
 */
package com.AlnoRo.WaveControlLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.AlnoRo.WaveControlPro.LauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WaveControlActivityTest {
	ProximityControl service;
	WaveControlActivity activity;

	/** The screen opened as the launcher opens it, with the real service bound. */
	@Before
	public void setUp() {
		Host.fresh();
		// The sensor and the service are in place before the launcher is built, so the launcher's
		// start already finds them.
		Host.addSensor(Sensor.TYPE_PROXIMITY);
		service = Host.bindableService();
		// A stored versionCode of 60 makes the launcher treat this as a later run and open
		// WaveControlActivity rather than QuickSetup (see LauncherActivityTest).
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putInt("versionCode", 60).commit();
		Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)).create();
		Host.idle();
		// The screen is built from the exact intent the launcher started, so extras such as the
		// Pro flag reach it as in a real launch.
		Intent ui = shadowOf(Host.app()).getNextStartedActivity();
		activity = Robolectric.buildActivity(WaveControlActivity.class, ui).setup().get();
		Host.idle();
	}

	void tab(int position) {
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(position));
		// Without running the pending transactions, the new tab's fragment views are not attached
		// yet and findViewById would return null for them.
		activity.getFragmentManager().executePendingTransactions();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		Host.idle();
	}

	boolean checked(int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	@Test
	public void settingsBoxesReachTheActivityTheServiceAndItsProfile() {
		// The bound service already knows the UI is in front, so binding and the activity's start
		// both finished in setUp.
		assertTrue(service.UIinFront);
		tab(1);
		click(R.id.cbAckVibe);
		assertTrue(activity.ackVibe && service.ackVibe && service.getActiveProfile().getAckVibe());
		click(R.id.cbScreenOffMode);
		click(R.id.cbCallControls);
		// After pocket mode is clicked, screen-off mode and call controls must read off in the
		// boxes, the activity and the service, and screen-on mode must be on.
		click(R.id.cbPocketMode);
		assertTrue(service.screenOnMode && activity.pocketMode);
		assertFalse(activity.screenOffMode);
		assertFalse(checked(R.id.cbScreenOffMode) || checked(R.id.cbCallControls));
		assertFalse(service.screenOffMode || service.usePhoneControls || service.getActiveProfile().getScreenOffMode());
		// Turning on auto launch also turns on launch-in-background, in the activity and in its
		// checkbox.
		click(R.id.cbAutoLaunch);
		assertTrue(service.autoLaunch && activity.launchBackground && checked(R.id.cbLaunchBackground));
	}

	@Test
	public void aSlotSavesTheCurrentSettingsAndActivatesThemInTheService() {
		tab(1);
		click(R.id.cbAckTone);
		click(R.id.cbLaunchOnCarDock);
		tab(0);
		click(R.id.rbProfile2);
		// Saving writes slot 2 to storage; a separate WCProfile loads it back to prove this.
		click(R.id.btnSaveProfile);
		WCProfile stored = new WCProfile(2);
		stored.load(Host.app());
		assertTrue(stored.getAckTone() && stored.getLaunchOnCarDock());

		click(R.id.rbProfile1);
		// Slot 1 was never saved, so activating it turns ack tone off in both the activity and the
		// service. Activating slot 2 afterwards restores the saved values.
		click(R.id.btnActivateProfile);
		assertEquals(1, service.getActiveProfile().getIndex());
		assertFalse(activity.ackTone || service.ackTone);
		click(R.id.rbProfile2);
		click(R.id.btnActivateProfile);
		assertEquals(2, service.getActiveProfile().getIndex());
		assertTrue(activity.ackTone && service.ackTone && activity.launchOnCarDock);
	}

	@Test
	public void theAppPickersSetTheCustomAppAndTheTargetWithItsLabel() {
		// Registers an installed app labelled "Custom" so that the custom-app picker dialog lists
		// it.
		Host.installApp("com.example.custom", "Custom");
		tab(1);
		click(R.id.btnCustomApp);
		ListView apps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.appslist);
		// The row is found by title because the dialog's list order is not fixed by this test.
		for (int i = 0; i < apps.getCount(); i++) {
			if (((App) apps.getItemAtPosition(i)).getTitle().equals("Custom")) apps.performItemClick(null, i, i);
		}
		assertEquals("com.example.custom", service.customApp.getPackageName());


		ResolveInfo player = new ResolveInfo();
		player.activityInfo = new ActivityInfo();
		player.activityInfo.packageName = "com.example.player";
		player.activityInfo.name = "com.example.player.MediaReceiver";
		player.nonLocalizedLabel = "Player";
		// Registering the receiver for ACTION_MEDIA_BUTTON makes the target picker list it. Its
		// nonLocalizedLabel gives the "Player" title shown later.
		shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MEDIA_BUTTON), player);
		click(R.id.btnTargetApp);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.appslist);
		// Here a real row view is passed as the clicked view, unlike the custom-app click above,
		// which passes null.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("com.example.player.MediaReceiver", service.targetMediaApp.getReceiverName());
		assertEquals("Current: Player", ((TextView) activity.findViewById(R.id.txtTargetAppName)).getText().toString());
		tab(0);
		click(R.id.rbProfile2);
		// Slot 2 is saved while the target is "Player", before the target is cleared below.
		click(R.id.btnSaveProfile);
		tab(1);
		// Clearing resets the target to "Default" on screen and in the service, but leaves the
		// saved slot untouched.
		click(R.id.btnClearTarget);
		assertEquals("Current: Default", ((TextView) activity.findViewById(R.id.txtTargetAppName)).getText().toString());
		assertEquals("Default", service.targetMediaApp.getTitle());
		// The slot keeps the target it saved.
		tab(0);
		// rbProfile2 is still selected from the save above, so this activates slot 2 and brings
		// back its saved target.
		click(R.id.btnActivateProfile);
		assertEquals("Player", service.targetMediaApp.getTitle());
	}

	@Test
	public void theDeviceAdminBoxAsksForTheAdminAndShowsTheAnswer() {
		tab(1);
		click(R.id.cbDeviceAdmin);
		// Ticking the box asks Android for admin rights with startActivityForResult rather than
		// granting them directly.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
		DevicePolicyManager dpm = (DevicePolicyManager) Host.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The admin is marked active and the box is unticked by hand, so the next assert passes
		// only if the result handler rereads the admin state and ticks the box.
		shadowOf(dpm).setActiveAdmin(activity.demoDeviceAdmin);
		((CheckBox) activity.findViewById(R.id.cbDeviceAdmin)).setChecked(false);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(checked(R.id.cbDeviceAdmin));
		// A second click on the ticked box removes the admin.
		click(R.id.cbDeviceAdmin);
		assertFalse(dpm.isAdminActive(activity.demoDeviceAdmin));
	}

	@Test
	public void infoButtonsShareSendFeedbackAndStartTheSensorTest() {
		tab(2);
		// Share goes out as a chooser wrapping an ACTION_SEND intent.
		click(R.id.btnShare);
		Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		click(R.id.btnFeedback);
		// Feedback is also wrapped in a chooser. Its mail text must begin with the stored version
		// code 60.
		Intent mail = shadowOf(Host.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Version: 60 true\n"));
		// The sensor test sets the service's flag and opens SensorSetup.
		click(R.id.btnSensorTest);
		assertTrue(service.getSensorTest());
		assertEquals(SensorSetup.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPurchaseGoesToBillingAndUnlocksNothing() {
		tab(3);
		click(R.id.btnAssignActions);
		boolean requested = false;
		// The BillingHelper stub only logs the request, so the log shows that the purchase reached
		// billing. The missing preference shows that nothing was unlocked.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingHelper")) {
			requested |= item.msg.equals("purchase wavecontrol.assignactions: unpaid");
		}
		assertTrue(requested);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(Host.app()).contains("assignActions"));
		click(R.id.btnRestore);
		// Restore leaves its mark in the static isRestore flag on the class.
		assertTrue(WaveControlActivity.isRestore);

		// A service that isn't Pro still refuses Tasker bundles.
		service.setIsPro(false);
		android.os.Bundle b = new android.os.Bundle();
		b.putBoolean("WAVE_CONTROL_STOP", true);
		Host.app().sendBroadcast(new Intent("com.AlnoRo.WaveControl.action.TASKER_BUNDLE")
				.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", b));
		Host.idle();
		assertFalse(service.pause);
	}
}
