/*
 * Handles the main tab's Save button. profileNum is the slot that MainFragment's radio group last
 * selected, and saveProfile persists that slot at once.
 */
package com.AlnoRo.WaveControlLibrary;

import android.view.View;

/**
 * Saves the current settings into the currently selected profile slot, profileNum.
 */
class SaveProfileListener
  implements View.OnClickListener
{
  final WaveControlActivity.MainFragment fragment;

  SaveProfileListener(WaveControlActivity.MainFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    ((WaveControlActivity)this.fragment.getActivity()).saveProfile(((WaveControlActivity)this.fragment.getActivity()).profileNum);
  }
}
