/*
 * Fills the favorite pager from stored default-group entries. The first load reads up to columns
 * times pages rows from the database into a slot-indexed array that also becomes the cache, and
 * later loads reuse that cache without touching the database. Each page then takes its run of
 * slots, with empty slots given a placeholder entry, reloads its apps and is added to the adapter.
 */
package dallador.android.switchapps.view;

import android.content.Context;
import android.database.Cursor;

import dallador.android.switchapps.FavAppInfo;
import dallador.android.switchapps.FavAppsDBAdapter;
import dallador.android.switchapps.FavoriteApps;
import dallador.android.switchapps.FavoriteAppsPageView;

public class DefaultFavoriteViewPager extends AbstractFavoriteViewPager {

	public DefaultFavoriteViewPager(Context context) {
		super(context);
	}

	public DefaultFavoriteViewPager(Context context, FavoriteApps favoriteApps, int maxColumn, int maxPage) {
		super(context, favoriteApps, maxColumn, maxPage);
	}

	public void loadGroupApps() {
		int maxPosition = maxColumn * maxPage;
		FavAppInfo[] appInfoList = new FavAppInfo[maxPosition];
		if (mAppQueryCaches == null) {
			mAppQueryCaches = new FavAppInfo[maxPosition];
			for (int i = 0; i < maxPosition; i++) {
				mAppQueryCaches[i] = null;
				appInfoList[i] = null;
			}

			//read database
			FavAppsDBAdapter dbAdapter = new FavAppsDBAdapter(getContext());
			dbAdapter.open();

			Cursor c = dbAdapter.getGroupDefaultApps(maxPosition);
			int count = c.getCount();
			for (int i = 0; i < count; i++) {
				c.moveToNext();
				int position = c.getInt(c.getColumnIndex("position"));
				int type = c.getInt(c.getColumnIndex("type"));
				int group = c.getInt(c.getColumnIndex("_group"));
				String val1 = c.getString(c.getColumnIndex("val1"));
				String val2 = c.getString(c.getColumnIndex("val2"));
				// Rows whose position lies outside the grid are skipped: with 2 columns and 3
				// pages (6 slots), a row at position 8 is dropped. A later row at the same
				// position replaces an earlier one.
				if (position >= maxPosition) {
					continue;
				}
				FavAppInfo appInfo = new FavAppInfo(position, type, group, val1, val2);
				appInfoList[position] = appInfo;
				mAppQueryCaches[position] = appInfo;
			}
			c.close();
			dbAdapter.close();
		} else {
			// Uses the cached array itself, so the pages read the same entries the cache holds.
			appInfoList = mAppQueryCaches;
		}

		for (int pageNum = 0; pageNum < maxPage; pageNum++) {

			FavoriteAppsPageView groupViewPage = newFavAppsPage(appInfoList, maxColumn, pageNum);
			groupViewPage.reloadApps();
			mAdapter.addPage(groupViewPage);
		}
		// Attached only after every page has been added.
		setAdapter(mAdapter);
	}

	@Override
	protected FavoriteAppsPageView newFavAppsPage(FavAppInfo[] appInfoList, int maxColumn, int pageNum) {
		FavoriteAppsPageView groupViewPage = new FavoriteAppsPageView(getContext(), favoriteApps, maxColumn, pageNum);
		for (int j = 0; j < maxColumn; j++) {
			// Positions run page by page: with 4 columns, page 1 covers positions 4 to 7.
			int position = pageNum * maxColumn + j;
			FavAppInfo appInfo = appInfoList[position];
			if (appInfo == null) {
				// empty slot
				FavAppInfo defaultApp = new FavAppInfo(position, 2, 0, "", "");
				appInfo = defaultApp;
			}
			groupViewPage.addFavouriteApp(appInfo, j);
		}
		return groupViewPage;
	}
}
