/*
 * Runnable posted by PocketModeListener. It only sets the two boxes' checked state, because the
 * listener has already written the matching fields and proximity-control settings. Both view ids
 * must exist in the activity's layout.
 */
package com.AlnoRo.WaveControlLibrary;

import android.widget.CheckBox;

/**
 * Unticks the screen-off and call-control boxes after pocket mode is switched on, so that the UI
 * matches.
 */
class PocketModeRefresh
  implements Runnable
{
  final PocketModeListener listener;

  PocketModeRefresh(PocketModeListener listener)
  {
    this.listener = listener;
  }

  public void run()
  {
    ((CheckBox)((WaveControlActivity)this.listener.fragment.getActivity()).findViewById(R.id.cbScreenOffMode)).setChecked(false);
    ((CheckBox)((WaveControlActivity)this.listener.fragment.getActivity()).findViewById(R.id.cbCallControls)).setChecked(false);
  }
}
