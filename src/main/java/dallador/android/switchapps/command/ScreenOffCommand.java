/*
 * Starts LockScreenActivity without animation in a new task, which a context that is not an
 * activity requires. Unlike HomeCommand, it does not catch the exception a failed start throws.
 */
package dallador.android.switchapps.command;

import android.content.Context;
import android.content.Intent;

import dallador.android.switchapps.LockScreenActivity;

public class ScreenOffCommand implements ActionCommandManager.ActionCommand {

	private Context mContext;

	public ScreenOffCommand(Context context) {
		mContext = context;
	}

	@Override
	public void doAction() {
		Intent intent = new Intent(mContext, LockScreenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
