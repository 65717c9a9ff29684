/*
 * Upgrade-screen button that requests the multitasker in-app product through the static
 * BillingHelper when billing is supported at click time. It is built like the other upgrade
 * buttons and differs only in the product id string.
 */
package com.AlnoRo.WaveControlLibrary;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

class MultiTaskerUpgradeListener implements View.OnClickListener
{
  final WaveControlActivity.UpgradesFragment fragment;

  MultiTaskerUpgradeListener(WaveControlActivity.UpgradesFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public void onClick(View v)
  {
	  
	  // Purchase only when billing is supported. Otherwise log it and show a long PurchaseError
	  // toast.
	  if (BillingHelper.isBillingSupported()) { 
          // BillingHelper receives this product id unchanged.
          BillingHelper.requestPurchase(fragment.getActivity(), "wavecontrol.multitasker"); 
      } else { 
          // The IAP tag is shared with the other purchase buttons' logs.
          Log.i("IAP", "Can't purchase on this device");
          
          CharSequence text = fragment.getString(R.string.PurchaseError);
          int duration = Toast.LENGTH_LONG;
          Toast toast = Toast.makeText(fragment.getActivity(), text, duration);
          toast.show();
      }
		
		
  }
  
}
