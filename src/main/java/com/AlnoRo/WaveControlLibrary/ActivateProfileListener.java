/*
 * Button handler that activates the currently selected profile, profileNum, in two steps. The
 * activity applies it with both boolean flags false, then the proximity control receives the entry
 * at that index of the static profiles array.
 */
package com.AlnoRo.WaveControlLibrary;

import android.view.View;

/**
 * Applies the selected profile in the activity first, then passes the same stored profile entry to
 * the proximity control.
 */
class ActivateProfileListener
  implements View.OnClickListener
{
  final WaveControlActivity.MainFragment fragment;

  ActivateProfileListener(WaveControlActivity.MainFragment fragment)
  {
    this.fragment = fragment;
  }

  /**
   * profileNum must be a valid index into WaveControlActivity.profiles, or the array lookup
   * throws.
   */
  public void onClick(View v)
  {
    ((WaveControlActivity)this.fragment.getActivity()).activateProfile(((WaveControlActivity)this.fragment.getActivity()).profileNum, false, false);
    ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.activateProfile(WaveControlActivity.profiles[((WaveControlActivity)this.fragment.getActivity()).profileNum]);
  }
}
