/*
 * Lets the user pick a launcher app from a grid, either to save it into a favorite slot in the
 * database or to return its package name to the calling activity. onCreate reads the slot
 * position, group, shortcut flag and event id from the launching intent, queries the launcher
 * activities and starts a background task. That task sorts the list by label and fills a parallel
 * cache of labels and icons. The grid adapter reads from that cache through getPackageAppCache,
 * and a tap on a cell passes its position to selectFavoriteApp, which stores or returns the choice
 * and then closes the activity.
 */
package dallador.android.switchapps;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.Collections;
import java.util.List;

public class FavoriteAppsActivity extends SherlockActivity {
	public static final String VAR_APP_POSITION = "app_position";
	public static final String VAR_APP_GROUP = "app_group";

	private int favAppPosition;
	private int favAppGroup;
	private GridView favGrid;
	private PackageManager pm;

	private SelectFavoriteAppsAdapter adapter;
	private List<ResolveInfo> pkgAppsList;
	private AsyncTask<?, ?, ?> localCacheThread;
	private PackageAppCache[] pkgAppCacheList;
	private boolean appShortcut;
	private int eventId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActionBar mAB = getSupportActionBar();
		mAB.setDisplayHomeAsUpEnabled(true);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_select_app);

		favGrid = (GridView) findViewById(R.id.favGrid);
		pm = getPackageManager();

		Intent intent = getIntent();
		favAppPosition = intent.getIntExtra(VAR_APP_POSITION, -1);
		favAppGroup = intent.getIntExtra(VAR_APP_GROUP, -1);
		appShortcut = intent.getBooleanExtra("app_shortcut", false);
		eventId = intent.getIntExtra("event_id", -1);

		// The picker runs in slot mode only when both position and group were supplied, or in
		// shortcut mode; otherwise it closes at once. For example, position 3 with no group and no
		// shortcut flag ends in finish().
		if (favAppPosition != -1 && favAppGroup != -1 || appShortcut) {

			loadApps();
			favGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
										int position, long id) {
					selectFavoriteApp(position);
				}
			});

			// The adapter is set before onPostExecute can run, because that callback is posted to
			// the main thread and only runs after onCreate returns.
			adapter = new SelectFavoriteAppsAdapter();
			favGrid.setAdapter(adapter);

		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (localCacheThread != null) {
			// Cancelling with interruption stops the label and icon loading if the user leaves
			// early; the cache is then dropped so its icons can be released.
			localCacheThread.cancel(true);
		}
		pkgAppCacheList = null;

		super.onDestroy();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			default:
				break;
		}
		// Every menu item is reported as handled, including ones that do nothing.
		return true;
	}

	private void selectFavoriteApp(int position) {
		// The position indexes the sorted list, which is the same order the grid shows once
		// sorting is done.
		ResolveInfo ri = pkgAppsList.get(position);

		// Actually select the favorite app
		if (!appShortcut) {
			FavAppsDBAdapter dba = new FavAppsDBAdapter(
					getApplicationContext());
			dba.open();
			dba.updateApp(favAppPosition, 0, favAppGroup,
					ri.activityInfo.packageName, ri.activityInfo.name);
			dba.close();

			FavoriteApps.showFavouriteApps(getApplicationContext(),
					favAppPosition);
		} else {
			// set the results of the intent
			Intent result = new Intent();
			result.putExtra("package_name", ri.activityInfo.packageName);
			result.putExtra("event_id", eventId);
			// When this activity is embedded in a parent, the result is set on the parent so that
			// the caller receives it.
			if (getParent() == null) {
				setResult(RESULT_OK, result);
			} else {
				getParent().setResult(RESULT_OK, result);
			}
		}

		finish();
	}

	private void loadApps() {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Only activities that declare MAIN with the LAUNCHER category are listed, which matches
		// the apps shown in a home screen.
		pkgAppsList = getApplicationContext().getPackageManager().queryIntentActivities(mainIntent, 0);

		localCacheThread = new LoadCacheThread().execute(null, null);
	}

	// Sorts the launcher apps and loads their labels and icons in the background
	private class LoadCacheThread extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// Sorting happens in place, so after it finishes the list positions follow
			// display-name order.
			Collections.sort(pkgAppsList, new ResolveInfo.DisplayNameComparator(
					pm));

			int localPkgAppSize = pkgAppsList.size();

			// The cache array is parallel to pkgAppsList: entry i holds the label and icon for
			// list item i.
			pkgAppCacheList = new PackageAppCache[localPkgAppSize];

			for (int i = 0; i < localPkgAppSize; i++) {
				pkgAppCacheList[i] = new PackageAppCache();
			}

			for (int i = 0; i < localPkgAppSize; i++) {
				getPackageAppCache(i);
				publishProgress(i);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			adapter.notifyDataSetChanged();
		}

	}

	private class PackageAppCache {

		boolean isloadedCache;
		private Drawable icon;
		private String name;
	}

	private PackageAppCache getPackageAppCache(int position) {
		// While the background task has not yet allocated the cache, this returns null and getView
		// leaves the cell unfilled.
		if (pkgAppCacheList == null || pkgAppCacheList[position] == null)
			return null;
		if (!pkgAppCacheList[position].isloadedCache) {
			// Locking on the entry keeps the background loop and a getView call on the main thread
			// from filling the same entry at the same time.
			synchronized (pkgAppCacheList[position]) {
				ResolveInfo ri = pkgAppsList.get(position);
				if (ri != null) {
					ActivityInfo ai = ri.activityInfo;
					String name = ai.loadLabel(pm).toString();
					Drawable icon = ai.loadIcon(pm);
					pkgAppCacheList[position].icon = icon;
					pkgAppCacheList[position].name = name;
				}
			}
		}
		return pkgAppCacheList[position];
	}

	private class SelectFavoriteAppsAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SelectFavGridIconView v = (SelectFavGridIconView) convertView;

			if (v == null) {
				v = new SelectFavGridIconView(getApplicationContext());
			}

			PackageAppCache pAC = getPackageAppCache(position);
			if (pAC != null) {
				v.setIcon(pAC.icon);
				v.setName(pAC.name);
			}

			// Each cell's icon fades in over 200 ms whenever the cell is bound, whether it is new
			// or recycled.
			AlphaAnimation alfa = new AlphaAnimation(0.0f, 1.0f);
			alfa.setInterpolator(new AccelerateInterpolator());
			alfa.setDuration(200);
			v.iconView.startAnimation(alfa);

			return v;
		}

		@Override
		public int getCount() {
			return pkgAppsList.size();
		}

		@Override
		public Object getItem(int position) {
			return pkgAppsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The list position doubles as the item id.
			return position;
		}

	}

}
