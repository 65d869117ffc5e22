package dallador.android.switchapps;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages that are views, in the order they were added: the favourite panel's vertical pages (the
 * app pager, then the settings pager), and its pages of slots.
 */
public class FavoriteVerticlePagerAdapter extends PagerAdapter {
	private final ArrayList<View> views = new ArrayList<View>();

	public void addView(View view) {
		views.add(view);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
