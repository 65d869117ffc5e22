/*
 * Clears the favourite slot given by the "app_position" extra, then reopens the favourites list at
 * that position and finishes.
 */
package dallador.android.switchapps;

import android.app.Activity;
import android.os.Bundle;

public class RemoveFavAppActivity extends Activity {
	private int favAppPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		favAppPosition = getIntent().getIntExtra("app_position", -1);
		
		// A missing extra yields -1, so the activity just closes without touching the database.
		if(favAppPosition == -1){
			finish();
		}
		else{
			// Removing the app from the Favorite Apps list
			FavAppsDBAdapter dbAdapter = new FavAppsDBAdapter(this);
			dbAdapter.open();
			dbAdapter.updateApp(favAppPosition, 2, 0, "", "");
			dbAdapter.close();
			
			// Show the Favorite Apps list
			FavoriteApps.showFavouriteApps(this, favAppPosition);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
