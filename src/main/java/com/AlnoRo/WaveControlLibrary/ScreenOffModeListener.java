/*
 * Settings check box for screen-off mode. It copies the box state into the activity's
 * screenOffMode flag and into the bound ProximityControl. On ticking, it posts
 * ScreenOffModeRefresh to the UI thread so the pocket-mode box matches.
 */
package com.AlnoRo.WaveControlLibrary;

import android.view.View;
import android.widget.CheckBox;

/**
 * Screen-off mode and pocket mode exclude each other. Ticking this box turns pocket mode off and
 * unticks its box. Unticking it leaves pocket mode alone.
 */
class ScreenOffModeListener
  implements View.OnClickListener
{
  final WaveControlActivity.SettingsFragment fragment;

  ScreenOffModeListener(WaveControlActivity.SettingsFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    // v is the cbScreenOffMode box itself, and isChecked already gives the state after the click.
    if (((CheckBox)v).isChecked())
    {
      ((WaveControlActivity)this.fragment.getActivity()).screenOffMode = true;
      ((WaveControlActivity)this.fragment.getActivity()).pocketMode = false;
      ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.setScreenOffMode(true);
      ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.setScreenOnMode(false);
      ((WaveControlActivity)this.fragment.getActivity()).runOnUiThread(new ScreenOffModeRefresh(this));
    }
    else
    {
      ((WaveControlActivity)this.fragment.getActivity()).screenOffMode = false;
      ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.setScreenOffMode(false);
    }
  }
}
