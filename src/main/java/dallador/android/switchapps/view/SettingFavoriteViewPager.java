/*
 * Fills the pager with settings shortcuts instead of stored entries. Each slot's type comes from a
 * fixed ordered list of shortcut types, and slots past the end of that list get type 1. Every page
 * is added to the favorite apps' setting-page receiver list, reloaded, and then added to the
 * adapter.
 */
package dallador.android.switchapps.view;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

import dallador.android.switchapps.FavAppInfo;
import dallador.android.switchapps.FavoriteApps;
import dallador.android.switchapps.FavoriteAppsPageView;

public class SettingFavoriteViewPager extends AbstractFavoriteViewPager {

	public SettingFavoriteViewPager(Context context) {
		super(context);
	}

	public SettingFavoriteViewPager(Context context, FavoriteApps favoriteApps, int maxColumn, int maxPage) {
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
		} else {
			appInfoList = mAppQueryCaches;
		}
		for (int pageNum = 0; pageNum < maxPage; pageNum++) {
			FavoriteAppsPageView groupViewPage = newFavAppsPage(appInfoList, maxColumn, pageNum);

			// Each page is added to this shared list before its first reload.
			favoriteApps.getFavAppSettingPageReceivers().add(groupViewPage);
			groupViewPage.reloadApps();
			mAdapter.addPage(groupViewPage);
		}
		setAdapter(mAdapter);
	}

	@Override
	protected FavoriteAppsPageView newFavAppsPage(FavAppInfo[] appInfoList, int maxColumn, int pageNum) {
		FavoriteAppsPageView groupViewPage = new FavoriteAppsPageView(getContext(), favoriteApps, maxColumn, pageNum);

		// setting shortcut types, in display order
		ArrayList<Integer> settingAppTypes = new ArrayList<Integer>();
		settingAppTypes.add(3);
		settingAppTypes.add(6);
		settingAppTypes.add(4);
		settingAppTypes.add(7);

		// Type 5 is listed only below Jelly Bean MR1, so on newer versions types 8 and 9 move one
		// slot earlier.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			settingAppTypes.add(5);
		}

		settingAppTypes.add(8);
		settingAppTypes.add(9);
		int appTypeLength = settingAppTypes.size();

		for (int j = 0; j < maxColumn; j++) {
			int position = pageNum * maxColumn + j;
			FavAppInfo appInfo = appInfoList[position];
			// The list is indexed by overall position, not column. With 4 columns on a newer
			// device, page 0 gets types 3, 6, 4, 7 and page 1 gets 8, 9, 1, 1. Every entry uses
			// group 1 and empty values.
			appInfo = new FavAppInfo(position, position < appTypeLength ? settingAppTypes.get(position) : 1, 1, "", "");
			groupViewPage.addFavouriteApp(appInfo, j);
		}
		return groupViewPage;
	}
}
