package com.AlnoRo.WaveControlLibrary;

import android.view.View;

/**
 * Opens the activity's app-launcher picker dialog.
 */
class WaveControlActivity$SettingsFragment$14
  implements View.OnClickListener
{
  final WaveControlActivity.SettingsFragment fragment;

  WaveControlActivity$SettingsFragment$14(WaveControlActivity.SettingsFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    ((WaveControlActivity)this.fragment.getActivity()).launchAppLauncherDialog();
  }
}
