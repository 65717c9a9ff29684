/*
 * Click handler for the background-launch checkbox. AutoLaunchListener also sets this same
 * launchBackground field to true and ticks this box through AutoLaunchRefresh, so the two
 * listeners share the flag.
 */
package com.AlnoRo.WaveControlLibrary;

import android.view.View;
import android.widget.CheckBox;

/**
 * Only records the launch-in-background choice in the activity's launchBackground flag. Nothing is
 * passed to the proximity control here.
 */
class LaunchBackgroundListener
  implements View.OnClickListener
{
  final WaveControlActivity.SettingsFragment fragment;

  LaunchBackgroundListener(WaveControlActivity.SettingsFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    if (((CheckBox)v).isChecked())
      ((WaveControlActivity)this.fragment.getActivity()).launchBackground = true;
    else
      ((WaveControlActivity)this.fragment.getActivity()).launchBackground = false;
  }
}
