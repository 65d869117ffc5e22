package dallador.android.switchapps;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Horizontal pages of favourite slots, in the order they were added.
 */
public class FavoriteAppsPagerAdapter extends FavoriteVerticlePagerAdapter {

	public FavoriteAppsPagerAdapter(ViewPager pager) {
	}

	public void addPage(View page) {
		addView(page);
	}
}
