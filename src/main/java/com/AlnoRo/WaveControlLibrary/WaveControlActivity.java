/*
 * Binds to ProximityControl on create and loads the four profile slots from default
 * SharedPreferences into a static array. activateProfile copies the selected slot into plain
 * fields; the settings boxes are drawn from those fields and their listeners change them.
 * saveProfile writes the fields, plus the service's command codes and custom app, back into a slot
 * and commits it. When the service connects, its active profile replaces the local slot so the
 * screen shows what the service runs. The two app pickers build App lists from PackageManager
 * queries and use the bound service's adapter.
 */
package com.AlnoRo.WaveControlLibrary;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * The app's main screen: four tabs (Main, Settings, Info, Upgrades) over the bound
 * ProximityControl. The fragments' listeners (ScreenOffModeListener and the like) read and write
 * the settings fields here and pass them on to the service.
 */
public class WaveControlActivity extends Activity implements ActionBar.TabListener {
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; code paths that skip
	 * the null check require the service to be bound.
	 */
	ProximityControl mProximityControl = null;
	/**
	 * Remembers the resume state so it can be passed to the service when the connection arrives
	 * after onResume.
	 */
	private boolean inFront = false;

	/**
	 * versionCode of this package; stays 0 if the lookup fails.
	 */
	int version = 0;
	boolean isPro = false;
	/**
	 * -1 when SensorSetup has never stored a calibration.
	 */
	float sensor_near = -1;
	float sensor_far = -1;

	/**
	 * Selected slot, 0 to 3. Both the radio group and activateProfile set it.
	 */
	int profileNum = 0;
	/**
	 * Static, so every instance shares it; each onCreate rebuilds all four entries from
	 * preferences.
	 */
	static WCProfile[] profiles = new WCProfile[4];

	/**
	 * Mirror of the active slot's settings: the listeners write these fields and saveProfile reads
	 * them.
	 */
	boolean screenOffMode = false;
	boolean pocketMode = false;
	boolean wakeLock = false;
	boolean notifyMode = false;
	boolean launchBackground = false;
	boolean autoLaunch = false;
	boolean ackVibe = false;
	boolean ackTone = false;
	boolean powerExit = false;
	boolean headphonesExit = false;
	boolean launchOnCarDock = false;
	boolean usePhoneControls = false;
	boolean phoneFlatMode = false;
	/**
	 * After activateProfile, this is the same object as the slot's App, so the picker's in-place
	 * edits also change the slot in memory.
	 */
	App targetMediaApp = new App();

	ComponentName demoDeviceAdmin;

	static boolean isRestore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// False when the launching intent carries no such extra.
		isPro = getIntent().getBooleanExtra("com.AlnoRo.WaveControl.isPro", false);
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		demoDeviceAdmin = new ComponentName(this, MyDeviceAdminReceiver.class);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		sensor_near = sp.getFloat("sensor_near", -1);
		sensor_far = sp.getFloat("sensor_far", -1);
		// Every slot is created and loaded here, replacing whatever another instance left in the
		// static array.
		for (int i = 0; i < profiles.length; i++) {
			profiles[i] = new WCProfile(i);
			profiles[i].load(getApplicationContext());
		}
		// Uses the stored "profileNum" value, or 0 if none is stored. Both flags are false because
		// the service is not bound yet.
		activateProfile(sp.getInt("profileNum", 0), false, false);

		ActionBar bar = getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		String[] tabs = {"Main", "Settings", "Info", "Upgrades"};
		for (String tab : tabs) {
			bar.addTab(bar.newTab().setText(tab).setTabListener(this));
		}

