package com.AlnoRo.WaveControlLibrary;

import android.widget.CheckBox;

class WaveControlActivity$SettingsFragment$8$1 implements Runnable
{
  final WaveControlActivity$SettingsFragment$8 outer;

  WaveControlActivity$SettingsFragment$8$1(WaveControlActivity$SettingsFragment$8 outer)
  {
    this.outer = outer;
  }
  
  /**
   * Needs a CheckBox with id cbPocketMode in the activity's layout. It is posted so the change
   * runs on the UI thread.
   */
  public void run()
  {
	//Uncheck the Pocket Mode check box when Phone controls mode is turned on
    ((CheckBox) ((WaveControlActivity) outer.fragment.getActivity()).findViewById(R.id.cbPocketMode)).setChecked(false);
		
		
  }
  
}
