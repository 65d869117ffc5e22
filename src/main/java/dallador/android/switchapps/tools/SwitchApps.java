/*
 * Decides whether the paid features apply by comparing the signatures of two packages, and removes
 * those features again. resetToFreeVersion deletes gesture and feature settings from two
 * preference files, turns the matching flags off on the running button when one exists, commits
 * both files, then has the action command manager reload.
 */
package dallador.android.switchapps.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import dallador.android.switchapps.R;
import dallador.android.switchapps.SwitcherButton;
import dallador.android.switchapps.command.ActionCommandManager;

public class SwitchApps {

	public static boolean isProVersion(Context context) {
		// Returns true only when the package manager reports both packages signed with matching
		// certificates; any other result, including an unknown package, gives false.
		if(context.getPackageManager().checkSignatures("dallador.android.switchapps", "dallador.android.switchappskey") == PackageManager.SIGNATURE_MATCH) {
			return true;
		}
		return false;
	}

	public static void resetToFreeVersion(Context context) {
		SharedPreferences mShared = context.getSharedPreferences("pro_settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mShared.edit();
		editor.remove("single_click");
		editor.remove("double_click");
		editor.remove("long_click");
		editor.remove("swipe_left");
		editor.remove("swipe_right");
		editor.remove("swipe_down");
		editor.remove("swipe_up");
		editor.commit();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = prefs.edit();
		editor.remove("auto_light");
		editor.remove("multitouch_support");
		if (SwitcherButton.instance != null) {
			SwitcherButton.instance.multitouchSupport = false;
		}
		editor.remove(context.getString(R.string.key_adjust_on_idle));
		if (SwitcherButton.instance != null) {
			SwitcherButton.instance.setAdjustOnIdle(false);
		}
		editor.remove(context.getString(R.string.key_fullscreen_hide));
		if (SwitcherButton.instance != null) {
			SwitcherButton.instance.mHideFullscreen = false;
		}

		editor.commit();

		// Runs after both commits, so the reload reads preferences with the gesture keys already
		// removed.
		ActionCommandManager.getInstance(context).loadActionCommand();
	}
}
