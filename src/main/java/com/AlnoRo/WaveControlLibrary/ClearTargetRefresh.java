/*
 * Runnable posted by ClearTargetListener. It reads the title from the activity's targetMediaApp at
 * run time, so after a clear the label shows the Current string resource, a colon and "Default".
 */
package com.AlnoRo.WaveControlLibrary;

import android.widget.TextView;

/**
 * Refreshes the target-app label as "Current: " followed by the target's title as it stands after
 * the clear.
 */
class ClearTargetRefresh
  implements Runnable
{
  final ClearTargetListener listener;

  ClearTargetRefresh(ClearTargetListener listener)
  {
    this.listener = listener;
  }

  public void run()
  {
    TextView textView = (TextView)((WaveControlActivity)this.listener.fragment.getActivity()).findViewById(R.id.txtTargetAppName);
    textView.setText(this.listener.fragment.getString(R.string.Current) + ": " + ((WaveControlActivity)this.listener.fragment.getActivity()).targetMediaApp.getTitle());
  }
}
