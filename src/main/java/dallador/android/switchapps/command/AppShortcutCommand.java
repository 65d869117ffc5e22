/*
 * Launches the stored package through its launch intent, doing nothing when the package has none
 * and swallowing any exception the launch throws.
 */
package dallador.android.switchapps.command;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AppShortcutCommand implements ActionCommandManager.ActionCommand {
	
	private Context mContext;
	private String mPackageName;
	
	public AppShortcutCommand(Context context, String packageName) {
		mContext = context;
		mPackageName = packageName;
	}

	@Override
	public void doAction() {
		PackageManager pm = mContext.getPackageManager();
		
		try {
			Intent intent = pm.getLaunchIntentForPackage(mPackageName);

			// getLaunchIntentForPackage returns null for a package with no launcher activity or
			// one that is not installed.
			if (intent != null) {
				mContext.startActivity(intent);
			}

		} catch (Exception e) {

		}

	}

}
