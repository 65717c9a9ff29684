/*
 * Applies a brightness passed in the launching intent to the system settings and to this
 * activity's window, then closes the activity half a second later through a delayed handler
 * message.
 */
package com.AlnoRo.WaveControlPro;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

public class DummyBrightnessActivity extends Activity {


	private static final int DELAYED_MESSAGE = 1;
	
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// closes this activity once the delayed message arrives
		handler = new Handler(){
			
			@Override
			public void handleMessage(Message msg){				

				if (msg.what == DELAYED_MESSAGE){
                   finish();
				}
				super.handleMessage(msg);
			}
			
		};
		
		Intent brightnessIntent = getIntent();
		
		
		
		// Brightness arrives on the 0..255 scale of the system setting; a missing extra defaults
		// to 0 and takes the zero branch below.
		float brightness = brightnessIntent.getFloatExtra("brightness value", 0);
		int screen_timeout = brightnessIntent.getIntExtra("screen timeout", 30000);
		int brightness_mode = brightnessIntent.getIntExtra("brightness mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		
		
		ContentResolver cr = getContentResolver();

		// A zero value forces manual mode and skips the division, so the window brightness is also
		// set to 0.
		if (brightness == 0){	
			Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 0);
			Log.d("dummy", "bright 0 block");
		}else{
			Log.d("dummy", "bright !0 block");
			Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, brightness_mode);
			// The system setting takes an integer, so the fraction is truncated; for example,
			// 127.9 is stored as 127.
			Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, (int)brightness);
			// window brightness is expected in the range 0..1
			brightness = brightness / 255.0f;
			
		}
		
		
		
		// The window attribute overrides the system brightness while this window is shown.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.screenBrightness = brightness;
		getWindow().setAttributes(lp);

		
		// The activity finishes when this message is handled 500 ms later.
		Message message = handler.obtainMessage(DELAYED_MESSAGE);
		// now send the message after the time delay of 500 ms
		handler.sendMessageDelayed(message, 500);
		
		
	}

}
