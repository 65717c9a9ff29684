/*
 * Runs as a long-lived background service that turns hand motions over the proximity or light
 * sensor, or air gestures from the Sgesture SDK, into media, app-launch, screen and call actions.
 * Sensor callbacks count near and far edges into count, and a Timer armed at each new approach
 * waits window ms before processTask hands the final count to sortCommand. sortCommand picks a
 * command from the cmd_ fields and runs it through doCommand, or through doPhoneCommand while a
 * call rings or is active. announceCode then broadcasts the result locally and blocks counting for
 * deadzone ms. Options come from the active WCProfile through activateProfile and change through
 * the public setters a bound UI calls; setup must run once before any of them, and destroy saves
 * state and ends the process.
 */
package com.AlnoRo.WaveControlLibrary;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.samsung.android.sdk.gesture.Sgesture;
import com.samsung.android.sdk.gesture.SgestureHand;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ProximityControl extends Service implements SensorEventListener {
	/**
	 * Returned from onBind so a client in the same process can cast it to MyBinder and call
	 * getService for direct access to this instance.
	 */
	private final IBinder mBinder = new MyBinder();

	private PhoneStateListener phoneStateListener;
	private TelephonyManager mgr;
	/**
	 * Mirrors the last call state reported to phoneStateListener; 0 equals CALL_STATE_IDLE, so
	 * gestures drive media commands until a call rings or goes off hook.
	 */
	private int phoneState = 0;
	
	/**
	 * Ringer mode saved by silenceRinger and restored by returnRinger; silenced marks that a
	 * restore is still owed, which the call-state listener settles on idle or off hook.
	 */
	private int ringerState = 0;
	private boolean silenced = false;
	
	private HeadphoneListener mHeadphoneListener;
	private PowerListener mPowerListener;
	private NotificationManager mNotificationManager;
	private Vibrator v;

	/**
	 * handler is created on a dedicated Looper thread in setup and is assigned only once that
	 * thread runs; the media-key and call methods post their work to it.
	 */
	Handler handler = null;
	Handler sHandler = null;

	WCProfile activeProfile = null;
	boolean systemApps = false;

	private boolean isPro = false;

	private boolean noAds = false;
	private boolean assignActions = false;

	private boolean screenControl = false;
	private boolean launchAnyApp = false;

	/**
	 * Starting command codes, which activateProfile replaces in setup, read through doCommand's
	 * switch: hover 0 plays or pauses, one wave 11 launches customApp, two waves 2 goes to the
	 * previous track, three waves 5 toggles pause, four waves 99 uses the double-previous case,
	 * and a downward air gesture 8 lowers the volume.
	 */
	int cmd_hover = 0;
	int cmd_1wave = 11;
	int cmd_2wave = 2;
	int cmd_3wave = 5;
	int cmd_4wave = 99;
	int cmd_downWave = 8;
	/**
	 * Call-time codes read through doPhoneCommand: 1 silences the ringer, 0 answers or ends the
	 * call, and 4 has no case there, so it does nothing.
	 */
	int cmd_hover_phone = 4;
	int cmd_1wave_phone = 1;
	int cmd_2wave_phone = 0;
	int cmd_3wave_phone = 4;
	int cmd_downWave_phone = 0;

	/**
	 * While true, every command except 5 (enable_disable) is skipped inside doCommand, and every
	 * call action in doPhoneCommand is skipped, so the toggle gesture can still bring the service
	 * back.
	 */
	boolean pause = false;

	Context mContext;
	
	/**
	 * Shared by cancel, startForeground and stopForeground in updateIcon so they all act on the
	 * same notification.
	 */
	private static final int NOTIFICATION_ID = 111177;
	boolean isBound = false;
	boolean UIinFront = false;
	public static final String ERROR_CODE = "com.AlnoRo.WaveControl.ProximityControl.ERROR_CODE";
	public static final String CODE = "com.AlnoRo.WaveControl.ProximityControl.CODE";
	public static final String CODE_UPDATE = "com.AlnoRo.WaveControl.ProximityControl.CODE_UPDATE";
	public static final String ENABLE_FLAG = "com.AlnoRo.WaveControl.ProximityControl.ENABLE_FLAG";

	/**
	 * Edge counter fed by onSensorChanged: each approach adds one and each return to far adds one
	 * more, so a hover is 1, one wave 2, two waves 4, three waves 6; the timer tasks read it and
	 * reset it to 0.
	 */
	int count = 0;
	int error_code = 0;
	/**
	 * window is how long, in ms, a Timer waits after each new approach before acting on count;
	 * deadzone is how long announceCode suspends counting afterwards; extra is the second wait
	 * used by processTaskHTC. setup, setTabletMode and the setup receiver all overwrite window.
	 */
	int window = 500;
	int deadzone = 400;
	int extra = 600;
	long wave_start = 0;
	long wave_finish = 0;
	long min_wave_time_ms = 100;
	//separate out, two uses for the window
	int window_prox = 750;
	int extra_prox = 500;

	int window_light = 900;
	int extra_light = 800;

	Sensor myProximitySensor;
	Sensor myOrientationSensor;
	Sensor myLightSensor;
	SensorManager mySensorManager;

	private ToneGenerator tg;
	/**
	 * Rearmed at every odd count so the decision always comes window ms after the latest approach;
	 * a new Timer is made each time because a cancelled java.util.Timer cannot schedule again.
	 */
	Timer timer;

	/**
	 * Holds the 800 ms gestureIgnoreTimeout started by sortCommand after a proximity hover; it is
	 * cancelled and replaced the same way as timer.
	 */
	Timer ignoreTimer;

	PowerManager pm;
	/**
	 * wl is the partial wake lock that keeps the CPU, and so the sensor callbacks, running with
	 * the screen off, toggled by setWakeLock; screenLock is a screen-bright lock with
	 * ACQUIRE_CAUSES_WAKEUP that screenOn uses to switch the display on.
	 */
	PowerManager.WakeLock wl;
	PowerManager.WakeLock screenLock;

	boolean isRunning = false;

	/**
	 * Set by announceCode and cleared by deadzoneTask; while true onSensorChanged tracks no edges,
	 * so movement right after a recognised gesture cannot start a new count.
	 */
	boolean dead = false;
	boolean ignore = false;
	boolean prox_first = false;
	boolean cal_mode = false;
	boolean usePhoneControls = false;
	/**
	 * Set when answerEndCall answers a ringing call; the off-hook callback then turns on the
	 * speakerphone unless a Bluetooth SCO link or wired headset is active.
	 */
	boolean pickup = false;

	boolean isMuted = false;

	private AudioManager mAudioManager;

	List<App> mApps;
	AppListAdapter mAdapter;
	ListView mAppsList;

	ComponentName demoDeviceAdmin;
	DevicePolicyManager devicePolicyManager;

	boolean notifyMode = false;
	boolean headphonesExit = false;

	boolean powerExit = false;

	boolean screenOffMode = false;
	boolean screenOnMode = false;

	boolean flat_mode = false;
	boolean isFlat = false;

	App targetMediaApp;
	App customApp;

	private TaskerReceiver mTaskerReceiver;

	boolean wakeLock = false;
	boolean ackTone = false;
	boolean ackVibe = false;

	/**
	 * Vibrator patterns: the first value is the delay before starting, then alternating on and off
	 * durations in ms, so pattern_2wave buzzes 100 ms twice with 200 ms between; each plays once
	 * because vibrate is called with repeat -1.
	 */
	long[] pattern_en = {0, 100, 200, 100};
	long[] pattern_dis = {0, 100};
	long[] pattern_hover = {0, 300};
	long[] pattern_1wave = {0, 100};
	long[] pattern_2wave = {0, 100, 200, 100};
	long[] pattern_3wave = {0, 100, 200, 100, 200, 100};

	boolean autoLaunch = false;
	boolean launchBackground = false;

	List<App> cycleApps;

	boolean no_prox = false;

	private SgestureHand mSgestureHand;
	private static Sgesture mGesture;

	/**
	 * Calibrated raw proximity values, with -1 meaning unknown; getCalStatus moves proxMode to 1
	 * only when both are known, distinct and not above 300000000. sensor_last starts at -100 so
	 * the first accepted reading in mode 0 is always stored as far.
	 */
	float sensor_far = -1.0f;  //not sure why I have sensor_far and default_far
	float sensor_near = -1.0f;
	float sensor_last = -100.0f;
	long sensor_time0 = 0;
	long sensor_time1 = 0;

	float default_far = 5.0f;
	float default_near = 0.0f;
	float near = 0.0f;
	float far = 5.0f;

	/**
	 * near_event remembers which side of the last edge the hand is on, so repeated near or far
	 * readings add nothing to count. proxMode selects the branch in onSensorChanged: 0 learns
	 * values, 1 compares against calibrated values, 3 uses fixed thresholds with processTaskHTC.
	 */
	boolean near_event = false;
	int proxMode = 0;
	
	/**
	 * The first ten proximity readings since creation, in arrival order; setup prefills 99.0, so
	 * unused slots show as 99.0 in getSensorInfo.
	 */
	float[] history = new float[10];
	int hisIndex = 0;
	
	boolean sensorTest = false;

	static final int ACTIVATION_REQUEST = 23;
	
	int cycleAppsIndex = 0;

	/**
	 * The user's screen-off timeout in ms, saved by screenOff before it forces the system value to
	 * 250 and written back by returnScreenTimeout and screenOn.
	 */
	int screenTimeout = 30000;

	/**
	 * isTouchWiz makes answerEndCall hang up with the headset-hook broadcast and muteUnmuteCall
	 * mute the microphone directly. ignoreGesture blocks air gestures for 800 ms after a proximity
	 * hover on gesture-SDK devices.
	 */
	boolean isTouchWiz = false;
	boolean isSamsungGesture = false;
	boolean ignoreGesture = false;
	
	RollingAvg lightAvg = new RollingAvg(10);
	
    /**
     * Receives air gestures from SgestureHand, which setup starts on the main looper. The angle is
     * rotated into the landscape frame, mapped to a direction and turned into the same codes a
     * proximity gesture would announce (2, 4, 6 or 8).
     */
    private SgestureHand.ChangeListener changeHandListener = new SgestureHand.ChangeListener() {
        @Override
        public void onChanged(SgestureHand.Info info) {
        	int angle = info.getAngle();
        	int code = 0;

        	// Outside landscape the angle is shifted by -90 degrees and wrapped into 0..359; for
        	// example 30 becomes -60 and then 300, which angleToDir maps to 8, the down gesture.
        	if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
        		angle = angle - 90;
        		if (angle < 0) {
        			angle = angle + 360;
        		}
        	}
        	
        	if (phoneState == TelephonyManager.CALL_STATE_IDLE) {
        		if (!ignoreGesture) {
        			boolean goAhead = false;
        			// Same screen gate as sortCommand: screenOffMode passes gestures only with the
        			// display off, screenOnMode only with it on, neither passes everything;
        			// flat_mode then overrides the result with the latest isFlat.
        			if (screenOffMode) {
	        			if (!pm.isScreenOn()) {
	        				goAhead = true;
	        			}
	        		}
	        		else if (screenOnMode) {
	        			if (pm.isScreenOn()) {
	        				goAhead = true;
	        			}
	        		}
	        		else {
	        			goAhead = true;
	        		}
	        		
	        		if (flat_mode) {
        				if (isFlat) {
        					goAhead = true;
        				}
        				else {
        					goAhead = false;
        				}
	        		}
	        		
	        		if (goAhead) {
	        			int dir = angleToDir(angle);
			        	switch (dir) {
			        	// Left acts as one wave, right as two waves, up as three waves and down as
			        	// the down-wave command, matching the codes announced for proximity
			        	// gestures.
			        	case 8:
			        		code = 8;
			        		doCommand(cmd_downWave);
			        		break;
			        	case 4:
			        		code = 2;
			        		doCommand(cmd_1wave);
			        		break;
			        	case 6:
			        		code = 4;
			        		doCommand(cmd_2wave);
			        		break;
			        	case 2:
			        		code = 6;
			        		doCommand(cmd_3wave);
			        		break;
			        	default:
			        		break;
			        	}
			        	
			        	// Acknowledgment always uses pattern_1wave whatever the direction;
			        	// announceCode then sets dead and starts the deadzone timer.
			        	if ((!pause) && (ackTone)) tg.startTone(ToneGenerator.TONE_PROP_BEEP);
						if (ackVibe && (!pause)) v.vibrate(pattern_1wave, -1);
						announceCode(code);
	        		}
        		}
	        }
	        else {
	        	// During a ringing or active call air gestures go to doPhoneCommand instead, with
	        	// no screen or flat gate and no tone or vibration.
	        	if (usePhoneControls && !ignoreGesture) {
	        		int dir = angleToDir(angle);
	                switch (dir) {
	                case 8:
	                	code = 8;
	            		doPhoneCommand(cmd_downWave_phone);
	                	break;
	                case 4:
	                	code = 2;
	            		doPhoneCommand(cmd_1wave_phone);
	                	break;
	                case 6:
	                	code = 4;
	            		doPhoneCommand(cmd_2wave_phone);
	                	break;
	                case 2:
	                	code = 6;
	            		doPhoneCommand(cmd_3wave_phone);
	                	break;
	                default:
	                	break;
	                }
	        	
	        		announceCode(code);
	        	}
	        }
        }
    };

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		final SharedPreferences settings = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The service returns START_STICKY, so the system may restart it with a null intent; isPro
		// then keeps its previous value.
		if (intent != null) isPro = intent.getBooleanExtra("com.AlnoRo.WaveControl.isPro", isPro);
		
		// setup also checks isRunning, so repeated start commands reuse the existing sensors and
		// receivers.
		if (!isRunning) setup();
		
		Log.d("onstart isPro", Boolean.toString(isPro));
		Log.d("onstart isRunning", Boolean.toString(isRunning));
		
		isRunning = true;
		return Service.START_STICKY;
	}

	/**
	 * Builds a plain-text report: manufacturer and model, the sensor's vendor, name and version,
	 * the near and far values, then the ten history readings separated by commas. Without a
	 * proximity sensor the light sensor is described; with both present near and far are printed
	 * instead of sensor_near and sensor_far.
	 */
	public String getSensorInfo() {
		String info = new String();
		
		if (myProximitySensor == null) {
			info = Build.MANUFACTURER + ", " + Build.MODEL + "\n" + myLightSensor.getVendor() + ", " + myLightSensor.getName() + ", " + myLightSensor.getVersion() + "\n" + Float.toString(sensor_near)  + " " + Float.toString(sensor_far) + "\n\n";
		}
		else if (myLightSensor == null) {
			info = Build.MANUFACTURER + ", " + Build.MODEL + "\n" + myProximitySensor.getVendor() + ", " + myProximitySensor.getName() + ", " + myProximitySensor.getVersion() + "\n" + Float.toString(sensor_near) + " " + Float.toString(sensor_far) + "\n" + "Mode: " + Integer.toString(proxMode) + "\n\n";
		}
		else {
			info = Build.MANUFACTURER + ", " + Build.MODEL + "\n" + myProximitySensor.getVendor() + ", " + myProximitySensor.getName() + ", " + myProximitySensor.getVersion() + "\n" + myLightSensor.getVendor() + ", " + myLightSensor.getName() + ", " + myLightSensor.getVersion() + "\n" + Float.toString(near) + " " + Float.toString(far) + "\n\n";
		}
		
		for (int i = 0; i < 10; i++) {
			info = info + Float.toString(history[i]) + ",";
		}
		
		return info;
	}
	
	public boolean getIsSamsungGesture() {
		return isSamsungGesture;
	}
	
	/**
	 * Applies fixed near and far values for a few model strings and sets isTouchWiz for one
	 * manufacturer except on Nexus models. setup calls it before loading stored calibration, and
	 * the stored values, -1 when absent, then replace these.
	 */
	private void setModelMode() {
		boolean success = getCalStatus();
		
		if ("HTC ONE X".equalsIgnoreCase(Build.MODEL)) {
			sensor_near = 0.0f;
			sensor_far = 9.0f;
		}
	
		if ("ADR6400L".equalsIgnoreCase(Build.MODEL)) {
			sensor_near = 0.0f;
			sensor_far = 9.0f;
		}
		
		if ("ADR6425LVW".equalsIgnoreCase(Build.MODEL)) {
			sensor_far = 9.0f;
			sensor_near = -1.0f;
		}
		
		if ("Samsung".equalsIgnoreCase(Build.MANUFACTURER) && !Build.MODEL.contains("Nexus")) {
			isTouchWiz = true;
		}
	}
	
	/**
	 * Counts proximity edges and keeps isFlat current. Each proximity reading is first stored in
	 * history, then handled by the proxMode branch; the branches skip edge tracking while dead and
	 * arm or rearm a Timer at counts 1, 3, 5 and 7, each a new approach. Example in mode 1 with
	 * near 0 and far 5: readings 0, 5, 0, 5 give counts 1, 2, 3, 4, and the timer rearmed at 3
	 * fires window ms later with count 4, two waves.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			if (hisIndex < 10) {
				history[hisIndex++] = event.values[0];
			}
			
			
			
			switch (proxMode) {
			case 0: //Not Calibrated yet, just choose what we think is the best default
				// Learning for one manufacturer: readings above 9 are discarded, a reading lower
				// than the last kept one becomes sensor_near and anything else sensor_far. For
				// example 5, then 0, then 5 give far 5 and near 0, after which getCalStatus moves
				// proxMode to 1.
				if ("Samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
					if (event.values[0] > 9) {
						//ignore - throw away reading
					}
					else if (event.values[0] < sensor_last) {
						sensor_near = event.values[0];
						sensor_last = event.values[0];
					}
					else {
						sensor_far = event.values[0];
						sensor_last = event.values[0];
					}
				}
				else {
					// Other devices: a drop, or any value above 300000000, is taken as near;
					// values strictly between 100 and 200000000 are ignored; the rest become far.
					if ((event.values[0] < sensor_last) || (event.values[0] > 300000000)) {
						sensor_near = event.values[0];
						sensor_last = event.values[0];
					}
					else if ((event.values[0] > 100) && (event.values[0] < 200000000)) {
						
					}
					else {
						sensor_far = event.values[0];
						sensor_last = event.values[0];
					}
				}
				
				// Re-evaluated on every reading so the next event uses mode 1 as soon as both
				// values are learned; this event is still counted with the fixed test below.
				getCalStatus();
				
				if (!dead) {
					// Until calibrated, near means a reading under 5 or above 300000000; any other
					// reading ends a near event.
					if ((event.values[0] < 5 || event.values[0] > 300000000) && !near_event) {

						count++;
						near_event = true;
					}
					else if (near_event && !(event.values[0] < 5 || event.values[0] > 300000000)) {
						// count is 0 here when deadzoneTask reset it while the hand was still
						// near, so leaving the sensor then does not begin a new count.
						if (count > 0) count++;
						near_event=false;
					}

					// In sensor test mode no timer is armed; announceNearFar below resets count
					// instead.
					if (!sensorTest) {
						if (count == 1) {
							// Count 1 is the first approach and gets a fresh Timer for processTask
							// after window ms. Counts 3, 5 and 7 are later approaches, so the
							// pending task is cancelled and rearmed, giving the hand another
							// window ms for the next wave.
							timer = new Timer();
							timer.schedule(new processTask(), window);
						}
						else if (count == 3) {
							timer.cancel();
							timer.purge();

							timer = new Timer();
							timer.schedule(new processTask(), window);
						}
						else if (count == 5) {
							timer.cancel();
							timer.purge();

							timer = new Timer();
							timer.schedule(new processTask(), window);
						}
						else if (count == 7) {
							timer.cancel();
							timer.purge();

							timer = new Timer();
							timer.schedule(new processTask(), window);
						}
					}
				}
				
				break;
			case 1: //Calibrated: compare against the stored near/far values
				if (!dead) {
					
					// Calibrated mode reacts only to readings exactly equal to sensor_near or
					// sensor_far; any other value leaves count and near_event unchanged.
					if (event.values[0] == sensor_near && !near_event) {
						wave_start = System.currentTimeMillis();
						count++;
						near_event = true;
					}
					else if (event.values[0] == sensor_far && near_event) {
						if (count > 0) count++;
						near_event = false;
					}
					
					if (count == 1) {
						// Without the gesture SDK the orientation sensor runs only per gesture:
						// started at the first approach and stopped by processTask, which reads
						// isFlat when it fires.
						if (flat_mode && !isSamsungGesture) {
							startOrientationListener();
						}
						timer = new Timer();
						timer.schedule(new processTask(), window);
					}
					else if (count == 3) {
						
						timer.cancel();
						timer.purge();
						timer = new Timer();
						timer.schedule(new processTask(), window);
					}
					else if (count == 5) {
						timer.cancel();
						timer.purge();
						timer = new Timer();
						timer.schedule(new processTask(), window);
					}
					else if (count == 7) {
						timer.cancel();
						timer.purge();
						timer = new Timer();
						timer.schedule(new processTask(), window);
					}
				}
				
				break;
				
			case 3:
				if (!dead) {
					// Mode 3 treats readings under 5 or above 1000 as near and arms a timer only
					// at count 1; processTaskHTC then acts at once or waits extra ms for more
					// waves.
					if ((event.values[0] < 5 || event.values[0] > 1000) && !near_event) {
						count++;
						near_event = true;
					}
					else if (near_event && !(event.values[0] < 5 || event.values[0] > 1000)) {
						if (count > 0) count++;
						near_event = false;
					}
					
					if (!sensorTest) {
						if (count == 1) {

							timer = new Timer();
							timer.schedule(new processTaskHTC(), window);

						}
					}
				}
				break;
			}
			

			Log.d("count prox", Integer.toString(count));
			// In sensor test mode every proximity reading is reported to the UI as near (-200) or
			// far (-201).
			if (sensorTest) {
				announceNearFar();
			}
		}
		
		// Pitch and roll both within 5 degrees of level count as flat; flat_mode checks this value
		// when a gesture completes.
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			float pitch_angle = Math.abs(event.values[1]);
			float roll_angle = Math.abs(event.values[2]);
			
			if (pitch_angle < 5 && roll_angle < 5) {
				isFlat = true;
			}
			else {
				isFlat = false;
			}
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	/**
	 * Splits the circle into four 90 degree sectors around 0, 90, 180 and 270 and returns 6, 2, 4
	 * or 8; for example 100 lies in 45..134 and gives 2. An angle outside 0..359 returns 0, which
	 * matches no gesture case.
	 */
	private int angleToDir(int angle) {
		   int dir = 0;
		   if (angle >= 315 || angle < 45) { 
		      dir = 6; //right
		   } else if (angle >= 45 && angle < 135) { 
		      dir = 2; //up
		   } else if (angle >= 135 && angle < 225) { 
		      dir = 4; //left
		   } else if (angle >= 225 && angle < 315) { 
		      dir = 8; //down
		   }
		   return dir;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public class MyBinder extends Binder { 
		public ProximityControl getService() { 
			return ProximityControl.this;
		}   
	}

	public void setUIinFront(boolean temp) {
		UIinFront = temp;
	}

	public void setIsPro(boolean temp) {
		isPro = temp;
	}

	/**
	 * Only renumbers the current profile object; its settings are not reloaded.
	 */
	public void setProfileNum(int temp) {
		activeProfile.setIndex(temp);
	}

	/**
	 * Releases the current ToneGenerator and, when enabling, makes a new one on the music stream
	 * at volume 85. When disabling, the released instance stays referenced, but every startTone
	 * call is guarded by ackTone. The choice is also written into activeProfile.
	 */
	public void setAckTone(boolean temp) {
		if (temp) {
			ackTone = true;
			tg.release(); // the one that setup or the last profile made
			tg = new ToneGenerator(AudioManager.STREAM_MUSIC, 85);
		}
		else {
			ackTone = false;
			tg.release();
		}
			
		activeProfile.setAckTone(temp);	
	}

	/**
	 * updateIcon is rerun with the current pause state so the foreground notification appears or
	 * disappears at once.
	 */
	public void setNotifyMode(boolean temp) {
		notifyMode = temp;

		updateIcon(pause);
		activeProfile.setNotify(temp);
	}
	
	public boolean isRunning() {
		return isRunning;
	}
	
	/**
	 * This and the simple setters below keep the live field and activeProfile in step; destroy
	 * writes the profile to storage.
	 */
	public void setAutoLaunch(boolean temp) {
		autoLaunch = temp;
		activeProfile.setAutoLaunch(temp);
	}

	public void setHeadphonesExit(boolean temp) {
		headphonesExit = temp;
		activeProfile.setHeadphonesExit(temp);
	}

	public void setPowerExit(boolean temp) {
		powerExit = temp;
		activeProfile.setPowerExit(temp);
	}
	
	public void setUsePhoneControls(boolean temp) {
		usePhoneControls = temp;
		activeProfile.setCallControls(temp);
	}
	
	public void setAckVibe(boolean temp) {
		ackVibe = temp;
		activeProfile.setAckVibe(temp);
	}

	public void setCustomApp(App temp) {
		customApp = temp;
		activeProfile.setCustomApp(temp);
	}

	public void setTargetMediaApp(App temp) {
		targetMediaApp = temp;
		activeProfile.setTargetMediaApp(temp);
	}

	public void setScreenOnMode(boolean temp) {
		screenOnMode = temp;
		activeProfile.setPocketMode(temp);
	}

	public void setScreenOffMode(boolean temp) {
		screenOffMode = temp;
		activeProfile.setScreenOffMode(temp);
	}

	/**
	 * With the gesture SDK the orientation sensor runs for as long as flat_mode is on, because
	 * changeHandListener can read isFlat at any time; without it onSensorChanged starts the
	 * listener per proximity gesture instead.
	 */
	public void setPhoneFlatMode(boolean temp) {
		flat_mode = temp;
		activeProfile.setPhoneFlatMode(temp);
		
		if (isSamsungGesture) {
			if (temp) {
				startOrientationListener();
			}
			else {
				stopOrientationListener();
			}
		}
	}
	
	public void setDead(boolean temp) {
		dead = temp;
	}
	
	/**
	 * Entering test mode detaches this listener from every sensor, orientation included, and stops
	 * air gestures; leaving it re-registers only the proximity sensor at SENSOR_DELAY_GAME and
	 * restarts the gesture stream.
	 */
	public void setSensorTest(boolean temp) {
		sensorTest = temp;
		
		if (temp) {
			mySensorManager.unregisterListener(this);
			if (isSamsungGesture) {
				mSgestureHand.stop();
			}
		}
		else {
			mySensorManager.registerListener(this, myProximitySensor, SensorManager.SENSOR_DELAY_GAME);
			if (isSamsungGesture) {
				mSgestureHand.start(0, changeHandListener);
			}
		}
		
	}
	
	public boolean getSensorTest() {
		return sensorTest;
	}
	
	/**
	 * Sets proxMode as a side effect: near 0 and far 5 give mode 1 and true; near equal to far,
	 * either still -1, or either above 300000000 give mode 0 and false.
	 */
	public boolean getCalStatus() {

		if (sensor_near != -1 && sensor_far != -1 && !(sensor_far > 300000000)
				&& !(sensor_near > 300000000) && sensor_near != sensor_far) {
			proxMode = 1;
			return true;
		}
		
		proxMode = 0;
		return false;
	}
	
	/**
	 * Switches between light-sensor and proximity timing, for example true sets window 900 and
	 * extra 800, then re-registers so events come from the matching sensor.
	 */
	public void setTabletMode(boolean set) {
		no_prox = set;
		
		if (no_prox) {
			window = window_light;
			extra = extra_light;
		}
		else {
			window = window_prox;
			extra = extra_prox;
		}
		
		refreshListener();
	}
	
	public boolean getCalMode() {
		return cal_mode;
	}
	
	public float getSensorNear() {
		return sensor_near;
	}
	
	public float getSensorFar() {
		return sensor_far;
	}
	
	public void setSensorNear(float val) {
		sensor_near = val;
	}
	
	public void setSensorFar(float val) {
		sensor_far = val;
	}
	
	/**
	 * Builds everything the service uses, once per process thanks to isRunning: phone listener,
	 * gesture SDK, receivers, tone and vibration, wake locks, sensors and the handler thread, then
	 * the active profile and sensor timing. tg, v, wl, pm and mySensorManager must exist before
	 * activateProfile, whose setters use them.
	 */
	public void setup() {
		if (!isRunning) {
			Arrays.fill(history, (float) 99.0);

			mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			phoneStateListener = new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					// Ringing only records the state. Idle and off hook restore the ringer if
					// silenceRinger ran; idle also clears pickup and the microphone mute, and off
					// hook turns on the speaker for a gesture-answered call without a headset.
					if (state == TelephonyManager.CALL_STATE_RINGING) {
						phoneState = TelephonyManager.CALL_STATE_RINGING;
					}
					else if (state == TelephonyManager.CALL_STATE_IDLE) {

						phoneState = TelephonyManager.CALL_STATE_IDLE;
						pickup = false;

						if (silenced) {
							returnRinger();
						}

						mAudioManager.setMicrophoneMute(false);
						isMuted = false;
					}
					else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {

						phoneState = TelephonyManager.CALL_STATE_OFFHOOK;

						if (silenced) {
							returnRinger();
						}
						
						if ((pickup) && (!mAudioManager.isBluetoothScoOn()) && (!mAudioManager.isWiredHeadsetOn())) {
							mAudioManager.setSpeakerphoneOn(true);
						}

					}

					Log.d("Phone state changed: ", Integer.toString(phoneState));
					super.onCallStateChanged(state, incomingNumber);
				}
			};

			if (mgr != null) mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			
			//Look For Samsung Specific Gesture Stuff
			try {
				mGesture = new Sgesture();
				mGesture.initialize(this);
				isSamsungGesture = true;
			} catch (Exception e) {
				isSamsungGesture = false;
			} catch (Error e) {
				isSamsungGesture = false;
			}
			
			if (isSamsungGesture) {
				// Air gestures are started only when the SDK reports the feature enabled, and are
				// delivered on the main looper to changeHandListener.
				if (mGesture.isFeatureEnabled(0)) { // check whether the feature is supported or not
			         mSgestureHand = new SgestureHand(Looper.getMainLooper(), mGesture); // create the SgestureHand instance
			         isSamsungGesture = true;
			         mSgestureHand.start(0, changeHandListener);
			    }
				else {
					isSamsungGesture = false;
				}
			}
			
			// Created here so the first hover in sortCommand has a Timer to cancel before it
			// reschedules.
			ignoreTimer = new Timer();

			//Listener for whether or not headphones disconnected.
			// Functionality for exit when headphones disconnect
			mHeadphoneListener = new HeadphoneListener();
			// Both receivers skip the sticky broadcast delivered at registration and call destroy
			// only when their exit option is on.
			registerReceiver(mHeadphoneListener, new IntentFilter(
					Intent.ACTION_HEADSET_PLUG));

			mPowerListener = new PowerListener();
			registerReceiver(mPowerListener, new IntentFilter(
					Intent.ACTION_POWER_DISCONNECTED));

			//Tones and vibrations for the device
			tg = new ToneGenerator(AudioManager.STREAM_MUSIC, 85);
			v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

			//Sets up power manager service
			pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"For prox sensor");

			screenLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");

			//Initializes Proximity Sensor
			mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

			myProximitySensor = mySensorManager
					.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			myOrientationSensor = mySensorManager
					.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			
			if (no_prox || myProximitySensor == null) { // getSensorInfo tells the light sensor where there is no proximity sensor
				myLightSensor = mySensorManager
						.getDefaultSensor(Sensor.TYPE_LIGHT);
			}


			// Receives plug-in actions for profile switching and start or stop; TaskerReceiver
			// applies the checks.
			mTaskerReceiver = new TaskerReceiver(); 
			registerReceiver(mTaskerReceiver, new IntentFilter("com.AlnoRo.WaveControl.action.TASKER_BUNDLE")); 

			// Dedicated looper thread for handler; media-key broadcasts and call actions posted
			// there run on this thread instead of on the caller's.
			Thread t = new Thread() {
				Object sync = new Object();

				public void run() {
					Log.d("thread", "Creating handler ...");
					Looper.prepare();
					handler = new Handler();
					Looper.loop();
					Log.d("thread", "Looper thread ends");
				}
			};

			t.start();
			
			// Placeholders that activateProfile replaces with the profile's own App objects a few
			// steps later.
			targetMediaApp = new App();
			targetMediaApp.clear();

			customApp = new App();
			customApp.clear();
			
			if (no_prox) {
				mySensorManager.registerListener(this, myLightSensor,
						SensorManager.SENSOR_DELAY_FASTEST);
			}
			else {
				mySensorManager.registerListener(this, myProximitySensor,
						SensorManager.SENSOR_DELAY_GAME);
			}
			
			setModelMode();
			
			final SharedPreferences settings = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The saved profileNum picks which WCProfile loads; activateProfile then pushes its
			// options and command codes into the fields and may start the notification, wake lock
			// and orientation listener.
			activeProfile = new WCProfile(settings.getInt("profileNum", 0));
			activeProfile.load(getApplicationContext());
			activateProfile(activeProfile);
			
			int savedVersion = settings.getInt("versionCode", 0);
			
			// On gesture-SDK devices, when the stored versionCode is 0 or 59 or isPro is false,
			// this replaces the profile's command codes in the fields only, not in the profile
			// object: one wave 2, two waves 1, three waves 7, down 8, and phone hover -1.
			if (isSamsungGesture) {  
				if (savedVersion == 0 || savedVersion == 59 || isPro == false) {
					cmd_1wave = 2;
					cmd_2wave = 1;
					cmd_3wave = 7;
					cmd_downWave = 8;
					cmd_hover_phone = -1;
					cmd_1wave_phone = 1;
					cmd_2wave_phone = 1;
					cmd_3wave_phone = 0;
					cmd_downWave_phone = 0;
				}
			}
			
			// assignActions lets TaskerReceiver act even when isPro is false.
			assignActions = settings.getBoolean("assignActions", false);

			// Stored calibration, -1 when absent, which keeps getCalStatus in mode 0 until values
			// are learned.
			setSensorNear(settings.getFloat("sensor_near", -1));
			setSensorFar(settings.getFloat("sensor_far", -1));
			// -1 means no stored window: 700 ms is used, raised to 1050 or 950 for particular
			// sensor names and vendors; the two named sensors are also re-registered at
			// SENSOR_DELAY_NORMAL.
			window = settings.getInt("sensor_window", -1);

			if (window == -1) {
				//Map sensor model names to the appropriate windows
				window = 700;

				if (myProximitySensor != null && myProximitySensor.getName() != null) {
					
					if ("CM3602 Proximity sensor".equalsIgnoreCase(myProximitySensor.getName())) {
						mySensorManager.unregisterListener(this);
						mySensorManager.registerListener(this, myProximitySensor,
								SensorManager.SENSOR_DELAY_NORMAL);
						window = 1050;
					}
					
					if ("CM3663 Proximity Sensor".equalsIgnoreCase(myProximitySensor.getName())) {
						mySensorManager.unregisterListener(this);
						mySensorManager.registerListener(this, myProximitySensor,
								SensorManager.SENSOR_DELAY_NORMAL);
						window = 950;
					}

					if ("Invensense".equalsIgnoreCase(myProximitySensor.getVendor())) {
						window = 950;
					}
					if ("Avago".equalsIgnoreCase(myProximitySensor.getVendor())) {
						window = 950;
					}

				}
			}

			isRunning = true;

			// For a background launch the app starts at once; otherwise launchTimer waits 800 ms
			// and posts the launch to the main looper.
			if (autoLaunch) {
				if (launchBackground) {
					launchTargetMediaApp();
				}
				else {
					Timer t2 = new Timer();
					t2.schedule(new launchTimer(), 800);
				}
			}

			// screenOff uses this admin component to lock the screen directly once the user has
			// activated it.
			devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			demoDeviceAdmin = new ComponentName(ProximityControl.this, MyDeviceAdminReceiver.class);
			
			// The setup screen reports calibration results on this action; see
			// SensorSetupBroadcastListener.
			LocalBroadcastManager lbm2 = LocalBroadcastManager.getInstance(getApplicationContext());
			lbm2.registerReceiver(new SensorSetupBroadcastListener(), new IntentFilter("com.AlnoRo.WaveControl.action.SETUP"));
		}	
	}

	/**
	 * Broadcasts the recognised code with error_code, then sets dead and arms deadzoneTask for
	 * deadzone ms, 400 by default, and finally sends -99. deadzoneTask later sends -100 and clears
	 * count, so every handled gesture is followed by a pause in counting.
	 */
	private void announceCode(int code) {
		Intent intent = new Intent(CODE_UPDATE);
		intent.putExtra(CODE, code);
		intent.putExtra(ERROR_CODE, error_code);

		Log.d("announce", Integer.toString(code));

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		//deadzone for proximity sensor, prevent double counting ...
		Timer temp = new Timer();
		temp.schedule(new deadzoneTask(), deadzone );
		dead = true;

		intent = new Intent(CODE_UPDATE);
		intent.putExtra(CODE, -99);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Used only in sensor test mode: count is zeroed on every reading so no command can build up,
	 * and the UI gets -200 while near_event is true or -201 otherwise.
	 */
	private void announceNearFar() {
		Intent intent = new Intent(CODE_UPDATE);
		
		count = 0;
		
		if (near_event) {
			intent.putExtra(CODE, -200);
		}
		else {
			intent.putExtra(CODE, -201);
		}
		
		intent.putExtra(ERROR_CODE, error_code);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * Unregisters from every sensor and drops the partial wake lock; enable below re-registers
	 * through refreshListener and takes the lock only when wake is true.
	 */
	public void disable() {
		stopListener();

		setWakeLock(false); 
	}

	public void enable(boolean wake) {
		refreshListener();
		setWakeLock(wake); 
	}
	
	public void stopListener() {
		if (mySensorManager != null) {
			mySensorManager.unregisterListener(this);
		}
		
		Log.d("stop", "stopped listener");
	}
	
	private void startOrientationListener() {
		if (mySensorManager != null) {
			mySensorManager.registerListener(this, myOrientationSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	private void stopOrientationListener() {
		if (mySensorManager != null) {
			mySensorManager.unregisterListener(this, myOrientationSensor);
			// Cleared so an old flat reading cannot pass the next flat_mode check.
			isFlat = false;
		}
	}

	/**
	 * Unregisters every sensor, orientation included, then registers the light sensor at the
	 * fastest rate in tablet mode, or the proximity sensor at SENSOR_DELAY_GAME, or at
	 * SENSOR_DELAY_NORMAL for one vendor's parts.
	 */
	public void refreshListener() {
		if (mySensorManager != null) {
			mySensorManager.unregisterListener(this);
						
			if (no_prox) {
				if (myLightSensor == null) myLightSensor = mySensorManager.getDefaultSensor(Sensor.TYPE_LIGHT); // tablet mode may come on after setup
				mySensorManager.registerListener(this, myLightSensor,
						SensorManager.SENSOR_DELAY_FASTEST);
			}
			else {
				if (myProximitySensor != null && "Capella".equalsIgnoreCase(myProximitySensor.getVendor())) {
					mySensorManager.registerListener(this, myProximitySensor,
							SensorManager.SENSOR_DELAY_NORMAL);
				}
				else {
					mySensorManager.registerListener(this, myProximitySensor,
							SensorManager.SENSOR_DELAY_GAME);
				}
			}
		}
	}

	/**
	 * When the app's task is removed the UI is sent code -333 and the whole process shuts down
	 * through destroy.
	 */
	@Override
	public void onTaskRemoved(Intent i) {
		Intent intent = new Intent(CODE_UPDATE);
		intent.putExtra(CODE, -333);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		destroy();
	}
	
	/**
	 * Saves the profile and calibration, releases wake lock, sensors, receivers and the phone
	 * listener, then stops the service and kills the process, so nothing after killProcess runs.
	 * commit writes synchronously, so the preferences are stored before the process ends. Every
	 * object used here is created in setup, which must have run.
	 */
	public void destroy() {
		if (wl.isHeld()) wl.release();

		activeProfile.save(getApplicationContext());

		SharedPreferences settings = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor1 = settings.edit();
		editor1.putFloat("sensor_near", sensor_near);
		editor1.putFloat("sensor_far", sensor_far);
		editor1.putInt("profileNum", activeProfile.getIndex());
		editor1.commit();
		
		if (isSamsungGesture) {
			try
			{
				mSgestureHand.stop();
			}
			catch (Error e) {}
			catch(Exception e) {}
			
			if (flat_mode) {
				stopOrientationListener();
			}
		}
		
		// Removes the ongoing notification when notifyMode had put the service in the foreground.
		if (notifyMode) stopForeground(true);
		
		mySensorManager.unregisterListener(this);
		mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		phoneStateListener = null;
		mgr = null;
		
		unregisterReceiver(mHeadphoneListener); 
		unregisterReceiver(mPowerListener);

		mAudioManager = null;
		mNotificationManager = null;
		
		unregisterReceiver(mTaskerReceiver);
		
		myProximitySensor = null;
		myLightSensor = null;
		mySensorManager = null;
		
		stopSelf();
		
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Checks isHeld first so repeated calls never acquire the reference-counted lock twice or
	 * release one not held; wakeLock remembers the request so enable_disable_sensor can restore
	 * it.
	 */
	public void setWakeLock(boolean temp) {
		if (temp) {
			if (!wl.isHeld()) wl.acquire();
		}
		else {
			if (wl.isHeld()) wl.release();
		}

		wakeLock = temp;
		Log.d("isHeld", Boolean.toString(wl.isHeld()));
	}
	
	public boolean getWakeLock() {
		return wl.isHeld();
	}

	/**
	 * Turns a final edge count into a command: 1 hover, 2 one wave, 4 two waves, 6 three waves, 8
	 * four waves. Any other count, such as 3 when the hand is still near at timeout, leaves
	 * success false and command -1, so nothing runs and no acknowledgment plays.
	 */
	private void sortCommand(int temp) {
		if (Looper.myLooper() != Looper.getMainLooper()) { // waves end on timer threads, which can't show a toast
			final int waves = temp;
			new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { sortCommand(waves); } });
			return;
		}
		int command = -1; 
		
		// With the gesture SDK active, proximity counts above 1 become 0, which matches no case,
		// so directional gestures come only from changeHandListener; a hover still runs and blocks
		// air gestures for 800 ms.
		if (isSamsungGesture) {
			if (temp > 1) { //Real count values from proximity sensor
				temp = 0;
			}
			else { //Ignore air gestures for a moment after a hover
				ignoreGesture = true;
				ignoreTimer.cancel();
				ignoreTimer.purge();
				ignoreTimer = new Timer();
				ignoreTimer.schedule(new gestureIgnoreTimeout(), 800);
			}
		}
		
		boolean success = true;
		
		if (phoneState == TelephonyManager.CALL_STATE_IDLE) {
		
			switch (temp) {
			case 1:
				command = cmd_hover;
				break;
			case 2:
				command = cmd_1wave;
				break;
			case 4:
				command = cmd_2wave;
				break;
			case 6:
				command = cmd_3wave;
				break;
			case 8:
				command = cmd_4wave;
				break;
			default:
				success = false;
			}

			// Screen-off mode: with the display off the command runs normally; with it on only
			// command 5 (pause toggle) or 10 (screen toggle) runs, so the screen gesture works in
			// both directions. The acknowledgment plays in both cases whenever the count was
			// valid.
			if (screenOffMode) {
				if (!pm.isScreenOn()) {
					doCommand(command);

					if ( (!pause) && (ackTone) && (success) ) tg.startTone(ToneGenerator.TONE_PROP_BEEP);
					if (ackVibe && (!pause) && (success)) {
						switch (temp) {
						case 1:
							v.vibrate(pattern_hover, -1);
							break;
						case 2:
							v.vibrate(pattern_1wave, -1);
							break;
						case 4:
							v.vibrate(pattern_2wave, -1);
							break;
						case 6:
							v.vibrate(pattern_3wave, -1);
							break;
						}
					}

				}
				else {
					switch (command) {
					case 5:
						enable_disable();
						break;
					case 10:
						if (!pause) screenToggle();
						break;
					default:
						break;
					}

					if ( (!pause) && (ackTone) && (success) ) tg.startTone(ToneGenerator.TONE_PROP_BEEP);
					if (ackVibe && (!pause) && (success)) {
						switch (temp) {
						case 1:
							v.vibrate(pattern_hover, -1);
							break;
						case 2:
							v.vibrate(pattern_1wave, -1);
							break;
						case 4:
							v.vibrate(pattern_2wave, -1);
							break;
						case 6:
							v.vibrate(pattern_3wave, -1);
							break;
						}
					}
				}
			}
			else if (screenOnMode) {
				if (pm.isScreenOn()) {
					doCommand(command);

					if ( (!pause) && (ackTone) && (success) ) tg.startTone(ToneGenerator.TONE_PROP_BEEP);

					if (ackVibe && (!pause) && (success)) {
						switch (temp) {
						case 1:
							v.vibrate(pattern_hover, -1);
							break;
						case 2:
							v.vibrate(pattern_1wave, -1);
							break;
						case 4:
							v.vibrate(pattern_2wave, -1);
							break;
						case 6:
							v.vibrate(pattern_3wave, -1);
							break;
						}
					}
				}
			}
			else {
				doCommand(command);

				if ( (!pause) && (ackTone) && (success) ) tg.startTone(ToneGenerator.TONE_PROP_BEEP);

				if (ackVibe && (!pause) && (success)) {
					switch (temp) {
					case 1:
						v.vibrate(pattern_hover, -1);
						break;
					case 2:
						v.vibrate(pattern_1wave, -1);
						break;
					case 4:
						v.vibrate(pattern_2wave, -1);
						break;
					case 6:
						v.vibrate(pattern_3wave, -1);
						break;
					}
				}
			}
		}
		else {
			// During a call the same counts select from the phone cmd_ fields; an unmatched count
			// leaves -1, which doPhoneCommand ignores. No tone or vibration is played here.
			if (usePhoneControls) {
				command = -1; 

				switch (temp) {
				case 1:
					command = cmd_hover_phone;
					break;
				case 2:
					command = cmd_1wave_phone;
					break;
				case 4:
					command = cmd_2wave_phone;
					break;
				case 6:
					command = cmd_3wave_phone;
					break;
				}

				doPhoneCommand(command);
			}
		}

		Log.d("end sort count", Integer.toString(count));
	}

	/**
	 * Dispatches a command code to its action; every action except 5 is skipped while paused, and
	 * unknown codes, including -1, do nothing.
	 */
	private void doCommand(int command) {
		switch (command) {
		case -1:
			break;
		case 0:
			if (!pause) play_pause();
			break;
		case 1:
			if (!pause) next_track();
			break;
		case 2:
			if (!pause) prev_track();
			break;
		case 3:
			if (!pause) fast_forward();
			break;
		case 4:
			if (!pause) rewind();
			break;
		case 5:
			enable_disable();
			break;
		case 6:
			if (!pause) stop_track();
			break;
		case 7:
			if (!pause) volumeUp();
			break;
		case 8:
			if (!pause) volumeDown();
			break;
		case 9:
			if (!pause) voiceSearch();
			break;
		case 10:
			if (!pause) screenToggle();
			break;
		case 11:
			if (!pause) launchCustomApp();
			break;
		case 12:
			if (!pause) pressHome();
			break;
		case 13:
			if (!pause) UItoggle();
			break;
		case 14:
			if (!pause) launchRecentAppsActivity();
			break;
		case 15:
			if (!pause) cycleApps();
			break;
		// 99 fills the four-wave slot: it skips back two tracks only when two waves are set to
		// previous track (2), and otherwise does nothing.
		case 99:
			if (!pause) {
				if (cmd_2wave == 2) {
					prev_track();
					prev_track();
					Log.d("Double", "Previous");
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps 0 to answer or hang up, 1 to silencing the ringer, 2 to the mute toggle and 3 to
	 * rejecting the call; -1 and unknown codes do nothing.
	 */
	private void doPhoneCommand(int command) {
		switch (command) {
		case -1:
			break;
		case 0:
			if (!pause) answerEndCall();
			break;
		case 1:
			if (!pause) silenceRinger();
			break;
		case 2:
			if (!pause) muteUnmuteCall();
			break;
		case 3:
			if (!pause) rejectCall();
			break;
		default:
			break;
		}
	}

	/**
	 * Flips pause and refreshes the notification icon; vibration confirms the change, two pulses
	 * on enable and one on disable, only when the screen is off or isBound is false.
	 */
	private void enable_disable() {
		if (pause == true) {
			pause = false;
			if (!pm.isScreenOn() || !isBound) {
				v.vibrate(pattern_en, -1);
			}
			
			updateIcon(pause);
		}
		else {
			pause = true;
			if (!pm.isScreenOn() || !isBound) {
				v.vibrate(pattern_dis, -1);
			}
			updateIcon(pause);
		}
	}
	
	/**
	 * Sets an explicit state instead of toggling: true enables by clearing pause, false pauses.
	 */
	public void enable_disable(boolean temp) {
		if (temp == true) {
			pause = false;
			if (!pm.isScreenOn() || !isBound) {
				v.vibrate(pattern_en, -1);
			}
			
			updateIcon(pause);
		}
		else {
			pause = true;
			if (!pm.isScreenOn() || !isBound) {
				v.vibrate(pattern_dis, -1);
			}
			updateIcon(pause);
		}
	}
	
	/**
	 * Wakes the display through screenLock and schedules its release after 5000 ms when the
	 * keyguard is showing, otherwise after screenTimeout. If screenOff left the system timeout at
	 * 250 ms it is restored first, falling back to 30000 when the saved value is also 250.
	 */
	private void screenOn() {
		ContentResolver cr = getContentResolver();
		int temp = android.provider.Settings.System.getInt(cr, android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		
		if (screenLock.isHeld()) {
			screenLock.release();
		}
		
		if (temp == 250) {
			if (screenTimeout == 250) {
				android.provider.Settings.System.putInt(cr, android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 30000);
				screenTimeout = 30000;
			}
			else {
				android.provider.Settings.System.putInt(cr, android.provider.Settings.System.SCREEN_OFF_TIMEOUT, screenTimeout);
			}
		}
		
		screenLock.acquire();
		
		Timer timer = new Timer();
		KeyguardManager kgMgr = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		boolean locked = kgMgr.inKeyguardRestrictedInputMode();
		
		if (locked) {
			timer.schedule(new releaseScreenWakeLock(), 5000);
		}
		else {
			timer.schedule(new releaseScreenWakeLock(), screenTimeout);
		}
		
	}
	
	/**
	 * With device admin active the screen is locked directly. Otherwise the system timeout is
	 * forced to 250 ms so the display turns itself off, and returnScreenTimeout restores the saved
	 * value after 500 ms; the saved value is refreshed only when the current setting is not
	 * already 250, so a quick second call does not save 250 as the user's timeout.
	 */
	private void screenOff() {
		if (screenLock.isHeld()) {
			screenLock.release();
		}
		
		ContentResolver cr = getContentResolver();
		
		if (devicePolicyManager.isAdminActive(demoDeviceAdmin)) {
			devicePolicyManager.lockNow();
		}
		else {
			int temp = android.provider.Settings.System.getInt(cr, android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 30000);
			
			if (temp != 250) {
				screenTimeout = android.provider.Settings.System.getInt(cr, android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 30000);
			}
			
			android.provider.Settings.System.putInt(cr, android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 250);
			
			Timer timer = new Timer();
			timer.schedule(new returnScreenTimeout(), 500);
		}
		
	}
	
	private void screenToggle() {
		if (pm.isScreenOn()) {
			screenOff();
			Log.d("screenOn", Boolean.toString(pm.isScreenOn()));
		}
		else {
			screenOn();
		}
	}

	/**
	 * Runs on handler's thread: sends a down and an up ACTION_MEDIA_BUTTON key event with the same
	 * timestamp as ordered broadcasts, addressed to the target app's receiver unless its title is
	 * Default.
	 */
	private void play_pause() {
		handler.post(new Runnable() {
			public void run() {

				Log.d("play", "hit function");

				long eventtime = SystemClock.uptimeMillis();

				Intent downIntent = new Intent(
						Intent.ACTION_MEDIA_BUTTON, null);
				KeyEvent downEvent = new KeyEvent(eventtime, eventtime,
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
						0);
				downIntent
				.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);

				Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON,
						null);
				KeyEvent upEvent = new KeyEvent(eventtime, eventtime,
						KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
				upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);

				if (!targetMediaApp.getTitle().equalsIgnoreCase("Default")) {
					Log.d("target", "play/pause");
					downIntent.setComponent(new ComponentName(targetMediaApp.getPackageName(), targetMediaApp.getReceiverName()));
					upIntent.setComponent(new ComponentName(targetMediaApp.getPackageName(), targetMediaApp.getReceiverName()));
				}

				getApplicationContext().sendOrderedBroadcast(downIntent,
						null);
				getApplicationContext().sendOrderedBroadcast(upIntent, null);

			}
		});
	}

	/**
	 * Same down and up pattern with the next-track key; the events are addressed to the chosen app
	 * only when its title is not Default and its package is set, otherwise every receiver for the
	 * action may get them.
	 */
	private void next_track() {
		handler.post(new Runnable() {
			public void run() {
				long eventtime = SystemClock.uptimeMillis();

				Intent downIntent = new Intent(
						Intent.ACTION_MEDIA_BUTTON, null);
				KeyEvent downEvent = new KeyEvent(eventtime, eventtime,
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT,
						0);
				downIntent
				.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);

				Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON,
						null);
				KeyEvent upEvent = new KeyEvent(eventtime, eventtime,
						KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
				upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);

				if (!targetMediaApp.getTitle().equalsIgnoreCase("Default")
						&& !targetMediaApp.getPackageName().equalsIgnoreCase("")) {
					downIntent.setComponent(new ComponentName(targetMediaApp.getPackageName(), targetMediaApp.getReceiverName()));
					upIntent.setComponent(new ComponentName(targetMediaApp.getPackageName(), targetMediaApp.getReceiverName()));
				}

				sendOrderedBroadcast(downIntent, null);
				sendOrderedBroadcast(upIntent, null);

			}
		});
	}

	private void prev_track() {
		handler.post(new Runnable() {
			public void run() {
				long eventtime = SystemClock.uptimeMillis();

				Intent downIntent = new Intent(
						Intent.ACTION_MEDIA_BUTTON, null);
				KeyEvent downEvent = new KeyEvent(eventtime, eventtime,
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
						0);
				downIntent
				.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);

				Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON,
						null);
				KeyEvent upEvent = new KeyEvent(eventtime, eventtime,
						KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
						0);
				upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);

				if (!targetMediaApp.getTitle().equalsIgnoreCase("Default")
						&& !targetMediaApp.getPackageName().equalsIgnoreCase("")) {
					downIntent.setComponent(new ComponentName(targetMediaApp.getPackageName(), targetMediaApp.getReceiverName()));
					upIntent.setComponent(new ComponentName(targetMediaApp.getPackageName(), targetMediaApp.getReceiverName()));

				}

				sendOrderedBroadcast(downIntent, null);
				sendOrderedBroadcast(upIntent, null);

			}
		});
	}

	private void fast_forward() {
		handler.post(new Runnable() {
			public void run() {
				long eventtime = SystemClock.uptimeMillis();

				Intent downIntent = new Intent(
						Intent.ACTION_MEDIA_BUTTON, null);
				KeyEvent downEvent = new KeyEvent(eventtime, eventtime,
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
						0);
				downIntent
				.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);

				Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON,
						null);
				KeyEvent upEvent = new KeyEvent(eventtime, eventtime,
						KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, 0);
				upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);

				if (!targetMediaApp.getTitle().equalsIgnoreCase("Default")
						&& !targetMediaApp.getPackageName().equalsIgnoreCase("")) {
					downIntent.setComponent(new ComponentName(targetMediaApp.getPackageName(), targetMediaApp.getReceiverName()));
					upIntent.setComponent(new ComponentName(targetMediaApp.getPackageName(), targetMediaApp.getReceiverName()));
				}

				// Ten down and up pairs are sent in a row so the player sees repeated fast-forward
				// presses; rewind below does the same.
				for (int i = 0; i < 10; i++) {
					sendOrderedBroadcast(downIntent, null);
					sendOrderedBroadcast(upIntent, null);
				}
			}
		});
	}

	private void rewind() {
		handler.post(new Runnable() {
			public void run() {
				long eventtime = SystemClock.uptimeMillis();

				Intent downIntent = new Intent(
						Intent.ACTION_MEDIA_BUTTON, null);
				KeyEvent downEvent = new KeyEvent(eventtime, eventtime,
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_REWIND, 0);
				downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);

				Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON,
						null);
				KeyEvent upEvent = new KeyEvent(eventtime, eventtime,
						KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_MEDIA_REWIND, 0);
				upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);

				if (!targetMediaApp.getTitle().equalsIgnoreCase("Default")
						&& !targetMediaApp.getPackageName().equalsIgnoreCase("")) {
					downIntent.setComponent(new ComponentName(targetMediaApp.getPackageName(), targetMediaApp.getReceiverName()));
					upIntent.setComponent(new ComponentName(targetMediaApp.getPackageName(), targetMediaApp.getReceiverName()));
				}

				for (int i = 0; i < 10; i++) {
					sendOrderedBroadcast(downIntent, null);
					sendOrderedBroadcast(upIntent, null);
				}
			}
		});
	}

	private void stop_track() {
		handler.post(new Runnable() {
			public void run() {
				long eventtime = SystemClock.uptimeMillis();

				Intent downIntent = new Intent(
						Intent.ACTION_MEDIA_BUTTON, null);
				KeyEvent downEvent = new KeyEvent(eventtime, eventtime,
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP, 0);
				downIntent
				.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);

				Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON,
						null);
				KeyEvent upEvent = new KeyEvent(eventtime, eventtime,
						KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP, 0);
				upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);

				if (!targetMediaApp.getTitle().equalsIgnoreCase("Default")
						&& !targetMediaApp.getPackageName().equalsIgnoreCase("")) {
					downIntent.setComponent(new ComponentName(targetMediaApp.getPackageName(), targetMediaApp.getReceiverName()));
					upIntent.setComponent(new ComponentName(targetMediaApp.getPackageName(), targetMediaApp.getReceiverName()));
				}

				sendOrderedBroadcast(downIntent, null);
				sendOrderedBroadcast(upIntent, null);
			}
		});
	}

	/**
	 * Changes the most relevant stream by one step and shows the system volume UI.
	 */
	private void volumeUp() {
		mAudioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}

	private void volumeDown() {
		mAudioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}

	/**
	 * Checks that some activity handles speech recognition and shows a toast if none does; the web
	 * search activity is started as a new task because a service has no task of its own.
	 */
	private void voiceSearch() {
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0);
		if (activities.size() == 0) {
			Context context = getApplicationContext();
			CharSequence text = "Voice Search not found";
			int duration = Toast.LENGTH_LONG;

			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
		} else {
			Intent intent = new Intent("android.speech.action.WEB_SEARCH");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
    /**
     * Nothing happens for an empty package; when the package has no launch intent,
     * getLaunchIntentForPackage returns null and the resulting exception ends in a not-found
     * toast.
     */
    private void launchCustomApp() {
    	if (!customApp.getPackageName().equals("")) {
    		Intent i = new Intent(Intent.ACTION_MAIN);
    		PackageManager manager = getPackageManager();

    		try {
    			i = manager.getLaunchIntentForPackage(customApp.getPackageName());
    			i.addCategory(Intent.CATEGORY_LAUNCHER);
    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			ProximityControl.this.startActivity(i);
    		}
    		catch (Exception e) {
    			Context context = getApplicationContext();
    			CharSequence text = "Error: " + customApp.getTitle() + " not found";
    			int duration = Toast.LENGTH_LONG;

    			Toast toast = Toast.makeText(context, text, duration);
    			toast.show();
    			e.printStackTrace();

    		} 
    	}
    }
	
    /**
     * Same launch path for targetMediaApp; setup calls it for auto-launch, directly or through
     * launchTimer.
     */
    private void launchTargetMediaApp() {
    	if (!targetMediaApp.getPackageName().equals("")) {
    		Intent i = new Intent(Intent.ACTION_MAIN);
    		PackageManager manager = getPackageManager();

    		try {
    			i = manager.getLaunchIntentForPackage(targetMediaApp.getPackageName());
    			i.addCategory(Intent.CATEGORY_LAUNCHER);
    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			ProximityControl.this.startActivity(i);
    		}
    		catch (Exception e) {
    			Context context = getApplicationContext();
    			CharSequence text = "Error: " + targetMediaApp.getTitle() + " not found";
    			int duration = Toast.LENGTH_LONG;

    			Toast toast = Toast.makeText(context, text, duration);
    			toast.show();
    			e.printStackTrace();
    		}
    	}
    }

    /**
     * Saves the current ringer mode before silencing so returnRinger, run by the call-state
     * listener, can put it back.
     */
    private void silenceRinger() {
    	ringerState = mAudioManager.getRingerMode();
    	mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    	silenced = true;
    }

    private void returnRinger() {
    	mAudioManager.setRingerMode(ringerState);
    	silenced = false;
    }

    /**
     * Reaches the hidden ITelephony interface by reflectively calling TelephonyManager's
     * non-public getITelephony and ends the call; any failure is printed and otherwise ignored.
     */
    private void rejectCall() {
		TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        Class c;
		try {
			c = Class.forName(tm.getClass().getName());
        
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			ITelephony telephonyService = (ITelephony) m.invoke(tm);

			telephonyService.endCall();
        
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * While ringing, sends a headset-hook key-up broadcast to answer and sets pickup so the
     * off-hook callback can enable the speaker. While off hook it hangs up, by the same broadcast
     * when isTouchWiz, otherwise through the reflective endCall used by rejectCall. phoneState is
     * read on handler's thread, so the state at that moment decides.
     */
    private void answerEndCall() {
    	handler.post(new Runnable() {
    		public void run() {
    			final Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
    			final KeyEvent buttonUpEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
    			buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, buttonUpEvent);

    			if (phoneState == TelephonyManager.CALL_STATE_RINGING) {
    				pickup = true;
    				sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
    			}
    			else if (phoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
    				pickup = false;
    				
    				if (isTouchWiz) {
    					sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
    				}
    				else {
	    				TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	    				Class c;
	    				try {
	    					c = Class.forName(tm.getClass().getName());
	    					Method m = c.getDeclaredMethod("getITelephony");
	    					m.setAccessible(true);
	    					ITelephony telephonyService = (ITelephony) m.invoke(tm);
	    					telephonyService.endCall();
	    				} catch (Exception e) {
	    					e.printStackTrace();
	    				}       
    				}
    			}
    		}
    	});
    }

    /**
     * With isTouchWiz the microphone mute is toggled directly with a toast; otherwise both
     * branches send the same headset-hook key-up, and isMuted only records which branch ran last.
     */
    private void muteUnmuteCall() {
    	handler.post(new Runnable() {
    		public void run() {

    			if (isTouchWiz) {
    				if (isMuted) {
    					CharSequence text = "Un-Muted";
    					int duration = Toast.LENGTH_LONG;
    					Toast toast = Toast.makeText(getApplicationContext(), text, duration);
    					toast.show();

    					mAudioManager.setMicrophoneMute(false);
    					isMuted = false;

    				}
    				else {
    					CharSequence text = "Muted";
    					int duration = Toast.LENGTH_LONG;
    					Toast toast = Toast.makeText(getApplicationContext(), text, duration);
    					toast.show();

    					mAudioManager.setMicrophoneMute(true);
    					isMuted = true;
    				}
    			}
    			else {
	    			if (isMuted) {
	    				Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
	    				buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
	    				sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");

	    				isMuted = false;
	    			}
	    			else {
	    				Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
	    				buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
	    				sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");

	    				isMuted = true;
	    			}
    			}
    		}
    	});
    }

	/**
	 * activeProfile is replaced first because the setters below also write into it; as it is the
	 * same object those writes leave it unchanged. Setters are used where a change has a side
	 * effect: notification, wake lock, tone generator and orientation listener.
	 */
	public void activateProfile(WCProfile wc_profile) {
		activeProfile = wc_profile;
		
		customApp = wc_profile.getCustomApp();
		targetMediaApp = wc_profile.getTargetMediaApp();
		usePhoneControls = wc_profile.getCallControls();

		screenOnMode = wc_profile.getPocketMode();

		setNotifyMode(wc_profile.getNotify());

		setHeadphonesExit(wc_profile.getHeadphonesExit());

		setWakeLock(wc_profile.getWakeLock());

		launchBackground = wc_profile.getLaunchBackground();

		ackVibe = wc_profile.getAckVibe();

		setAckTone(wc_profile.getAckTone());

		setPowerExit(wc_profile.getPowerExit());

		setAutoLaunch(wc_profile.getAutoLaunch());

		screenOffMode = wc_profile.getScreenOffMode();

		setPhoneFlatMode(wc_profile.getPhoneFlatMode());
		
		cmd_hover = wc_profile.getCmdHover();
		cmd_1wave = wc_profile.getCmd1Wave();
		cmd_2wave = wc_profile.getCmd2Wave();
		cmd_3wave = wc_profile.getCmd3Wave();
		cmd_downWave = wc_profile.getCmdDownWave();

		cmd_hover_phone = wc_profile.getCmdHoverPhone();
		cmd_1wave_phone = wc_profile.getCmd1WavePhone();
		cmd_2wave_phone = wc_profile.getCmd2WavePhone();
		cmd_3wave_phone = wc_profile.getCmd3WavePhone();
		cmd_downWave_phone = wc_profile.getCmdDownWavePhone();
	}

	/**
	 * Live command codes and the profile are updated together; the profile reaches storage when
	 * destroy saves it.
	 */
	public void update_cmds(int hover, int oneWave, int twoWave, int threeWave, int downWave) {
		cmd_hover = hover;
		cmd_1wave = oneWave;
		cmd_2wave = twoWave;
		cmd_3wave = threeWave;
		cmd_downWave = downWave;

		activeProfile.setCmdHover(hover);
		activeProfile.setCmd1Wave(oneWave);
		activeProfile.setCmd2Wave(twoWave);
		activeProfile.setCmd3Wave(threeWave);
		activeProfile.setCmdDownWave(downWave);
	}
	
	public void update_cmds_phone(int hover, int oneWave, int twoWave, int threeWave, int downWave) {
		cmd_hover_phone = hover;
		cmd_1wave_phone = oneWave;
		cmd_2wave_phone = twoWave;
		cmd_3wave_phone = threeWave;
		cmd_downWave_phone = downWave;

		activeProfile.setCmdHoverPhone(hover);
		activeProfile.setCmd1WavePhone(oneWave);
		activeProfile.setCmd2WavePhone(twoWave);
		activeProfile.setCmd3WavePhone(threeWave);
		activeProfile.setCmdDownWavePhone(downWave);
	}

	//Update the notification area
	@SuppressWarnings("deprecation")
	private void updateIcon(boolean paused) {
		// Rebuilds the notification on every call, with disabled text and icon when paused;
		// tapping it reopens WaveControlActivity with the pro flag. Any old copy is cancelled,
		// then with notifyMode the service goes foreground with an ongoing, uncleared
		// notification, otherwise it is started and stopped in the foreground at once so none
		// stays showing.
		final String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager) getSystemService(ns);

		int ic_launchern_status = R.drawable.ic_launchern_status;

		CharSequence tickerText;
		int icon;

		if (paused == true) {
			tickerText = "Wave Control " + getString(R.string.Disabled);
			icon = R.drawable.icon_dis;

		} else {
			tickerText = "Wave Control " + getString(R.string.Enabled);
			icon = ic_launchern_status;
		}

		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);

		@SuppressWarnings("unused")
		Context context = getApplicationContext();
		CharSequence contentTitle ="";
		
		if (isPro) {
			contentTitle = "Wave Control Pro";
		}
		else {
			contentTitle = "Wave Control";
		}
		
		CharSequence contentText = getString(R.string.TapToReLaunch);
		Intent notificationIntent = new Intent();

		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		Context tContext = getApplicationContext();
		ComponentName cn = new ComponentName(tContext, WaveControlActivity.class);
		notificationIntent.setComponent(cn);

		notificationIntent.putExtra("com.AlnoRo.WaveControl.isPro", isPro);
		
		PendingIntent contentIntent = PendingIntent.getActivity(tContext, 0, notificationIntent, 0);
		notification = new Notification.Builder(tContext).setSmallIcon(icon).setTicker(tickerText).setWhen(when).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
		mNotificationManager.cancel(NOTIFICATION_ID);
		
		if (notifyMode) { //if user wants notification icon in system bar
    		stopForeground(true);
    		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
    		startForeground(NOTIFICATION_ID, notification);
    	} else {
    		stopForeground(true);
    		startForeground(NOTIFICATION_ID, notification);
	    	stopForeground(true);
    	}
	}

	/**
	 * Starts the home category as a new task, which brings up the launcher.
	 */
	private void pressHome() {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
	}

	/**
	 * Opens the main activity from the service as a new task, passing isPro on.
	 */
	private void launchUI() {
		Intent intentUI = new Intent(ProximityControl.this.getBaseContext(),
				WaveControlActivity.class);
		intentUI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentUI.putExtra("com.AlnoRo.WaveControl.isPro", isPro);
		startActivity(intentUI);
	}
	
	private void launchRecentAppsActivity() {
		Intent intentUI = new Intent(ProximityControl.this.getBaseContext(),
				RecentAppsActivity.class);
		intentUI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentUI);
	}
	
	/**
	 * Shows a picker over mApps, which must already hold a list because the adapter reads it
	 * directly; icons load in the background and the list redraws when they arrive. Tapping an
	 * entry launches that app and closes the dialog.
	 */
	@SuppressWarnings("deprecation")
	void launchCycleAppsDialog() {
		boolean systemApps = this.systemApps;
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.PickAnApp));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.pickapp, null, false);
		dialog.setContentView(v);

		mAppsList = (ListView) dialog.findViewById(R.id.appslist);

		mAdapter = new AppListAdapter(this);
		mAdapter.setListItems(mApps);
		mAppsList.setAdapter(mAdapter);

		new LoadIconsTask().execute(mApps
				.toArray(new App[0]));

		mAppsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				App app = (App) parent.getItemAtPosition(position);

				Intent i = new Intent(Intent.ACTION_MAIN);
				PackageManager manager = getPackageManager();

				try {
					i = manager.getLaunchIntentForPackage(app
							.getPackageName());
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ProximityControl.this.startActivity(i);
				} catch (Exception e) {
					Context context = getApplicationContext();
					CharSequence text = "Error: " + app.getTitle() + " not found";
					int duration = Toast.LENGTH_LONG;

					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
					e.printStackTrace();
				}

				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	private void enable_disable_sensor(boolean state) {
		if (state) {
			enable(wakeLock);
			pause = false;
		}
		else {
			disable();
			pause = true;
		}
		
		updateIcon(pause);
	}

	private void toggleHomeUI() {
		if (UIinFront) {
			pressHome();
		}
		else {
			launchUI();
		}
	}
	
	private void UItoggle() {
		if (UIinFront) {
			pressHome();
		}
		else {
			launchUI();
		}
	}

	/**
	 * Works on the service's mApps field rather than its own copy: setListItems assigns that
	 * field, and count, items and rows all read from it.
	 */
	public class AppListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private Drawable mStdImg;

		private Map<String, Drawable> mIcons;

		public AppListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mStdImg = context.getResources().getDrawable(
					R.drawable.icon);
		}

		public int getCount() {
			return mApps.size();
		}

		public Object getItem(int position) {
			return mApps.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through AppViewHolder so findViewById runs only when a row is first
		 * inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			AppViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row, null);
				holder = new AppViewHolder();
				holder.mTitle = (TextView) convertView
						.findViewById(R.id.apptitle);
				holder.mIcon = (ImageView) convertView
						.findViewById(R.id.appicon);
				convertView.setTag(holder);
			} else {
				holder = (AppViewHolder) convertView.getTag();
			}

			App app = (App) mApps.get(position);
			holder.setTitle(app.getTitle());
			// Falls back to mStdImg while icons are still loading or when a package had no launch
			// icon.
			if (mIcons != null && mIcons.get(app.getPackageName()) != null)
				holder.setIcon(mIcons.get(app.getPackageName()));
			else {
				holder.setIcon(mStdImg);
			}

			return convertView;
		}

		public void setListItems(List<App> list) {
			mApps = list;
		}

		public void setIcons(Map<String, Drawable> icons) {
			mIcons = icons;
		}

		public Map<String, Drawable> getIcons() {
			return mIcons;
		}

		public class AppViewHolder {
			private TextView mTitle;

			private ImageView mIcon;

			public void setTitle(String title) {
				mTitle.setText(title);
			}

			public void setIcon(Drawable img) {
				if (img != null)
					mIcon.setImageDrawable(img);
			}
		}
	}

	/**
	 * Collects a launch icon per package off the main thread; packages without a launch intent map
	 * to null, which getView treats as missing. onPostExecute runs on the main thread and redraws
	 * the list with the new map.
	 */
	class LoadIconsTask extends AsyncTask<App, Void, Void> {
		@Override
		protected Void doInBackground(App... apps) {
			Map<String, Drawable> icons = new HashMap<String, Drawable>();
			PackageManager manager = getApplicationContext()
					.getPackageManager();

			for (App app : apps) {
				String pkgName = app.getPackageName();
				Drawable ico = null;

				try {
					Intent i = manager.getLaunchIntentForPackage(pkgName);
					if (i != null)
						ico = manager.getActivityIcon(i);
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("ERROR",
							"Unable to find icon for package '" + pkgName
							+ "': " + e.getMessage());
				}
				icons.put(app.getPackageName(), ico);
			}
			mAdapter.setIcons(icons);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setActiveProfile(WCProfile profile) {
		activeProfile = profile;
	}

	public WCProfile getActiveProfile() {
		return activeProfile;
	}

	/**
	 * Each call rebuilds the list from running tasks, appends a Home entry, launches the entry at
	 * cycleAppsIndex and shows RecentAppsActivity highlighting its title. With two apps plus Home,
	 * successive calls launch indexes 0, 1, 2 and wrap to 0; if the list shrank below the saved
	 * index it restarts at 0.
	 */
	private void cycleApps() {
		cycleApps = loadAppsToCycle(true);
		
		App homeApp = new App();
		homeApp.setPackageName("com.AlnoRo.WaveControl.Home");
		homeApp.setTitle("Home");

		cycleApps.add(homeApp);
		
		if (cycleAppsIndex >= cycleApps.size()) {
			cycleAppsIndex = 0;
		}
		
		App app = cycleApps.get(cycleAppsIndex);
		
		Intent i = new Intent(Intent.ACTION_MAIN);

		// The Home entry is matched by its synthetic package name and opens the launcher; a title
		// containing Wave Control opens this app's own UI.
		if (app.getPackageName().equalsIgnoreCase("com.AlnoRo.WaveControl.Home")) {
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
		else if (app.getTitle().contains("Wave Control")) {
			launchUI();
		}
		else {
			PackageManager manager = getPackageManager();
			try {
				i = manager.getLaunchIntentForPackage(app.getPackageName());
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ProximityControl.this.startActivity(i);
			} catch (Exception e) {
				Context context = getApplicationContext();
				CharSequence text = "Error: " + app.getTitle() + " not found";
				int duration = Toast.LENGTH_LONG;
	
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
				e.printStackTrace();
			}
		}
		
		Intent intentCycle = new Intent(ProximityControl.this.getBaseContext(),
				RecentAppsActivity.class);
		intentCycle.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intentCycle.putExtra("highlight", true);
		intentCycle.putExtra("title", app.getTitle());
		startActivity(intentCycle);
		
		cycleAppsIndex++;
		if (cycleAppsIndex == cycleApps.size()) {
			cycleAppsIndex = 0;
		}
	}
	
	/**
	 * Lists up to ten running tasks by their base activity's package, skipping system apps when
	 * includeSysApps is false, keeping only the first title containing Wave Control and dropping
	 * titles containing Launcher, then sorts by title ignoring case. Packages that cannot be
	 * looked up are printed and skipped.
	 */
	@SuppressWarnings("deprecation")
	List<App> loadAppsToCycle(boolean includeSysApps) {
		int wc_count = 0;
		boolean add = false;

		List<App> apps = new ArrayList<App>();
		PackageManager packageManager = this.getPackageManager();

		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> packs = manager.getRunningTasks(10);
		ActivityManager.RunningTaskInfo t;

		for (int i = 0; i < packs.size(); i++) {
			t = packs.get(i);
			ComponentName c = t.baseActivity;
			String package_name = c.getPackageName();
			if (package_name != null) {
				PackageInfo packageInfo;
				try {
					packageInfo = packageManager.getPackageInfo(package_name,
							0);
					ApplicationInfo a = packageInfo.applicationInfo;
					// skip system apps if they shouldn't be shown
					if (!includeSysApps
							&& ((a.flags & ApplicationInfo.FLAG_SYSTEM) == 1))
						continue;
					if (packageInfo.applicationInfo.loadLabel(packageManager)
							.toString() != null) {
						add = true;
						App app = new App();
						String title = packageInfo.applicationInfo.loadLabel(
								packageManager).toString();
						Log.d("Recent Apps", title);
						app.setTitle(title);
						app.setPackageName(package_name);
						// add Wave Control only once, and skip Launcher apps
						if (title.contains("Wave Control")) {
							wc_count++;
							if (wc_count < 2) {
								add = true;
							} else {
								add = false;
							}
						}
						else if (title.contains("Launcher")) {
							add = false;
						}

						if (add) apps.add(app);
					}

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

			}
		}

		Collections.sort(apps, new Comparator<App>() {
			public int compare(App lhs, App rhs) {
				return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
			}
		});

		return apps;
	}

	/**
	 * Re-enables air gestures when the 800 ms started by sortCommand runs out.
	 */
	private class gestureIgnoreTimeout extends TimerTask {
        @Override
        public void run() {
        	ignoreGesture = false;
        }
	}
	
	/**
	 * TimerTask runs on a Timer thread, so the launch is posted to the main looper.
	 */
	private class launchTimer extends TimerTask {
		@Override
		public void run() {
			new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { launchTargetMediaApp(); } });
		}
	}
	
	/**
	 * Ends sensor test mode either way; on a true result it also reloads the near, far and window
	 * values the setup screen stored, using 800 ms when no window was saved.
	 */
	private class SensorSetupBroadcastListener extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if ("com.AlnoRo.WaveControl.action.SETUP".equals(intent.getAction())) {
	        	if (intent.getBooleanExtra("result", false)) {
	        		setSensorTest(false);
	        		final SharedPreferences settings = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        		setSensorNear(settings.getFloat("sensor_near", -1));
	        		setSensorFar(settings.getFloat("sensor_far", -1));
	        		window = settings.getInt("sensor_window", 800);
	        	}
	        	else {
	        		setSensorTest(false);
	        	}
		    }
	    }
	}
	
	/**
	 * Acts only when isPro or assignActions is set. A profile number outside 0..3 is not applied,
	 * but start and stop are still honoured; with a valid number and the change flag the profile
	 * is loaded, activated and saved as profileNum. If both start and stop are set, stop runs last
	 * and wins.
	 */
	private class TaskerReceiver extends BroadcastReceiver
	{

	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	    	
	    	if (isPro || assignActions) {
		    	if ("com.AlnoRo.WaveControl.action.TASKER_BUNDLE".equals(intent.getAction())) {
		    		boolean checksOut = false;
			        Bundle b = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		        	
		        	int profile = b.getInt("WAVE_CONTROL_PROFILE_NUM", 0);
		        	boolean setProfile = b.getBoolean("WAVE_CONTROL_CHANGE_PROFILE", false);
		        	boolean start = b.getBoolean("WAVE_CONTROL_START", false);
		        	boolean stop = b.getBoolean("WAVE_CONTROL_STOP", false);
		        	
		        	
		        	if (profile >= 0 && profile < 4) checksOut = true;

		        	if (checksOut && setProfile == true) {
		        		activeProfile = new WCProfile(profile);
		        		activeProfile.load(getApplicationContext());
		        		
		        		activateProfile(activeProfile);
		        		
		        		final SharedPreferences settings = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		        		SharedPreferences.Editor editor = settings.edit();
		        		
		        		editor.putInt("profileNum", profile);
		        		editor.commit();
		        	}
		        	
		        	if (start) {
		        		enable_disable_sensor(true);
		        	}
		        	if (stop) {
		        		enable_disable_sensor(false);
		        	}
		    	}
	    	}
	    }
	}
	
	/**
	 * Fires window ms after the last approach. In flat_mode the gesture runs only if the phone was
	 * flat at that moment, and the per-gesture orientation listener is stopped; otherwise any
	 * positive count runs. count is passed by value, so resetting it here does not change what
	 * sortCommand sees, even when it reposts to the main thread.
	 */
	private class processTask extends TimerTask {
        @Override
        public void run() {
        	if (flat_mode) {
        		//flat check then trigger, can't do flat check above because it influences when the timer gets set ...
        		if (isFlat) {
        			sortCommand(count);
            		announceCode(count);
            		count=0;
        		}
        		else {
        			count = 0;
        		}
        		
        		if (!isSamsungGesture) {
        			stopOrientationListener();
        		}
        	}
        	else {
        		if (count > 0) {
        			sortCommand(count);
        			announceCode(count);
        			count=0;
        		}
        	}
        	wave_start = 0;
        }
	}
	
	/**
	 * Second-stage decision for processTaskHTC: acts on whatever count has reached after the extra
	 * wait; a count that matches no case does nothing in sortCommand.
	 */
	private class processTaskExtra extends TimerTask {
        @Override
        public void run() {
            sortCommand(count);
    		announceCode(count);
    		count=0;
        }
	}
	
	/**
	 * With fewer than 3 edges, a hover or one wave, the result is acted on at once; with more,
	 * another extra ms is given for the remaining waves before processTaskExtra decides.
	 */
	private class processTaskHTC extends TimerTask {
        @Override
        public void run() {
        	if (count == 1) {
				ignore = true;
			}
			
			if (count < 3) {
				sortCommand(count);
    			announceCode(count);
    			count=0;
			}
			else {
				Timer timer = new Timer();
				timer.schedule(new processTaskExtra(), extra);
			}
        }
	}
	
	/**
	 * Ends the dead zone started by announceCode: counting resumes, the UI gets -100, and count is
	 * zeroed; count holds -100 only while the broadcast is built.
	 */
	private class deadzoneTask extends TimerTask {
        @Override
        public void run() {
            dead = false;
            
            count = -100;
            
            Intent intent = new Intent(CODE_UPDATE);
            intent.putExtra(CODE, count);
            
    		LocalBroadcastManager.getInstance(ProximityControl.this).sendBroadcast(intent);
    		
            count = 0;

            
        }
	}
	
	private class resetCountTask extends TimerTask {
        @Override
        public void run() {
            count = 0;

            ignore = false;
        }
	}
	
	/**
	 * Restores the user's timeout saved by screenOff.
	 */
	private class returnScreenTimeout extends TimerTask {

        @Override
        public void run() {
			ContentResolver cr = getContentResolver();
			android.provider.Settings.System.putInt(cr, android.provider.Settings.System.SCREEN_OFF_TIMEOUT, screenTimeout);

        }
    }
	
	private class speakerphoneDelayTask extends TimerTask {

        @Override
        public void run() {
			mAudioManager.setSpeakerphoneOn(true);

        }
    }
	
	/**
	 * Ends a screenOn wake-up; isHeld is checked because screenOn or screenOff may already have
	 * released the lock.
	 */
	private class releaseScreenWakeLock extends TimerTask {

        @Override
        public void run() {
			if (screenLock.isHeld()) {
				screenLock.release();
			}
        }
    }
	
	/**
	 * A state extra of 0 means a headset was unplugged; with headphonesExit on, destroy shuts the
	 * process down. The sticky broadcast delivered at registration is skipped so starting without
	 * headphones does not exit.
	 */
	public class HeadphoneListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(isInitialStickyBroadcast()) {
				return;
			}

			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) {

					if (headphonesExit == true) {
						destroy();
					}
				}
			} else {
				int state = intent.getIntExtra("state", 0);
			}
		}
	}

	/**
	 * Registered only for power disconnection, so any delivery after the sticky one means the
	 * charger was removed; with powerExit on, destroy shuts the process down.
	 */
	public class PowerListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(isInitialStickyBroadcast()) {
				return;
			}
			if (powerExit == true) {
				destroy();
			}
		}
	}
	
	public void launchAdmin() {
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, demoDeviceAdmin);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
		                "For Screen Toggle To Work");
	}
	
	/**
	 * Fixed-size ring buffer with a running total, so add and getAverage take constant time. The
	 * average always divides by size, even before the buffer fills: with size 10, a single add(5)
	 * gives 0.5.
	 */
	class RollingAvg
	{
	    private double[] samples;
	    private int size;

	    private double total = 0;
	    private int index = 0;

	    public RollingAvg(int size)
	    {
	        this.size = size;
	        samples = new double[size];
	        for (int i = 0; i < size; i++) samples[i] = 0;
	    }

	    public void add(double x)
	    {
	        // The sample being overwritten is subtracted before the new one is added, so total
	        // always equals the sum of the buffer.
	        total -= samples[index];
	        samples[index] = x;
	        total += x;
	        if (++index == size) index = 0; // cheaper than modulus
	    }

	    public double getAverage()
	    {
	        return total / size;
	    }
	}
}