		// BIND_AUTO_CREATE starts the service if needed; onServiceConnected arrives later, on its
		// own.
		bindService(new Intent(this, ProximityControl.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		inFront = true;
		// On the first resume the connection has usually not arrived yet; onServiceConnected
		// passes inFront then.
		if (mProximityControl != null) mProximityControl.setUIinFront(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		inFront = false;
		if (mProximityControl != null) mProximityControl.setUIinFront(false);
	}

	@Override
	protected void onDestroy() {
		// Unbinding runs before super.onDestroy while the connection is still registered.
		unbindService(mConnection);
		super.onDestroy();
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast works only when the service runs in this process and returns a MyBinder.
			mProximityControl = ((ProximityControl.MyBinder) service).getService();
			mProximityControl.setUIinFront(inFront);
			// The running service's profile holds the settings in force.
			if (mProximityControl.getActiveProfile() != null) {
				// fromService replaces the local slot with the service's profile object. toService
				// is false because that profile is already active there.
				activateProfile(mProximityControl.getActiveProfile().getIndex(), true, false);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mProximityControl = null;
		}
	};

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// A new fragment is built on every selection, and tab position 0–3 indexes this array, so
		// its order must match the tab order.
		Fragment[] fragments = {new MainFragment(), new SettingsFragment(), new InfoFragment(), new UpgradesFragment()};
		ft.replace(android.R.id.content, fragments[tab.getPosition()]);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/** The current settings go into slot num, which is saved. */
	void saveProfile(int num) {
		WCProfile p = profiles[num];
		// Keeps the slot's key prefix equal to num, even if the object came from the service.
		p.setIndex(num);
		p.setScreenOffMode(screenOffMode);
		p.setPocketMode(pocketMode);
		p.setWakeLock(wakeLock);
		p.setNotify(notifyMode);
		p.setLaunchBackground(launchBackground);
		p.setAutoLaunch(autoLaunch);
		p.setAckVibe(ackVibe);
		p.setAckTone(ackTone);
		p.setPowerExit(powerExit);
		p.setHeadphonesExit(headphonesExit);
		p.setLaunchOnCarDock(launchOnCarDock);
		p.setCallControls(usePhoneControls);
		p.setPhoneFlatMode(phoneFlatMode);
		App target = new App(); // a copy: the pickers change targetMediaApp in place
		target.setTitle(targetMediaApp.getTitle());
		target.setPackageName(targetMediaApp.getPackageName());
		target.setReceiverName(targetMediaApp.getReceiverName());
		p.setTargetMediaApp(target);
		// Without a bound service, the slot keeps its earlier custom app and command codes.
		if (mProximityControl != null) {
			// Stores the service's App reference itself, not a copy.
			p.setCustomApp(mProximityControl.customApp);
			p.setCmdHover(mProximityControl.cmd_hover);
			p.setCmd1Wave(mProximityControl.cmd_1wave);
			p.setCmd2Wave(mProximityControl.cmd_2wave);
			p.setCmd3Wave(mProximityControl.cmd_3wave);
			p.setCmdDownWave(mProximityControl.cmd_downWave);
			p.setCmdHoverPhone(mProximityControl.cmd_hover_phone);
			p.setCmd1WavePhone(mProximityControl.cmd_1wave_phone);
			p.setCmd2WavePhone(mProximityControl.cmd_2wave_phone);
			p.setCmd3WavePhone(mProximityControl.cmd_3wave_phone);
			p.setCmdDownWavePhone(mProximityControl.cmd_downWave_phone);
		}
		p.save(getApplicationContext());
	}

	/**
	 * Slot num's settings become this screen's (its check boxes are drawn from these fields).
	 * fromService: the slot is first taken from the service's active profile; toService: the
	 * slot then becomes the service's active profile.
	 */
	void activateProfile(int num, boolean fromService, boolean toService) {
		// Requires a bound service when either flag is true; fromService discards the locally
		// loaded slot object.
		if (fromService) profiles[num] = mProximityControl.getActiveProfile();
		WCProfile p = profiles[num];
		profileNum = num;
		screenOffMode = p.getScreenOffMode();
		pocketMode = p.getPocketMode();
		wakeLock = p.getWakeLock();
		notifyMode = p.getNotify();
		launchBackground = p.getLaunchBackground();
		autoLaunch = p.getAutoLaunch();
		ackVibe = p.getAckVibe();
		ackTone = p.getAckTone();
		powerExit = p.getPowerExit();
		headphonesExit = p.getHeadphonesExit();
		launchOnCarDock = p.getLaunchOnCarDock();
		usePhoneControls = p.getCallControls();
		phoneFlatMode = p.getPhoneFlatMode();
		// The reference is shared, not copied (see the targetMediaApp field).
		targetMediaApp = p.getTargetMediaApp();
		if (toService) mProximityControl.activateProfile(p);
	}

	/** The user picks an installed app; it becomes the service's custom app. */
	void launchAppLauncherDialog() {
		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		// Lists every activity that appears in the launcher.
		showAppPicker(toApps(getPackageManager().queryIntentActivities(main, 0)), false);
	}

	/** The user picks an app that receives MEDIA_BUTTON; it becomes the target media app. */
	void launchRecieverSelectDialog() {
		// Lists every broadcast receiver declared for MEDIA_BUTTON.
		showAppPicker(toApps(getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_MEDIA_BUTTON), 0)), true);
	}

