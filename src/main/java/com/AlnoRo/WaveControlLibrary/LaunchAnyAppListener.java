/*
 * Upgrade-screen button for the launch-any-app product. Whether a purchase is requested depends
 * only on BillingHelper.isBillingSupported at click time. This listener never sees the purchase
 * result.
 */
package com.AlnoRo.WaveControlLibrary;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

class LaunchAnyAppListener implements View.OnClickListener
{
  final WaveControlActivity.UpgradesFragment fragment;

  LaunchAnyAppListener(WaveControlActivity.UpgradesFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public void onClick(View v)
  {
	  
	  // No purchase is requested without billing support. In that case a long PurchaseError toast
	  // explains the failure.
	  if (BillingHelper.isBillingSupported()) {	  
          // The product id is handed to BillingHelper as written.
          BillingHelper.requestPurchase(fragment.getActivity(), "wavecontrol.launchanyapp");
      } else {
          Log.i("IAP", "Can't purchase on this device");
          
          // The toast text comes from the fragment's resources, so the fragment must be attached
          // when the click arrives.
          CharSequence text = fragment.getString(R.string.PurchaseError);
          int duration = Toast.LENGTH_LONG;
          Toast toast = Toast.makeText(fragment.getActivity(), text, duration);
          toast.show();
      }
		
		
  }
  
}
