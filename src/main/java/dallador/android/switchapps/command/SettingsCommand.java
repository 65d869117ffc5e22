/*
 * Opens MainPreferenceActivity by handing its intent to SwitcherButton.instance.startIntent with
 * -1 and the swipe direction fixed when the command was built; it does nothing while no
 * SwitcherButton exists.
 */
package dallador.android.switchapps.command;

import android.content.Context;
import android.content.Intent;

import dallador.android.switchapps.MainPreferenceActivity;
import dallador.android.switchapps.SwitcherButton;

public class SettingsCommand implements ActionCommandManager.ActionCommand {

	private Context mContext;
	private short mDirection;

	public SettingsCommand(Context context, short direction) {
		mContext = context;
		mDirection = direction;
	}

	@Override
	public void doAction() {

		Intent intent = new Intent(mContext, MainPreferenceActivity.class);

		if (SwitcherButton.instance != null) {
			SwitcherButton.instance.startIntent(intent, -1, mDirection);
		}

	}

}
