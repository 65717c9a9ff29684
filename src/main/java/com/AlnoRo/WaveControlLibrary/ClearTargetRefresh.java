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
    StringBuilder text = new StringBuilder(String.valueOf(this.listener.fragment.getString(R.string.Current))).append(": ");
    String title = ((WaveControlActivity)this.listener.fragment.getActivity()).targetMediaApp.getTitle();
    textView.setText(text.append(title).toString());
  }
}
