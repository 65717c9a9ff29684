/*
 * Info-tab button that flips the bound ProximityControl's sensor-test flag. Turning the test on
 * starts SensorSetup from the fragment; that screen reports back through the SETUP broadcast.
 */
package com.AlnoRo.WaveControlLibrary;

import android.content.Intent;
import android.view.View;

/**
 * Toggles the sensor test. Switching it on also opens SensorSetup. Switching it off only clears
 * the flag and opens no screen.
 */
class SensorTestListener
  implements View.OnClickListener
{
  final WaveControlActivity.InfoFragment fragment;

  SensorTestListener(WaveControlActivity.InfoFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    // The service's current flag picks the branch, so each click inverts it.
    if (((WaveControlActivity)this.fragment.getActivity()).mProximityControl.getSensorTest())
    {
      ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.setSensorTest(false);
    }
    else
    {
      ((WaveControlActivity)this.fragment.getActivity()).mProximityControl.setSensorTest(true);
      // The activity is looked up again on each call, so the handler works whichever activity
      // instance currently hosts the fragment.
      Intent intent = new Intent(((WaveControlActivity)this.fragment.getActivity()).getApplicationContext(), SensorSetup.class);
      // Started from the fragment, which must still be attached to its activity.
      this.fragment.startActivity(intent);
    }
  }
}
