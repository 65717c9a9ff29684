/*
 * Runnable that ScreenOffModeListener posts with runOnUiThread. It reaches the activity through
 * the listener's fragment and looks up cbPocketMode in the activity's current views each time it
 * runs.
 */
package com.AlnoRo.WaveControlLibrary;

import android.widget.CheckBox;

/**
 * Unticks the pocket-mode box so that the UI matches the flag the screen-off listener just
 * cleared.
 */
class ScreenOffModeRefresh
  implements Runnable
{
  final ScreenOffModeListener listener;

  ScreenOffModeRefresh(ScreenOffModeListener listener)
  {
    this.listener = listener;
  }

  public void run()
  {
    ((CheckBox)((WaveControlActivity)this.listener.fragment.getActivity()).findViewById(R.id.cbPocketMode)).setChecked(false);
  }
}
