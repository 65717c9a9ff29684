/*
 * Handles the Restore button on the upgrades tab. When billing is supported, it asks BillingHelper
 * to restore transaction information, raises the static WaveControlActivity.isRestore flag, and
 * schedules that activity's resetRestore task to clear the flag later. Otherwise it logs to the
 * IAP tag and shows a long PurchaseError toast.
 */
package com.AlnoRo.WaveControlLibrary;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.Timer;

class RestoreListener implements View.OnClickListener
{
  final WaveControlActivity.UpgradesFragment fragment;

  /**
   * Only the fragment is kept, so each click reaches whichever activity hosts it at that moment.
   */
  RestoreListener(WaveControlActivity.UpgradesFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public void onClick(View v)
  {
	  
	// isRestore is static, so it applies to every WaveControlActivity until resetRestore runs.
	if (BillingHelper.isBillingSupported()) { 
		BillingHelper.restoreTransactionInformation(); 
		WaveControlActivity.isRestore = true; 

		// Clear the restore flag again after 30 seconds
		Timer timer = new Timer(); 
		// 30000L ms is 30 s. The task runs on the Timer's own thread, not the UI thread.
		timer.schedule(((WaveControlActivity) fragment.getActivity()).new resetRestore(), 30000L); 
	} else { 
		Log.i("IAP", "Can't purchase on this device");
        
		CharSequence text = fragment.getString(R.string.PurchaseError);
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(fragment.getActivity(), text, duration);
        toast.show();
	} 
		
		
  }
  
}
