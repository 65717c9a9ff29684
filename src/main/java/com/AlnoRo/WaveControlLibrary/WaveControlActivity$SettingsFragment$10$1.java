package com.AlnoRo.WaveControlLibrary;

import android.widget.CheckBox;

/**
 * Unticks the screen-off and call-control boxes after pocket mode is switched on, so that the UI
 * matches.
 */
class WaveControlActivity$SettingsFragment$10$1
  implements Runnable
{
  final WaveControlActivity$SettingsFragment$10 listener;

  WaveControlActivity$SettingsFragment$10$1(WaveControlActivity$SettingsFragment$10 listener)
  {
    this.listener = listener;
  }

  public void run()
  {
    ((CheckBox)((WaveControlActivity)this.listener.fragment.getActivity()).findViewById(R.id.cbScreenOffMode)).setChecked(false);
    ((CheckBox)((WaveControlActivity)this.listener.fragment.getActivity()).findViewById(R.id.cbCallControls)).setChecked(false);
  }
}
