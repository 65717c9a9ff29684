/*
 * Settings for one profile slot, read from and written to the default SharedPreferences. load and
 * save go over the same fields with the same keys, built by key from the slot index. Each App uses
 * three string keys through loadApp and saveApp. WaveControlActivity fills a slot through the
 * setters and then calls save, and reads it back through the getters.
 */
package com.AlnoRo.WaveControlLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * One of the four profile slots (0-3). Each slot keeps its settings in the default
 * SharedPreferences under keys of its own ("profile<index>_<name>"), so slots never overwrite
 * each other. A slot that was never saved gives the commands the service starts with and cleared
 * apps.
 */
public class WCProfile {
	/**
	 * Slot number, which is also the key prefix. Changing it through setIndex changes which keys
	 * load and save use.
	 */
	private int index;

	/**
	 * The false initial values are what load keeps for any flag with no stored key.
	 */
	private boolean ackTone = false;
	private boolean notify = false;
	private boolean autoLaunch = false;
	private boolean headphonesExit = false;
	private boolean powerExit = false;
	private boolean callControls = false;
	private boolean ackVibe = false;
	private boolean pocketMode = false;
	private boolean screenOffMode = false;
	private boolean phoneFlatMode = false;
	private boolean wakeLock = false;
	private boolean launchBackground = false;
	private boolean launchOnCarDock = false;

	/**
	 * load fills these App objects in place, and their initial getter values serve as the
	 * fallbacks for missing keys.
	 */
	private App customApp = new App();
	private App targetMediaApp = new App();

	/**
	 * Command codes as ProximityControl interprets them. The first five are used without a call
	 * and the Phone ones during calls, judging by the field names only as far as the code shows.
	 * These literals are the fallbacks load uses.
	 */
	private int cmdHover = 0;
	private int cmd1Wave = 11;
	private int cmd2Wave = 2;
	private int cmd3Wave = 5;
	private int cmdDownWave = 8;
	private int cmdHoverPhone = 4;
	private int cmd1WavePhone = 1;
	private int cmd2WavePhone = 0;
	private int cmd3WavePhone = 4;
	private int cmdDownWavePhone = 0;

	/**
	 * Only the index is set; every other field keeps its initial value until load runs.
	 */
	public WCProfile(int index) {
		this.index = index;
	}

	/**
	 * Example: index 2 with name "cmdHover" gives "profile2_cmdHover".
	 */
	private String key(String name) {
		return "profile" + index + "_" + name;
	}

	/**
	 * Each read falls back to the field's current value, so a missing key leaves the field as it
	 * was. That is the initial value on a fresh object, or whatever a setter put there earlier.
	 */
	public void load(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		ackTone = sp.getBoolean(key("ackTone"), ackTone);
		notify = sp.getBoolean(key("notify"), notify);
		autoLaunch = sp.getBoolean(key("autoLaunch"), autoLaunch);
		headphonesExit = sp.getBoolean(key("headphonesExit"), headphonesExit);
		powerExit = sp.getBoolean(key("powerExit"), powerExit);
		callControls = sp.getBoolean(key("callControls"), callControls);
		ackVibe = sp.getBoolean(key("ackVibe"), ackVibe);
		pocketMode = sp.getBoolean(key("pocketMode"), pocketMode);
		screenOffMode = sp.getBoolean(key("screenOffMode"), screenOffMode);
		phoneFlatMode = sp.getBoolean(key("phoneFlatMode"), phoneFlatMode);
		wakeLock = sp.getBoolean(key("wakeLock"), wakeLock);
		launchBackground = sp.getBoolean(key("launchBackground"), launchBackground);
		launchOnCarDock = sp.getBoolean(key("launchOnCarDock"), launchOnCarDock);
		// The Apps are updated in place, so any holder of getCustomApp or getTargetMediaApp sees
		// the loaded values.
		loadApp(sp, "customApp", customApp);
		loadApp(sp, "targetMediaApp", targetMediaApp);
		cmdHover = sp.getInt(key("cmdHover"), cmdHover);
		cmd1Wave = sp.getInt(key("cmd1Wave"), cmd1Wave);
		cmd2Wave = sp.getInt(key("cmd2Wave"), cmd2Wave);
		cmd3Wave = sp.getInt(key("cmd3Wave"), cmd3Wave);
		cmdDownWave = sp.getInt(key("cmdDownWave"), cmdDownWave);
		cmdHoverPhone = sp.getInt(key("cmdHoverPhone"), cmdHoverPhone);
		cmd1WavePhone = sp.getInt(key("cmd1WavePhone"), cmd1WavePhone);
		cmd2WavePhone = sp.getInt(key("cmd2WavePhone"), cmd2WavePhone);
		cmd3WavePhone = sp.getInt(key("cmd3WavePhone"), cmd3WavePhone);
		cmdDownWavePhone = sp.getInt(key("cmdDownWavePhone"), cmdDownWavePhone);
	}

