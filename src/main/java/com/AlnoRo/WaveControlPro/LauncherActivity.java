/*
 * Entry activity that decides, on each launch, whether to run first-time setup, start the
 * proximity service or open the main UI, then finishes itself. onCreate loads the active profile's
 * flags; a dock intent starts the service only for a car dock when the profile allows it, while
 * any other intent either opens setup (and waits for a local SETUP broadcast with result true) or
 * binds to the service at once. Binding leads to onServiceConnected, which passes isPro to the
 * service, starts it if it is not yet running and opens the UI unless the profile asks for
 * background launch.
 */
package com.AlnoRo.WaveControlPro;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.AlnoRo.WaveControlLibrary.ProximityControl;
import com.AlnoRo.WaveControlLibrary.QuickSetup;
import com.AlnoRo.WaveControlLibrary.WCProfile;
import com.AlnoRo.WaveControlLibrary.WaveControlActivity;

public class LauncherActivity extends Activity {
	private ProximityControl mProximityControl = null;
	private boolean isPro = true;
    private boolean launchBackground = false;
    private boolean notifyMode = false;
    private boolean isBound = false;
    private boolean launchOnCarDock = false;
    LocalBroadcastManager lbm;    

	private static int NOTIFICATION_ID = 111;

	
    @Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	 	Log.d("Launcher On Create", "Hit it");
	 	loadPreferences();
	 	// A dock event never opens setup or the UI directly; a dock intent without
	 	// EXTRA_DOCK_STATE reads as -1 and so never counts as a car dock.
	 	if (getIntent().getAction().equalsIgnoreCase(Intent.ACTION_DOCK_EVENT)){
	 	    boolean isCar = getIntent().getIntExtra(Intent.EXTRA_DOCK_STATE,-1) == Intent.EXTRA_DOCK_STATE_CAR;
	 	    if (isCar && launchOnCarDock)
	 	    doStartProx();
	 	} else {
	 		// We need to register a broadcast listener so if first time run will get message back that setup is complete
		     lbm = LocalBroadcastManager.getInstance(getApplicationContext());
	 		// We need to check if this is first run, as if so run Setup routine
		    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		    // A missing versionCode reads as 0 and is treated as a first run; a stored 57 is also
		    // sent through setup.
		    int oldVersion = sp.getInt("versionCode", 0);
		    if (oldVersion == 0 || oldVersion == 57){
		     // The receiver is registered before setup starts so its completion broadcast cannot
		     // arrive unheard.
		     lbm.registerReceiver(new QuickSetupBroadcastListener(), new IntentFilter("com.AlnoRo.WaveControl.action.SETUP"));
					LaunchSetup();
		    } else {
				doStartProx();
		    }
	 	}
	 	finish();
	}
    // Binds to the service; once connected it is told to start itself
    // must pass isPro to service
    private void doStartProx(){
        Intent i = new Intent(getApplicationContext(), ProximityControl.class);
        i.putExtra("isPro", isPro);
        // BIND_AUTO_CREATE creates the service if needed; the result comes back through
        // mConnection, and binding on the application context keeps it apart from this activity's
        // lifetime.
        getApplicationContext().bindService(i, mConnection, Context.BIND_AUTO_CREATE);
    }
    
    private void doStopProx(){
        stopService(new Intent(this, ProximityControl.class));
    }

    
    
    /**
     * Only reached from onServiceConnected, so mProximityControl is already set when this runs.
     */
    private void startProxService(){
 
    	Log.d("is start prox", "Hit it");
        	
    		int icon = R.drawable.ic_launchern_status;
    		CharSequence tickerText;
    		if (isPro)
    			tickerText = "Wave Control Pro";
    		else
    			tickerText = "Wave Control";
    		
    		long when = System.currentTimeMillis();

    		Notification notification = new Notification(icon, tickerText, when);
    		
    		Context context = getApplicationContext();
    		CharSequence contentTitle;
    		if (isPro)
    			contentTitle = "Wave Control Pro";
    		else
    			contentTitle = "Wave Control";
    		
    		CharSequence contentText = getString(R.string.TapToReLaunch);
    		
    		
    		Intent notificationIntent = new Intent(this, LauncherActivity.class);
    		notificationIntent.setAction(Intent.ACTION_MAIN);
    		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    		Context tContext = getApplicationContext();
    		// Tapping the notification relaunches this activity as a normal launcher start, which
    		// rebinds and shows the UI.
    		PendingIntent contentIntent = PendingIntent.getActivity(tContext, 0, notificationIntent, 0);

    		notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
    		
    	
    		// In notify mode the service becomes a foreground service with an ongoing notification
    		// the user cannot clear; otherwise it is explicitly started so it keeps running after
    		// the binding ends, and a toast confirms it.
    		if (notifyMode){
    			
    			notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

    			mProximityControl.startForeground(NOTIFICATION_ID, notification);
    		} else {
    			// we need to start a service not bind
    		    Intent i = new Intent(this, ProximityControl.class);
    		    i.putExtra("com.AlnoRo.WaveControl.isPro", isPro);
    		    startService(i);

    			// Show a toast
    			String text = "Wave Control Started";
    		    int duration = Toast.LENGTH_SHORT;

    		    Toast toast = Toast.makeText(this, text, duration);
    		    toast.show();
    		}        	
    		// The service is set up in both modes, after its start mode has been chosen.
    		mProximityControl.setup();     	
 
    }
    
    
    private class QuickSetupBroadcastListener extends BroadcastReceiver {
    	
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		    // Get extra data included in the Intent
    		    String action = intent.getAction();
                if ("com.AlnoRo.WaveControl.action.SETUP".equals(action)) {
                    // A missing result extra counts as false, so the receiver stays registered and
                    // the service is not started.
                    final boolean result = intent.getBooleanExtra("result", false);
                    if (result) {
                    	lbm.unregisterReceiver(this); // setup is done; a later SETUP (a sensor test) is not for this launch
                    	doStartProx();
                    }
                }
    		    
    	}
   }


    private ServiceConnection mConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        	mProximityControl = ((ProximityControl.MyBinder) service).getService();
            // isPro is also set directly, since a service that is already running would not see
            // the bind intent's extra.
            mProximityControl.setIsPro(isPro);
        	isBound = true;
        	Log.d("on connect is prox running", Boolean.toString(mProximityControl.isRunning()));
			// An already running service is not started again; only the UI is shown.
			if (mProximityControl.isRunning()){
				LaunchUI();
			} else {
				startProxService();
				// With background launch on, the service starts without any UI.
				if (!launchBackground)
					LaunchUI();							
			}
		    finish();

        }

        // Called when the connection with the service disconnects unexpectedly
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the reference and the flag keeps onResume from opening the UI for a lost
            // service.
            mProximityControl = null;
        	isBound = false;

        }
    };

    private void LaunchUI(){
    	Intent intentUI = new Intent(getBaseContext(), WaveControlActivity.class);
    	intentUI.putExtra("com.AlnoRo.WaveControl.isPro", isPro);
    	startActivity(intentUI); 	
    }

    private void loadPreferences(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The profile index defaults to 0, and all launch flags come from that single profile.
		int profileNum = sp.getInt("profileNum", 0);
		WCProfile def = new WCProfile(profileNum);
		def.load(getApplicationContext());

		launchBackground = def.getLaunchBackground();
		notifyMode = def.getNotify();
		launchOnCarDock = def.getLaunchOnCarDock();
	} 

    @Override
    protected void onResume(){
    	super.onResume();
        // isBound is only true after a connection, so a resume before binding opens nothing.
        if (isBound){
    		LaunchUI();
    	}    	
    }

    
	private void LaunchSetup(){
		// QuickSetup reports completion through the SETUP local broadcast handled by
		// QuickSetupBroadcastListener.
		Intent intent = new Intent(getBaseContext(), QuickSetup.class);
		startActivity(intent);
	}
}
