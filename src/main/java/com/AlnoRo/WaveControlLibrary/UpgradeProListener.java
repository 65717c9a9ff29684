/*
 * Upgrades-tab button that opens the store page for the WaveControlPro package through a market:
 * URI, started from the fragment.
 */
package com.AlnoRo.WaveControlLibrary;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class UpgradeProListener implements View.OnClickListener
{
  final WaveControlActivity.UpgradesFragment fragment;

  UpgradeProListener(WaveControlActivity.UpgradesFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public void onClick(View v)
  {
	  
	String appName = "com.AlnoRo.WaveControlPro";

 	// The package id is appended directly to the details URI.
 	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName));
 	// NO_HISTORY keeps the store page out of the back stack once the user leaves it.
 	intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
 	fragment.startActivity(intent);
  }
  
}
