/*
 * Info-screen button that composes a feedback email with ACTION_SEND and lets the user pick the
 * sending app from a chooser. The body is built from the activity's version and isPro fields, the
 * proximity control's getSensorInfo string and the sensor_near and sensor_far values. It therefore
 * needs the fragment attached and the activity's mProximityControl set.
 */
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
    String[] recipients = {"feedback@mail.example"};
    // Recipients go in EXTRA_EMAIL as a String array, which is the form the platform expects for
    // this extra.
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setType("plain/text");
    emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Wave Control Feedback");
    // The body reads, for example, "Version: 12 true", then the sensor info line, then "0.0 5.0"
    // for the near and far readings, then the prompt.
    String text = "Version: " + ((WaveControlActivity)this.fragment.getActivity()).version + " " + ((WaveControlActivity)this.fragment.getActivity()).isPro + "\n" + ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.getSensorInfo() + "\n" + ((WaveControlActivity)this.fragment.getActivity()).sensor_near + " " + ((WaveControlActivity)this.fragment.getActivity()).sensor_far + "\n\nPlease describe your issue:";
    emailIntent.putExtra(Intent.EXTRA_TEXT, text);
    // With an empty chooser title the system shows its default title.
    this.fragment.startActivity(Intent.createChooser(emailIntent, ""));
  }
}
