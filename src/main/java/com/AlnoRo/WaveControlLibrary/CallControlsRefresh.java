/*
 * Runnable that CallControlsListener posts after switching phone controls on. It only changes the
 * Pocket Mode box's checked state, because the listener has already written the pocketMode flag
 * and the screen-on setting.
 */
package com.AlnoRo.WaveControlLibrary;

import android.widget.CheckBox;

class CallControlsRefresh implements Runnable
{
  final CallControlsListener outer;

  CallControlsRefresh(CallControlsListener outer)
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
