package com.AlnoRo.WaveControlLibrary;

import android.view.View;

/**
 * Applies the selected profile in the activity first, then passes the same stored profile entry to
 * the proximity control.
 */
class WaveControlActivity$MainFragment$2
  implements View.OnClickListener
{
  final WaveControlActivity.MainFragment fragment;

  WaveControlActivity$MainFragment$2(WaveControlActivity.MainFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    ((WaveControlActivity)this.fragment.getActivity()).activateProfile(((WaveControlActivity)this.fragment.getActivity()).profileNum, false, false);
    ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.activateProfile(WaveControlActivity.profiles[((WaveControlActivity)this.fragment.getActivity()).profileNum]);
  }
}
