/*
 * Click handler that mirrors the acknowledgement-tone checkbox into two places: the ackTone field
 * of the hosting WaveControlActivity and the matching setting on that activity's
 * mProximityControl. The value comes from isChecked, read after the click has already toggled the
 * box. Each click therefore writes the state the user just chose rather than flipping a stored
 * flag.
 */
package com.AlnoRo.WaveControlLibrary;

import android.view.View;
import android.widget.CheckBox;

/**
 * Listener for the ACK Tone box. onClick casts the clicked view, so attach it only to a CheckBox,
 * and only while the fragment has an activity.
 */
class AckToneListener implements View.OnClickListener
{
  /**
   * Each click looks up the current activity through this fragment instead of keeping an activity
   * reference.
   */
  final WaveControlActivity.SettingsFragment fragment;

  AckToneListener(WaveControlActivity.SettingsFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public void onClick(View v)
  {
	  
	  //Check to see if the ACK Tone box is checked
      //If it is, we want to be able to play the acknowledgment tones
      //If it isn't, we don't want to play the tones

      CheckBox chkAckTone = (CheckBox)v;
      // Set the activity field and mProximityControl together so the two stay in agreement.
      if (chkAckTone.isChecked() == true) {
          ((WaveControlActivity) fragment.getActivity()).ackTone = true;
          ((WaveControlActivity) fragment.getActivity()).mProximityControl.setAckTone(true);
      } else {
          ((WaveControlActivity) fragment.getActivity()).ackTone = false;
          ((WaveControlActivity) fragment.getActivity()).mProximityControl.setAckTone(false);
      }
		
		
  }
  
}
