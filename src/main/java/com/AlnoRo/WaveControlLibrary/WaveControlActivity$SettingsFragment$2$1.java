package com.AlnoRo.WaveControlLibrary;

import android.widget.CheckBox;

/**
 * Ticks the background-launch box so that it shows the launchBackground value that auto-launch
 * just forced on.
 */
class WaveControlActivity$SettingsFragment$2$1
  implements Runnable
{
  final WaveControlActivity$SettingsFragment$2 listener;

  WaveControlActivity$SettingsFragment$2$1(WaveControlActivity$SettingsFragment$2 listener)
  {
    this.listener = listener;
  }

  public void run()
  {
    ((CheckBox)((WaveControlActivity)this.listener.fragment.getActivity()).findViewById(R.id.cbLaunchBackground)).setChecked(true);
  }
}
