/*
 * Upgrade-screen button that asks BillingHelper to purchase the no-ads product, passing the
 * hosting activity along. Billing support is checked again on each click, not cached here.
 */
package com.AlnoRo.WaveControlLibrary;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

class NoAdsListener implements View.OnClickListener
{
  final WaveControlActivity.UpgradesFragment fragment;

  NoAdsListener(WaveControlActivity.UpgradesFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public void onClick(View v)
  {
	  
	  // No purchase is requested when billing is unsupported. The user sees a long PurchaseError
	  // toast instead.
	  if (BillingHelper.isBillingSupported()) {	  
          // The product id is passed to BillingHelper as written.
          BillingHelper.requestPurchase(fragment.getActivity(), "wavecontrol.noads");
      } else {
          Log.i("IAP", "Can't purchase on this device");
          
          // Built from the fragment's string resources, so the fragment must be attached. The
          // toast uses the activity as its context.
          CharSequence text = fragment.getString(R.string.PurchaseError);
          int duration = Toast.LENGTH_LONG;
          Toast toast = Toast.makeText(fragment.getActivity(), text, duration);
          toast.show();
      }
		
		
  }
  
}
