/*
 * Calibration screen that listens for proximity events only between onResume and onPause, so no
 * readings are taken while it is hidden. Each event updates the running minimum and maximum and
 * the hover timing, then shows near and far in txtReadings. Every exit path ends in sendResult,
 * which sends a local broadcast inside this process.
 */
package com.AlnoRo.WaveControlLibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

/**
 * Sensor calibration. While open it listens to the proximity sensor itself (the service has
 * stopped its own listener for the sensor test) and records the lowest (near) and highest (far)
 * readings and the longest time a hand stayed near. Done stores sensor_near, sensor_far and
 * sensor_window, the keys ProximityControl reads, and sends the SETUP broadcast with result true;
 * cancel, back, or Done before the sensor saw both a near and a far reading send false.
 */
public class SensorSetup extends Activity implements SensorEventListener, View.OnClickListener {
	SensorManager mySensorManager;
	Sensor myProximitySensor;

	/**
	 * Number of events seen so far; while it is 0, the next event seeds near and far.
	 */
	int readings = 0;
	float near = 0;
	float far = 0;
	/**
	 * Previous reading, compared with each new one to spot a drop (hand arriving) or a rise (hand
	 * leaving).
	 */
	float last = 0;
	/**
	 * Time in ms of the latest drop. It stays 0 until a drop occurs, so a rise before any drop is
	 * not measured.
	 */
	long nearStart = 0;
	long longestNear = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sensorsetup);
		findViewById(R.id.btnDone).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);

		mySensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		myProximitySensor = mySensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// SENSOR_DELAY_GAME asks for a fast event rate so short hovers are timed closely.
		mySensorManager.registerListener(this, myProximitySensor, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here stops the sensor while the screen is paused; onResume registers it
		// again.
		mySensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float value = event.values[0];
		long time = event.timestamp / 1000000; // ns to ms

		if (readings == 0) {
			near = value;
			far = value;
		}
		else if (value < last) {
			nearStart = time;
		}
		else if (value > last && nearStart > 0) {
			longestNear = Math.max(longestNear, time - nearStart);
		}

		// Also runs for the first event, where it leaves near and far both equal to that value.
		near = Math.min(near, value);
		far = Math.max(far, value);
		last = value;
		readings++;

		((TextView) findViewById(R.id.txtReadings)).setText("Near: " + near + "   Far: " + far);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onClick(View v) {
		// near < far needs at least two different readings. With one distinct value, or with no
		// events (both still 0), Done saves nothing and reports false.
		if (v.getId() == R.id.btnDone && near < far) {
			// Twice the longest hover, so a slow wave still fits in one window.
			int window = (int) Math.min(1500, Math.max(500, 2 * longestNear));
			// The window is clamped to 500–1500 ms. A longest hover of 300 ms gives 600, 100 ms
			// gives 200 raised to 500, and 900 ms gives 1800 cut to 1500.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
			editor.putFloat("sensor_near", near);
			editor.putFloat("sensor_far", far);
			editor.putInt("sensor_window", window);
			// commit writes synchronously, so the new values are stored before the broadcast goes
			// out.
			editor.commit();
			sendResult(true);
		}
		else {
			sendResult(false);
		}
		// Both branches close the screen after their result is sent.
		finish();
	}

	@Override
	public void onBackPressed() {
		// The false result is sent before the default back handling finishes the activity.
		sendResult(false);
		super.onBackPressed();
	}

	protected void sendResult(boolean result) {
		// Receivers match on this action string and read the boolean "result" extra.
		Intent intent = new Intent("com.AlnoRo.WaveControl.action.SETUP");
		intent.putExtra("result", result);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}
}
