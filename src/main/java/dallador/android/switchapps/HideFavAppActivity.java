/*
 * Marks one favourite slot as hidden in the database, shows the favourites again and finishes
 * without a screen of its own. An intent with no position just finishes.
 */
package dallador.android.switchapps;

import android.app.Activity;
import android.os.Bundle;

public class HideFavAppActivity extends Activity {
	
	private int favAppPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// -1 is the default when the intent carries no app_position extra.
		favAppPosition = getIntent().getIntExtra("app_position", -1);
		if(favAppPosition == -1) {
			finish();
		} else {
			FavAppsDBAdapter dbAdapter = new FavAppsDBAdapter(this);
			dbAdapter.open();
			// mark the slot as hidden (type 1) in the fixed group (0)
			dbAdapter.updateApp(favAppPosition, 1, 0, "", "");
			dbAdapter.close();
			
			FavoriteApps.showFavouriteApps(this,favAppPosition);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
