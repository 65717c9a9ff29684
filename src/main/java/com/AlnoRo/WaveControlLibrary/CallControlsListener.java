/*
 * Click handler for the phone screen controls checkbox. Turning it on writes usePhoneControls to
 * the activity and to the proximity control, clears the activity's pocketMode flag and calls
 * setScreenOnMode(false). It then posts a CallControlsRefresh to untick the Pocket Mode box.
 * Turning it off only writes usePhoneControls. PocketModeListener does the reverse and clears
 * usePhoneControls when Pocket Mode goes on.
 */
package com.AlnoRo.WaveControlLibrary;

import android.view.View;
import android.widget.CheckBox;

class CallControlsListener implements View.OnClickListener
{
  /**
   * Used on every click, and by CallControlsRefresh through its outer field.
   */
  final WaveControlActivity.SettingsFragment fragment;

  CallControlsListener(WaveControlActivity.SettingsFragment fragment)
  {
    this.fragment = fragment;
  }
  
  /**
   * Phone controls and Pocket Mode are kept apart: turning phone controls on also unchecks Pocket
   * Mode.
   */
  public void onClick(View v)
  {
	  
	//Check to see if the user enables or disables phone screen controls.
    CheckBox chkPhoneControls = (CheckBox)v;
    // Turning phone controls off leaves the Pocket Mode box as it is. Only the on branch posts the
    // uncheck.
    if (chkPhoneControls.isChecked() == true) {
        ((WaveControlActivity) fragment.getActivity()).usePhoneControls = true;
        ((WaveControlActivity) fragment.getActivity()).mProximityControl.setUsePhoneControls(true);
        ((WaveControlActivity) fragment.getActivity()).pocketMode = false;
        ((WaveControlActivity) fragment.getActivity()).mProximityControl.setScreenOnMode(false);
        
        //Uncheck the Pocket Mode check box on the UI thread when Phone controls mode is turned on
        ((WaveControlActivity) fragment.getActivity()).runOnUiThread(new CallControlsRefresh(this));
        
    } else {
        ((WaveControlActivity) fragment.getActivity()).usePhoneControls = false;
        ((WaveControlActivity) fragment.getActivity()).mProximityControl.setUsePhoneControls(false);
    }
		
		
  }
  
}
