/*
 * Info-screen button that sends an ACTION_VIEW intent for a market: details URI built from a fixed
 * package id. The intent is started from the fragment, so the fragment must be attached.
 */
package com.AlnoRo.WaveControlLibrary;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the store page for the DataSleep package through a market URI.
 */
class DataSleepListener
  implements View.OnClickListener
{
  final WaveControlActivity.InfoFragment fragment;

  DataSleepListener(WaveControlActivity.InfoFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    String appPackageName = "com.AlnoRo.DataSleep";
    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
    // open the store page without leaving it in this app's history
    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    // Throws ActivityNotFoundException when no app on the device handles the market: scheme.
    this.fragment.startActivity(marketIntent);
  }
}
