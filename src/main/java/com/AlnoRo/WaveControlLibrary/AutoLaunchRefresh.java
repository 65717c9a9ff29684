/*
 * Runnable that AutoLaunchListener posts through runOnUiThread. It reaches the activity through
 * the listener's fragment and only sets the box, not the launchBackground field.
 */
package com.AlnoRo.WaveControlLibrary;

import android.widget.CheckBox;

/**
 * Ticks the background-launch box so that it shows the launchBackground value that auto-launch
 * just forced on.
 */
class AutoLaunchRefresh
  implements Runnable
{
  final AutoLaunchListener listener;

  AutoLaunchRefresh(AutoLaunchListener listener)
  {
    this.listener = listener;
  }

  public void run()
  {
    ((CheckBox)((WaveControlActivity)this.listener.fragment.getActivity()).findViewById(R.id.cbLaunchBackground)).setChecked(true);
  }
}
