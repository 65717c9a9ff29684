/*
 * Settings button that hands control straight to the activity's launchAppLauncherDialog. It passes
 * nothing and reads no state itself, so choosing an app is left entirely to that method.
 */
package com.AlnoRo.WaveControlLibrary;

import android.view.View;

/**
 * Opens the activity's app-launcher picker dialog.
 */
class CustomAppListener
  implements View.OnClickListener
{
  final WaveControlActivity.SettingsFragment fragment;

  CustomAppListener(WaveControlActivity.SettingsFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    ((WaveControlActivity)this.fragment.getActivity()).launchAppLauncherDialog();
  }
}
