package com.AlnoRo.WaveControlLibrary;

import android.view.View;

/**
 * Opens the activity's receiver picker dialog.
 */
class WaveControlActivity$SettingsFragment$15
  implements View.OnClickListener
{
  final WaveControlActivity.SettingsFragment fragment;

  WaveControlActivity$SettingsFragment$15(WaveControlActivity.SettingsFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    ((WaveControlActivity)this.fragment.getActivity()).launchRecieverSelectDialog();
  }
}
