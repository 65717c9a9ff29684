package com.AlnoRo.WaveControlLibrary;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the store page for the WaveMultiTaskerTrial package through a market URI.
 */
class MultiTaskerListener
  implements View.OnClickListener
{
  final WaveControlActivity.InfoFragment fragment;

  MultiTaskerListener(WaveControlActivity.InfoFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    String appPackageName = "com.AlnoRo.WaveMultiTaskerTrial";
    Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName));
    // open the store page without leaving it in this app's history
    marketIntent.addFlags(1074266112);
    this.fragment.startActivity(marketIntent);
  }
}
