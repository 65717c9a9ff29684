/*
 * Click handler for the lay-flat checkbox that passes its new checked state to the proximity
 * control's setPhoneFlatMode and to the activity's phoneFlatMode field. Unlike the pocket-mode and
 * call-control handlers, it clears no other option and posts no UI refresh.
 */
package com.AlnoRo.WaveControlLibrary;

import android.view.View;
import android.widget.CheckBox;

/**
 * Listener for the lay flat box. It casts the clicked view to CheckBox.
 */
class PhoneFlatModeListener implements View.OnClickListener
{
  /**
   * Reached through on every click. A detached fragment leaves no activity to write to.
   */
  final WaveControlActivity.SettingsFragment fragment;

  PhoneFlatModeListener(WaveControlActivity.SettingsFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public void onClick(View v)
  {
	  
	//Check to see if the user enables or disables "lay flat" mode.
      CheckBox chkPlaceFlat = (CheckBox)v;
      // The same on/off value goes to mProximityControl and phoneFlatMode. Here mProximityControl
      // is set first.
      if (chkPlaceFlat.isChecked() == true) {
          ((WaveControlActivity) fragment.getActivity()).mProximityControl.setPhoneFlatMode(true);
          ((WaveControlActivity) fragment.getActivity()).phoneFlatMode = true;
      } else {
          ((WaveControlActivity) fragment.getActivity()).mProximityControl.setPhoneFlatMode(false);
          ((WaveControlActivity) fragment.getActivity()).phoneFlatMode = false;
      }
		
		
  }
  
}
