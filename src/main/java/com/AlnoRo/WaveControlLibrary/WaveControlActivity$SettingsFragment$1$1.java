package com.AlnoRo.WaveControlLibrary;

import android.widget.CheckBox;

/**
 * Unticks the pocket-mode box so that the UI matches the flag the screen-off listener just
 * cleared.
 */
class WaveControlActivity$SettingsFragment$1$1
  implements Runnable
{
  final WaveControlActivity$SettingsFragment$1 listener;

  WaveControlActivity$SettingsFragment$1$1(WaveControlActivity$SettingsFragment$1 listener)
  {
    this.listener = listener;
  }

  public void run()
  {
    ((CheckBox)((WaveControlActivity)this.listener.fragment.getActivity()).findViewById(R.id.cbPocketMode)).setChecked(false);
  }
}
