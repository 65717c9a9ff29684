/*
 * Settings button that resets the activity's targetMediaApp in place with App.clear, leaving the
 * title "Default" and empty package and receiver names. The same App object stays in use; only its
 * fields change.
 */
package com.AlnoRo.WaveControlLibrary;

import android.view.View;

/**
 * Clears the target media app, then queues a refresh of the label. The refresh must come after the
 * clear so that it shows the cleared title.
 */
class ClearTargetListener
  implements View.OnClickListener
{
  final WaveControlActivity.SettingsFragment fragment;

  ClearTargetListener(WaveControlActivity.SettingsFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    ((WaveControlActivity)this.fragment.getActivity()).targetMediaApp.clear();
    ((WaveControlActivity)this.fragment.getActivity()).runOnUiThread(new ClearTargetRefresh(this));
  }
}
