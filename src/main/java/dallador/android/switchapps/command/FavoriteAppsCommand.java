/*
 * Opens the favorite apps view by passing its stored context to FavoriteApps.show; setContext
 * replaces the context used by later actions.
 */
package dallador.android.switchapps.command;

import android.content.Context;

import dallador.android.switchapps.FavoriteApps;

public class FavoriteAppsCommand implements ActionCommandManager.ActionCommand {

	private Context mContext;

	FavoriteAppsCommand(Context context) {
		mContext = context;
	}

	@Override
	public void doAction() {
		FavoriteApps.show(mContext);
	}
	
	public void setContext(Context context) {
		mContext = context;
	}
	
	public Context getContext() {
		return mContext;
	}

}