	/**
	 * One App per ResolveInfo. receiverName holds activityInfo.name, the activity or receiver
	 * class name.
	 */
	private List<App> toApps(List<ResolveInfo> infos) {
		List<App> apps = new ArrayList<App>();
		for (ResolveInfo info : infos) {
			App app = new App();
			app.setTitle(info.loadLabel(getPackageManager()).toString());
			app.setPackageName(info.activityInfo.packageName);
			app.setReceiverName(info.activityInfo.name);
			apps.add(app);
		}
		return apps;
	}

	private void showAppPicker(List<App> apps, final boolean mediaTarget) {
		// Needs a bound service: the adapter and the icon-loading task are inner classes of
		// ProximityControl.
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.PickAnApp));
		dialog.setContentView(R.layout.pickapp);
		ListView list = (ListView) dialog.findViewById(R.id.appslist);
		ProximityControl.AppListAdapter adapter = mProximityControl.new AppListAdapter(this);
		adapter.setListItems(apps);
		list.setAdapter(adapter);
		mProximityControl.mAdapter = adapter;
		// Icons load on LoadIconsTask's worker, after the dialog is already showing the list.
		mProximityControl.new LoadIconsTask().execute(apps.toArray(new App[0]));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				App app = (App) parent.getItemAtPosition(position);
				// Media picks are copied field by field into the existing targetMediaApp, so the
				// active slot object sees them too.
				if (mediaTarget) {
					targetMediaApp.setTitle(app.getTitle());
					targetMediaApp.setPackageName(app.getPackageName());
					targetMediaApp.setReceiverName(app.getReceiverName());
					mProximityControl.setTargetMediaApp(targetMediaApp);
					((TextView) findViewById(R.id.txtTargetAppName)).setText(getString(R.string.Current) + ": " + targetMediaApp.getTitle());
				}
				else {
					// The custom app is the list's own App object, passed on unchanged.
					mProximityControl.setCustomApp(app);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** Clears isRestore once a restore has had its time. */
	class resetRestore extends TimerTask {
		@Override
		public void run() {
			isRestore = false;
		}
	}

	/**
	 * Returns the found view so callers can cast it, as box does for CheckBox.
	 */
	private static View attach(View parent, int id, View.OnClickListener listener) {
		View v = parent.findViewById(id);
		v.setOnClickListener(listener);
		return v;
	}

	public static class MainFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.main_fragment, container, false);
			RadioGroup slots = (RadioGroup) v.findViewById(R.id.rgProfiles);
			// Assumes the group's children are in slot order 0–3, one per slot.
			slots.check(slots.getChildAt(((WaveControlActivity) getActivity()).profileNum).getId());
			slots.setOnCheckedChangeListener(this);
			attach(v, R.id.btnSaveProfile, new SaveProfileListener(this));
			attach(v, R.id.btnActivateProfile, new ActivateProfileListener(this));
			return v;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			((WaveControlActivity) getActivity()).profileNum = group.indexOfChild(group.findViewById(checkedId));
		}
	}

	public static class SettingsFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.settings_fragment, container, false);
			WaveControlActivity a = (WaveControlActivity) getActivity();
			DevicePolicyManager dpm = (DevicePolicyManager) a.getSystemService(Context.DEVICE_POLICY_SERVICE);
			box(v, R.id.cbScreenOffMode, a.screenOffMode, new ScreenOffModeListener(this));
			box(v, R.id.cbAutoLaunch, a.autoLaunch, new AutoLaunchListener(this));
			box(v, R.id.cbAckVibe, a.ackVibe, new AckVibeListener(this));
			box(v, R.id.cbAckTone, a.ackTone, new AckToneListener(this));
			box(v, R.id.cbPowerExit, a.powerExit, new PowerExitListener(this));
			box(v, R.id.cbHeadphonesExit, a.headphonesExit, new HeadphonesExitListener(this));
			box(v, R.id.cbLaunchOnCarDock, a.launchOnCarDock, new LaunchOnCarDockListener(this));
			box(v, R.id.cbCallControls, a.usePhoneControls, new CallControlsListener(this));
			box(v, R.id.cbPhoneFlatMode, a.phoneFlatMode, new PhoneFlatModeListener(this));
			box(v, R.id.cbPocketMode, a.pocketMode, new PocketModeListener(this));
			box(v, R.id.cbNotify, a.notifyMode, new NotifyListener(this));
			box(v, R.id.cbWakeLock, a.wakeLock, new WakeLockListener(this));
			box(v, R.id.cbLaunchBackground, a.launchBackground, new LaunchBackgroundListener(this));
			// This box shows the live DevicePolicyManager state, not a stored flag.
			box(v, R.id.cbDeviceAdmin, dpm.isAdminActive(a.demoDeviceAdmin), new DeviceAdminListener(this));
			attach(v, R.id.btnCustomApp, new CustomAppListener(this));
			attach(v, R.id.btnTargetApp, new TargetAppListener(this));
			attach(v, R.id.btnClearTarget, new ClearTargetListener(this));
			((TextView) v.findViewById(R.id.txtTargetAppName)).setText(getString(R.string.Current) + ": " + a.targetMediaApp.getTitle());
			return v;
		}

		/**
		 * Attaches the listener first and then sets the initial state; setChecked does not call an
		 * OnClickListener.
		 */
		private static void box(View parent, int id, boolean checked, View.OnClickListener listener) {
			((CheckBox) attach(parent, id, listener)).setChecked(checked);
		}

		/** The device-admin answer: the box shows whether the admin is now active. */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// resultCode is not consulted; the box reads whether the admin is actually active.
			if (requestCode == ProximityControl.ACTIVATION_REQUEST) {
				WaveControlActivity a = (WaveControlActivity) getActivity();
				DevicePolicyManager dpm = (DevicePolicyManager) a.getSystemService(Context.DEVICE_POLICY_SERVICE);
				((CheckBox) getView().findViewById(R.id.cbDeviceAdmin)).setChecked(dpm.isAdminActive(a.demoDeviceAdmin));
			}
		}
	}

	public static class InfoFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.info_fragment, container, false);
			// Each Info button gets a listener that keeps this fragment to reach the activity at
			// click time.
			attach(v, R.id.btnGetPro, new GetProListener(this));
			attach(v, R.id.btnSensorTest, new SensorTestListener(this));
			attach(v, R.id.btnShare, new ShareListener(this));
			attach(v, R.id.btnRate, new RateListener(this));
			attach(v, R.id.btnFeedback, new FeedbackListener(this));
			attach(v, R.id.btnAroundSound, new AroundSoundListener(this));
			attach(v, R.id.btnSoundAsleep, new SoundAsleepListener(this));
			attach(v, R.id.btnMultiTasker, new MultiTaskerListener(this));
			attach(v, R.id.btnDataSleep, new DataSleepListener(this));
			return v;
		}
	}

	public static class UpgradesFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.upgrades_fragment, container, false);
			// Upgrade and purchase buttons; RestoreListener and ScreenToggleListener go through
			// BillingHelper.
			attach(v, R.id.btnUpgradePro, new UpgradeProListener(this));
			attach(v, R.id.btnNoAds, new NoAdsListener(this));
			attach(v, R.id.btnAssignActions, new AssignActionsListener(this));
			attach(v, R.id.btnScreenToggle, new ScreenToggleListener(this));
			attach(v, R.id.btnLaunchAnyApp, new LaunchAnyAppListener(this));
			attach(v, R.id.btnMultiTaskerUpgrade, new MultiTaskerUpgradeListener(this));
			attach(v, R.id.btnRestore, new RestoreListener(this));
			return v;
		}
	}
}
