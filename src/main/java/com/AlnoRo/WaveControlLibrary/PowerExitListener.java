/*
 * Click handler that copies the Power Exit checkbox's new state into the activity's powerExit
 * field and then into the proximity control. isChecked is read after the click has toggled the
 * box, so each click writes the state the user just chose rather than flipping a stored flag.
 */
package com.AlnoRo.WaveControlLibrary;

import android.view.View;
import android.widget.CheckBox;

/**
 * Listener for the Power Exit box. It must be attached only to a CheckBox, because onClick casts
 * the clicked view.
 */
class PowerExitListener implements View.OnClickListener
{
  /**
   * Resolved to its activity on every click.
   */
  final WaveControlActivity.SettingsFragment fragment;

  PowerExitListener(WaveControlActivity.SettingsFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public void onClick(View v)
  {
	  
	//Check to see if the Power Exit box is checked
      //If it is, we want to be able to exit when the power button is pressed
      //If it isn't, we do not want to exit

      CheckBox chkPowerExit = (CheckBox)v;
      // Both the activity's powerExit field and mProximityControl get the same value, keeping them
      // in step.
      if (chkPowerExit.isChecked() == true) {
          ((WaveControlActivity) fragment.getActivity()).powerExit = true;
          ((WaveControlActivity) fragment.getActivity()).mProximityControl.setPowerExit(true); 
      } else {
          ((WaveControlActivity) fragment.getActivity()).powerExit = false;
          ((WaveControlActivity) fragment.getActivity()).mProximityControl.setPowerExit(false); 
      }
		
		
  }
  
}
