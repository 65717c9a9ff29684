/*
 * Click handler that writes the Headphones Exit checkbox's new state to the activity's
 * headphonesExit field first and then to the proximity control's matching setting. The value comes
 * from isChecked after the click has toggled the box, so repeated clicks alternate true and false.
 */
package com.AlnoRo.WaveControlLibrary;

import android.view.View;
import android.widget.CheckBox;

/**
 * Listener for the Headphones Exit box. It casts the clicked view to CheckBox and needs the
 * fragment attached to a WaveControlActivity.
 */
class HeadphonesExitListener implements View.OnClickListener
{
  /**
   * Every click resolves the activity through this fragment instead of caching it.
   */
  final WaveControlActivity.SettingsFragment fragment;

  HeadphonesExitListener(WaveControlActivity.SettingsFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public void onClick(View v)
  {
	  
	//Check to see if the Headphones Exit box is checked
      //If it is, we want to exit when the headphones are unplugged
      //If it is not checked, we don't want to exit
      
      CheckBox chkHeadphonesExit = (CheckBox)v;
      // The headphonesExit field and mProximityControl are always set to the same value in both
      // branches.
      if (chkHeadphonesExit.isChecked() == true) {
          ((WaveControlActivity) fragment.getActivity()).headphonesExit = true;
          ((WaveControlActivity) fragment.getActivity()).mProximityControl.setHeadphonesExit(true);
      } else {
          ((WaveControlActivity) fragment.getActivity()).headphonesExit = false;
          ((WaveControlActivity) fragment.getActivity()).mProximityControl.setHeadphonesExit(false);
      }
		
		
  }
  
}
