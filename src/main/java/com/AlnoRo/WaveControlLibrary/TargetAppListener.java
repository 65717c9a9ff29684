/*
 * Settings-tab button that calls launchRecieverSelectDialog. That dialog lists apps receiving
 * MEDIA_BUTTON and stores the chosen one as the target media app.
 */
package com.AlnoRo.WaveControlLibrary;

import android.view.View;

/**
 * Opens the activity's receiver picker dialog.
 */
class TargetAppListener
  implements View.OnClickListener
{
  final WaveControlActivity.SettingsFragment fragment;

  TargetAppListener(WaveControlActivity.SettingsFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    ((WaveControlActivity)this.fragment.getActivity()).launchRecieverSelectDialog();
  }
}
