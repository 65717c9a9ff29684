/*
 * Upgrade-screen button that starts an in-app purchase of the assign-actions product through the
 * static BillingHelper, checking billing support first. Exactly one branch runs: on supported
 * devices only the purchase request goes out, otherwise only the log line and the toast.
 */
package com.AlnoRo.WaveControlLibrary;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

class AssignActionsListener implements View.OnClickListener
{
  final WaveControlActivity.UpgradesFragment fragment;

  AssignActionsListener(WaveControlActivity.UpgradesFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public void onClick(View v)
  {
	  
	  // If billing is unsupported, the request is skipped and a long PurchaseError toast is shown
	  // instead.
	  if (BillingHelper.isBillingSupported()) {	  
          // The product id is passed to BillingHelper exactly as written.
          BillingHelper.requestPurchase(fragment.getActivity(), "wavecontrol.assignactions");
      } else {
          // The IAP tag matches the other purchase buttons, so their failures group together in
          // the log.
          Log.i("IAP", "Can't purchase on this device");
          
          CharSequence text = fragment.getString(R.string.PurchaseError);
          int duration = Toast.LENGTH_LONG;
          Toast toast = Toast.makeText(fragment.getActivity(), text, duration);
          toast.show();
      }
		
		
  }
  
}
