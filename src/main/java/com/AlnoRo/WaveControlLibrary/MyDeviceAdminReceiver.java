package com.AlnoRo.WaveControlLibrary;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin (force-lock policy) that lets the service's screen toggle lock the screen.
 */
public class MyDeviceAdminReceiver extends DeviceAdminReceiver {
}
