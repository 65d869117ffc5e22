/*
 * Sends the user home, choosing the target activity by Util.isOnLauncher, and ignores an
 * ActivityNotFoundException so a missing target does nothing.
 */
package dallador.android.switchapps.command;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import dallador.android.switchapps.DummySwitchActivity;
import dallador.android.switchapps.utils.Util;

public class HomeCommand implements ActionCommandManager.ActionCommand {

	private Context mContext;

	public HomeCommand(Context context) {
		mContext = context;
	}

	@Override
	public void doAction() {

		Intent intent;

		// Away from the launcher it starts DummySwitchActivity with swipe_mode 4 and task_id -1 as
		// extras for that activity to act on; on the launcher the standard home intent is used.
		if (!Util.isOnLauncher(mContext)) {

			intent = new Intent(mContext, DummySwitchActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is set in both branches because starting an activity from a
			// context that is not an activity requires it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("swipe_mode", (short) 4);
			intent.putExtra("task_id", -1);

		} else {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}

		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {

		}

	}

	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

}
