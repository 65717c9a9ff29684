/*
 * Settings check box for the wake lock. It copies the box state to ProximityControl.setWakeLock
 * and to the activity's wakeLock field, which saveProfile then copies into the current slot.
 */
package com.AlnoRo.WaveControlLibrary;

import android.view.View;
import android.widget.CheckBox;

/**
 * Sets the wake lock on the proximity control and records the choice in wakeLock. Pocket mode
 * later reads that value to restore the lock.
 */
class WakeLockListener
  implements View.OnClickListener
{
  final WaveControlActivity.SettingsFragment fragment;

  WakeLockListener(WaveControlActivity.SettingsFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    // The box's state after the click decides the value, and both branches write it to the service
    // first and then to the field.
    if (((CheckBox)v).isChecked())
    {
      ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.setWakeLock(true);
      ((WaveControlActivity)this.fragment.getActivity()).wakeLock = true;
    }
    else
    {
      ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.setWakeLock(false);
      ((WaveControlActivity)this.fragment.getActivity()).wakeLock = false;
    }
  }
}
