package dallador.android.switchapps;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Horizontal pages of favourite slots, in the order they were added.
 */
public class FavoriteAppsPagerAdapter extends PagerAdapter {
	private final ViewPager pager;
	private final ArrayList<View> pages = new ArrayList<View>();

	public FavoriteAppsPagerAdapter(ViewPager pager) {
		this.pager = pager;
	}

	public void addPage(View page) {
		pages.add(page);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		pager.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		pager.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
