/*
 * Base pager for pages of favorite-app slots. The full constructor creates the page adapter and
 * records the column and page counts. Subclasses build one page per index through newFavAppsPage
 * inside loadGroupApps and then attach the adapter. A slot array sized columns times pages can be
 * handed in beforehand so that loading reuses it.
 */
package dallador.android.switchapps.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import dallador.android.switchapps.FavAppInfo;
import dallador.android.switchapps.FavoriteApps;
import dallador.android.switchapps.FavoriteAppsPageView;
import dallador.android.switchapps.FavoriteAppsPagerAdapter;

public abstract class AbstractFavoriteViewPager extends ViewPager {
	protected int maxColumn;
	protected int maxPage;
	protected FavoriteApps favoriteApps;
	protected FavoriteAppsPagerAdapter mAdapter;

	/**
	 * Indexed by slot position; stays null until set here or filled by a subclass's loadGroupApps.
	 */
	protected FavAppInfo[] mAppQueryCaches;

	public AbstractFavoriteViewPager(Context context) {
		super(context);
	}

	public AbstractFavoriteViewPager(Context context, FavoriteApps favoriteApps, int maxColumn, int maxPage) {
		super(context);
		mAdapter = new FavoriteAppsPagerAdapter(this);
		this.favoriteApps = favoriteApps;
		this.maxColumn = maxColumn;
		this.maxPage = maxPage;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAppQueryCaches(FavAppInfo[] cache) {
		mAppQueryCaches = cache;
	}

	protected abstract FavoriteAppsPageView newFavAppsPage(FavAppInfo[] appInfoList, int maxColumn, int pageNum);

	public abstract void loadGroupApps();

}
