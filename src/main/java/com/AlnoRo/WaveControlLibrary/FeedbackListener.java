package com.AlnoRo.WaveControlLibrary;

import android.content.Intent;
import android.view.View;

/**
 * Starts a feedback email prefilled with device details so that reports arrive with the app and
 * sensor state.
 */
class FeedbackListener
  implements View.OnClickListener
{
  final WaveControlActivity.InfoFragment fragment;

  FeedbackListener(WaveControlActivity.InfoFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    String[] recipients = new String[1];
    recipients[0] = "feedback@mail.example";
    Intent emailIntent = new Intent("android.intent.action.SEND");
    emailIntent.setType("plain/text");
    emailIntent.putExtra("android.intent.extra.EMAIL", recipients);
    emailIntent.putExtra("android.intent.extra.SUBJECT", "Wave Control Feedback");
    // The body reads, for example, "Version: 12 true", then the sensor info line, then "0.0 5.0"
    // for the near and far readings, then the prompt.
    StringBuilder text = new StringBuilder("Version: ").append(Integer.toString(((WaveControlActivity)this.fragment.getActivity()).version)).append(" ").append(Boolean.toString(((WaveControlActivity)this.fragment.getActivity()).isPro)).append("\n").append(((WaveControlActivity)this.fragment.getActivity()).mProximityControl.getSensorInfo()).append("\n").append(Float.toString(((WaveControlActivity)this.fragment.getActivity()).sensor_near)).append(" ").append(Float.toString(((WaveControlActivity)this.fragment.getActivity()).sensor_far)).append("\n\nPlease describe your issue:");
    emailIntent.putExtra("android.intent.extra.TEXT", text.toString());
    // With an empty chooser title the system shows its default title.
    this.fragment.startActivity(Intent.createChooser(emailIntent, ""));
  }
}
