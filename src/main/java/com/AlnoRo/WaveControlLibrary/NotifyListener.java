/*
 * Click handler for the notify checkbox. The new checked state is written to the activity field
 * first and then to the proximity control; no other boxes or settings are touched.
 */
package com.AlnoRo.WaveControlLibrary;

import android.view.View;
import android.widget.CheckBox;

/**
 * Keeps the activity's notifyMode flag and the proximity control's notify mode in step with the
 * box.
 */
class NotifyListener
  implements View.OnClickListener
{
  /**
   * Each click goes through this fragment to reach the current WaveControlActivity.
   */
  final WaveControlActivity.SettingsFragment fragment;

  NotifyListener(WaveControlActivity.SettingsFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    if (((CheckBox)v).isChecked())
    {
      ((WaveControlActivity)this.fragment.getActivity()).notifyMode = true;
      ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.setNotifyMode(true);
    }
    else
    {
      ((WaveControlActivity)this.fragment.getActivity()).notifyMode = false;
      ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.setNotifyMode(false);
    }
  }
}
