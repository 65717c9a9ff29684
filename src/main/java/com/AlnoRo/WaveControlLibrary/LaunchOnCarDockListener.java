/*
 * Click handler for the car-dock launch checkbox that stores its new checked state in the
 * activity's launchOnCarDock field. The value is read after the click has already toggled the box,
 * so checked means the user just turned the option on.
 */
package com.AlnoRo.WaveControlLibrary;

import android.view.View;
import android.widget.CheckBox;

/**
 * Listener for the Car Mode launch box. It casts the clicked view to CheckBox.
 */
class LaunchOnCarDockListener implements View.OnClickListener
{
  /**
   * Used on every click to reach the hosting WaveControlActivity, which must be attached.
   */
  final WaveControlActivity.SettingsFragment fragment;

  LaunchOnCarDockListener(WaveControlActivity.SettingsFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public void onClick(View v)
  {
	  
	//Check to see if the Car Mode launch box is checked
      //If it is, we want to launch the app when the car dock is powered on
      //If it is not checked, we don't want to launch the app on car dock power on

      CheckBox launchOnCarDockBOX = (CheckBox)v;
      // Only the activity's launchOnCarDock field changes here. Unlike the other boxes, nothing is
      // passed to mProximityControl.
      if (launchOnCarDockBOX.isChecked() == true) {
          ((WaveControlActivity) fragment.getActivity()).launchOnCarDock = true;
      }
      else {
          ((WaveControlActivity) fragment.getActivity()).launchOnCarDock = false;
      }
		
		
  }
  
}
