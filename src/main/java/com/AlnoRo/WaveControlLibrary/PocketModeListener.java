/*
 * Click handler that switches pocket mode and the settings it conflicts with. Checking it sets
 * pocketMode and turns screenOffMode and usePhoneControls off in both the activity and the
 * proximity control. It then disables the wake lock, enables screen-on mode and posts a
 * PocketModeRefresh. Unchecking clears pocketMode and screen-on mode but does not turn screen-off
 * or phone controls back on. CallControlsListener does the reverse and clears pocketMode when
 * phone controls go on.
 */
package com.AlnoRo.WaveControlLibrary;

import android.view.View;
import android.widget.CheckBox;

/**
 * Pocket mode excludes screen-off mode. Switching it on forces the wake lock off, and it unticks
 * the screen-off and call-control boxes and turns their settings off.
 */
class PocketModeListener
  implements View.OnClickListener
{
  final WaveControlActivity.SettingsFragment fragment;

  PocketModeListener(WaveControlActivity.SettingsFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    // The new state is read after the click has toggled the box.
    if (((CheckBox)v).isChecked())
    {
      ((WaveControlActivity)this.fragment.getActivity()).pocketMode = true;
      ((WaveControlActivity)this.fragment.getActivity()).screenOffMode = false;
      ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.setScreenOffMode(false);
      ((WaveControlActivity)this.fragment.getActivity()).usePhoneControls = false;
      ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.setUsePhoneControls(false);
      ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.setWakeLock(false);
      ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.setScreenOnMode(true);
      ((WaveControlActivity)this.fragment.getActivity()).runOnUiThread(new PocketModeRefresh(this));
    }
    else
    {
      ((WaveControlActivity)this.fragment.getActivity()).pocketMode = false;
      ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.setScreenOnMode(false);
      // Switching pocket mode off brings back the wake lock only when the user's saved wakeLock
      // setting asks for it.
      if (((WaveControlActivity)this.fragment.getActivity()).wakeLock)
        ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.setWakeLock(true);
    }
  }
}
