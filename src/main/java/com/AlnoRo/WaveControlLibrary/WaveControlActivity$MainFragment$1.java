package com.AlnoRo.WaveControlLibrary;

import android.view.View;

/**
 * Saves the current settings into the currently selected profile slot, profileNum.
 */
class WaveControlActivity$MainFragment$1
  implements View.OnClickListener
{
  final WaveControlActivity.MainFragment fragment;

  WaveControlActivity$MainFragment$1(WaveControlActivity.MainFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    ((WaveControlActivity)this.fragment.getActivity()).saveProfile(((WaveControlActivity)this.fragment.getActivity()).profileNum);
  }
}
