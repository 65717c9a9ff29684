/*
 * Handles the Screen Toggle button on the upgrades tab. When billing is supported, it starts an
 * in-app purchase of the screen-toggle product through BillingHelper, with the fragment's activity
 * as host. Otherwise it logs to the IAP tag.
 */
package com.AlnoRo.WaveControlLibrary;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

class ScreenToggleListener implements View.OnClickListener
{
  /**
   * Kept to reach the hosting activity and string resources at click time.
   */
  final WaveControlActivity.UpgradesFragment fragment;

  ScreenToggleListener(WaveControlActivity.UpgradesFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public void onClick(View v)
  {
	  
	  // When billing is unsupported, nothing is purchased. A long PurchaseError toast is shown
	  // instead.
	  if (BillingHelper.isBillingSupported()) {	  
          // The product id string goes to BillingHelper unchanged.
          BillingHelper.requestPurchase(fragment.getActivity(), "wavecontrol.screentoggle");
      } else {
          Log.i("IAP", "Can't purchase on this device");
          
          CharSequence text = fragment.getString(R.string.PurchaseError);
          int duration = Toast.LENGTH_LONG;
          Toast toast = Toast.makeText(fragment.getActivity(), text, duration);
          toast.show();
      }
		
		
  }
  
}
