package com.AlnoRo.WaveControlLibrary;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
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
    CheckBox checkBox = (CheckBox)v;
    boolean checked = checkBox.isChecked();
    if (checked)
    {
      // ask the user to grant device admin rights
      Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
      String adminKey = "android.app.extra.DEVICE_ADMIN";
      ComponentName deviceAdmin = ((WaveControlActivity)this.fragment.getActivity()).demoDeviceAdmin;
      intent.putExtra(adminKey, deviceAdmin);
      String explanationKey = "android.app.extra.ADD_EXPLANATION";
      String explanation = this.fragment.getString(R.string.device_admin_explanation);
      intent.putExtra(explanationKey, explanation);
      // The user's answer comes back to this fragment's onActivityResult with request code 23.
      this.fragment.startActivityForResult(intent, 23);
    }
    else
    {
      // The admin component is built from the base context and the receiver class, which is the
      // identity the policy manager checks.
      ComponentName devAdminReceiver = new ComponentName(((WaveControlActivity)this.fragment.getActivity()).getBaseContext(), MyDeviceAdminReceiver.class);
      DevicePolicyManager dpm = (DevicePolicyManager)((WaveControlActivity)this.fragment.getActivity()).getBaseContext().getSystemService("device_policy");
      dpm.removeActiveAdmin(devAdminReceiver);
    }
  }
}
