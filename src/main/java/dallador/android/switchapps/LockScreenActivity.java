/*
 * Locks the screen as soon as it opens and then finishes at once, first asking the user to make
 * the app a device administrator if it is not one yet.
 */
package dallador.android.switchapps;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class LockScreenActivity extends Activity {
	private DevicePolicyManager mDPM;
	private ComponentName mAdminComponent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDPM = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
		mAdminComponent = new ComponentName(this, SwitchAppsDeviceAdminReceiver.class);
		lockScreen();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Lock screen using Android Device administration API. 
	 */
	private void lockScreen(){
		// Without active admin rights lockNow cannot be used, so the system prompt to grant them
		// is launched instead and the screen is not locked this time.
		if (!mDPM.isAdminActive(mAdminComponent)) {
			addDeviceAdmin();
		} else {
			mDPM.lockNow();
			// On API level 15, call lockNow again after 1 sec.
			if(Build.VERSION.SDK_INT==Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				// The second lockNow runs on a background thread after a one-second sleep; if the
				// sleep is interrupted, that second lock is skipped.
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							mDPM.lockNow();
						} catch (InterruptedException ex) {
						}
					}
				};
				thread.start();
			}
		}
	}
	
	/**
	 * Add this app as a device administrator
	 */
	private void addDeviceAdmin(){
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminComponent);
		startActivityForResult(intent, 0);
	}
}
