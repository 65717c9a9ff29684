/*
 * Click handler for the acknowledgement-vibration checkbox. isChecked is read after the click has
 * already flipped the box, so the value written is the box's new state.
 */
package com.AlnoRo.WaveControlLibrary;

import android.view.View;
import android.widget.CheckBox;

/**
 * Keeps the activity's ackVibe flag and the proximity control's acknowledgement vibration in step
 * with the box.
 */
class AckVibeListener
  implements View.OnClickListener
{
  /**
   * The hosting activity is fetched through this fragment on every click, so the fragment must be
   * attached to a WaveControlActivity.
   */
  final WaveControlActivity.SettingsFragment fragment;

  AckVibeListener(WaveControlActivity.SettingsFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    if (((CheckBox)v).isChecked())
    {
      ((WaveControlActivity)this.fragment.getActivity()).ackVibe = true;
      ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.setAckVibe(true);
    }
    else
    {
      ((WaveControlActivity)this.fragment.getActivity()).ackVibe = false;
      ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.setAckVibe(false);
    }
  }
}