	/**
	 * Three keys per App. For slot 0 and name "customApp" they are "profile0_customAppTitle",
	 * "profile0_customAppPackage" and "profile0_customAppReceiver".
	 */
	private void loadApp(SharedPreferences sp, String name, App app) {
		app.setTitle(sp.getString(key(name + "Title"), app.getTitle()));
		app.setPackageName(sp.getString(key(name + "Package"), app.getPackageName()));
		app.setReceiverName(sp.getString(key(name + "Receiver"), app.getReceiverName()));
	}

	/**
	 * All fields go into one editor, and commit stores them together and synchronously before
	 * returning.
	 */
	public void save(Context context) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(key("ackTone"), ackTone);
		editor.putBoolean(key("notify"), notify);
		editor.putBoolean(key("autoLaunch"), autoLaunch);
		editor.putBoolean(key("headphonesExit"), headphonesExit);
		editor.putBoolean(key("powerExit"), powerExit);
		editor.putBoolean(key("callControls"), callControls);
		editor.putBoolean(key("ackVibe"), ackVibe);
		editor.putBoolean(key("pocketMode"), pocketMode);
		editor.putBoolean(key("screenOffMode"), screenOffMode);
		editor.putBoolean(key("phoneFlatMode"), phoneFlatMode);
		editor.putBoolean(key("wakeLock"), wakeLock);
		editor.putBoolean(key("launchBackground"), launchBackground);
		editor.putBoolean(key("launchOnCarDock"), launchOnCarDock);
		// The App strings are stored as the getters return them.
		saveApp(editor, "customApp", customApp);
		saveApp(editor, "targetMediaApp", targetMediaApp);
		editor.putInt(key("cmdHover"), cmdHover);
		editor.putInt(key("cmd1Wave"), cmd1Wave);
		editor.putInt(key("cmd2Wave"), cmd2Wave);
		editor.putInt(key("cmd3Wave"), cmd3Wave);
		editor.putInt(key("cmdDownWave"), cmdDownWave);
		editor.putInt(key("cmdHoverPhone"), cmdHoverPhone);
		editor.putInt(key("cmd1WavePhone"), cmd1WavePhone);
		editor.putInt(key("cmd2WavePhone"), cmd2WavePhone);
		editor.putInt(key("cmd3WavePhone"), cmd3WavePhone);
		editor.putInt(key("cmdDownWavePhone"), cmdDownWavePhone);
		// The boolean result of commit is not checked.
		editor.commit();
	}

	private void saveApp(SharedPreferences.Editor editor, String name, App app) {
		editor.putString(key(name + "Title"), app.getTitle());
		editor.putString(key(name + "Package"), app.getPackageName());
		editor.putString(key(name + "Receiver"), app.getReceiverName());
	}

	/**
	 * setIndex only moves where later load and save calls read and write; it copies nothing
	 * between slots.
	 */
	public int getIndex() { return index; }
	public void setIndex(int index) { this.index = index; }

	public boolean getAckTone() { return ackTone; }
	public void setAckTone(boolean ackTone) { this.ackTone = ackTone; }
	public boolean getNotify() { return notify; }
	public void setNotify(boolean notify) { this.notify = notify; }
	public boolean getAutoLaunch() { return autoLaunch; }
	public void setAutoLaunch(boolean autoLaunch) { this.autoLaunch = autoLaunch; }
	public boolean getHeadphonesExit() { return headphonesExit; }
	public void setHeadphonesExit(boolean headphonesExit) { this.headphonesExit = headphonesExit; }
	public boolean getPowerExit() { return powerExit; }
	public void setPowerExit(boolean powerExit) { this.powerExit = powerExit; }
	public boolean getCallControls() { return callControls; }
	public void setCallControls(boolean callControls) { this.callControls = callControls; }
	public boolean getAckVibe() { return ackVibe; }
	public void setAckVibe(boolean ackVibe) { this.ackVibe = ackVibe; }
	public boolean getPocketMode() { return pocketMode; }
	public void setPocketMode(boolean pocketMode) { this.pocketMode = pocketMode; }
	public boolean getScreenOffMode() { return screenOffMode; }
	public void setScreenOffMode(boolean screenOffMode) { this.screenOffMode = screenOffMode; }
	public boolean getPhoneFlatMode() { return phoneFlatMode; }
	public void setPhoneFlatMode(boolean phoneFlatMode) { this.phoneFlatMode = phoneFlatMode; }
	public boolean getWakeLock() { return wakeLock; }
	public void setWakeLock(boolean wakeLock) { this.wakeLock = wakeLock; }
	public boolean getLaunchBackground() { return launchBackground; }
	public void setLaunchBackground(boolean launchBackground) { this.launchBackground = launchBackground; }
	public boolean getLaunchOnCarDock() { return launchOnCarDock; }
	public void setLaunchOnCarDock(boolean launchOnCarDock) { this.launchOnCarDock = launchOnCarDock; }

	/**
	 * These getters return the profile's own App objects, and the setters store the given
	 * reference, so changes made through either are seen by this profile.
	 */
	public App getCustomApp() { return customApp; }
	public void setCustomApp(App customApp) { this.customApp = customApp; }
	public App getTargetMediaApp() { return targetMediaApp; }
	public void setTargetMediaApp(App targetMediaApp) { this.targetMediaApp = targetMediaApp; }

	/**
	 * The setters accept any int without checking its range.
	 */
	public int getCmdHover() { return cmdHover; }
	public void setCmdHover(int cmd) { cmdHover = cmd; }
	public int getCmd1Wave() { return cmd1Wave; }
	public void setCmd1Wave(int cmd) { cmd1Wave = cmd; }
	public int getCmd2Wave() { return cmd2Wave; }
	public void setCmd2Wave(int cmd) { cmd2Wave = cmd; }
	public int getCmd3Wave() { return cmd3Wave; }
	public void setCmd3Wave(int cmd) { cmd3Wave = cmd; }
	public int getCmdDownWave() { return cmdDownWave; }
	public void setCmdDownWave(int cmd) { cmdDownWave = cmd; }
	public int getCmdHoverPhone() { return cmdHoverPhone; }
	public void setCmdHoverPhone(int cmd) { cmdHoverPhone = cmd; }
	public int getCmd1WavePhone() { return cmd1WavePhone; }
	public void setCmd1WavePhone(int cmd) { cmd1WavePhone = cmd; }
	public int getCmd2WavePhone() { return cmd2WavePhone; }
	public void setCmd2WavePhone(int cmd) { cmd2WavePhone = cmd; }
	public int getCmd3WavePhone() { return cmd3WavePhone; }
	public void setCmd3WavePhone(int cmd) { cmd3WavePhone = cmd; }
	public int getCmdDownWavePhone() { return cmdDownWavePhone; }
	public void setCmdDownWavePhone(int cmd) { cmdDownWavePhone = cmd; }
}
