/*
 * Click handler for the auto-launch checkbox. It writes the box's new state to the activity's
 * autoLaunch field and to the proximity control's setting.
 */
package com.AlnoRo.WaveControlLibrary;

import android.view.View;
import android.widget.CheckBox;

/**
 * Turning auto-launch on also forces launchBackground on and ticks its box. Turning it off leaves
 * launchBackground as it was.
 */
class AutoLaunchListener
  implements View.OnClickListener
{
  final WaveControlActivity.SettingsFragment fragment;

  AutoLaunchListener(WaveControlActivity.SettingsFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    // When checked, changing the field alone does not update the background-launch box, so an
    // AutoLaunchRefresh is posted to tick it. launchBackground is not passed to the proximity
    // control here.
    if (((CheckBox)v).isChecked())
    {
      ((WaveControlActivity)this.fragment.getActivity()).autoLaunch = true;
      ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.setAutoLaunch(true);
      ((WaveControlActivity)this.fragment.getActivity()).launchBackground = true;
      ((WaveControlActivity)this.fragment.getActivity()).runOnUiThread(new AutoLaunchRefresh(this));
    }
    else
    {
      ((WaveControlActivity)this.fragment.getActivity()).autoLaunch = false;
      ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.setAutoLaunch(false);
    }
  }
}
