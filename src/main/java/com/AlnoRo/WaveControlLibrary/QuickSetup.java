/*
 * Subclass of SensorSetup that adds one step to sendResult: it saves the installed version code in
 * the default shared preferences before the inherited result is sent.
 */
package com.AlnoRo.WaveControlLibrary;

import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * First-run setup, opened by the launcher when no versionCode is stored. It runs the sensor
 * calibration and stores the app's version code, so the next launch skips it, before the SETUP
 * broadcast tells the launcher whether to start the service.
 */
public class QuickSetup extends SensorSetup {

	@Override
	protected void sendResult(boolean result) {
		// Stays 0 if the package lookup fails, and that 0 is still written.
		int version = 0;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// commit writes synchronously, so the value is stored before super.sendResult runs.
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
				.putInt("versionCode", version).commit();
		super.sendResult(result);
	}
}
