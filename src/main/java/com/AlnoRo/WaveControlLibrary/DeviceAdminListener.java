/*
 * Click handler for the device-admin checkbox that uses DevicePolicyManager in both directions.
 * Checking the box grants nothing by itself: it only launches the system's add-admin screen, and
 * the user answers there. Unchecking revokes at once through removeActiveAdmin. The box can
 * therefore show ticked while admin rights are not yet active, for example if the user declines on
 * the system screen.
 */
package com.AlnoRo.WaveControlLibrary;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

/**
 * Ticking the box asks the system to make demoDeviceAdmin an active device admin and shows the
 * explanation text. Unticking it removes MyDeviceAdminReceiver as an active admin.
 */
class DeviceAdminListener
  implements View.OnClickListener
{
  final WaveControlActivity.SettingsFragment fragment;

  DeviceAdminListener(WaveControlActivity.SettingsFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View v)
  {
    // isChecked reads the state after the click toggled the box, so a tick means the user wants
    // admin rights.
    if (((CheckBox)v).isChecked())
    {
      // ask the user to grant device admin rights
      Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
      // demoDeviceAdmin is read from the activity and passed unchanged as the component to enable.
      ComponentName deviceAdmin = ((WaveControlActivity)this.fragment.getActivity()).demoDeviceAdmin;
      intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
      // The system add-admin screen shows this string next to the request.
      String explanation = this.fragment.getString(R.string.device_admin_explanation);
      intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, explanation);
      // The user's answer comes back to this fragment's onActivityResult with ACTIVATION_REQUEST.
      this.fragment.startActivityForResult(intent, ProximityControl.ACTIVATION_REQUEST);
    }
    else
    {
      // The admin component is built from the base context and the receiver class, which is the
      // identity the policy manager checks.
      ComponentName devAdminReceiver = new ComponentName(((WaveControlActivity)this.fragment.getActivity()).getBaseContext(), MyDeviceAdminReceiver.class);
      // The policy manager is fetched from the base context on each unchecking click, not cached.
      DevicePolicyManager dpm = (DevicePolicyManager)((WaveControlActivity)this.fragment.getActivity()).getBaseContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
      dpm.removeActiveAdmin(devAdminReceiver);
    }
  }
}
