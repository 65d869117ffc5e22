/*
 * Removes this app's device admin status, which Android requires before an admin app can be
 * uninstalled. It then opens the system uninstall screen for this package and finishes at once.
 */
package dallador.android.switchapps;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

public class UninstallActivity extends SherlockActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ComponentName mAdminComponent = new ComponentName(this, SwitchAppsDeviceAdminReceiver.class);
		DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Deactivation is skipped when the admin is not active.
		if (mDPM.isAdminActive(mAdminComponent)) {
			mDPM.removeActiveAdmin(mAdminComponent);
		}
		
		Uri packageUri = Uri.parse("package:dallador.android.switchapps");
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
		startActivity(uninstallIntent);
		// Finishes immediately so that only the uninstall screen stays visible.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
