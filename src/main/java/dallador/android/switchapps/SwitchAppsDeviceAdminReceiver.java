/*
 * Empty admin receiver, named as the component when admin rights are requested.
 */
package dallador.android.switchapps;

import android.app.admin.DeviceAdminReceiver;

public class SwitchAppsDeviceAdminReceiver extends DeviceAdminReceiver {
}
