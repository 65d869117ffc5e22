/*
 * Stand-in for a vertical pager library that no registry serves, written from its one caller
 * (FavoriteApps): it shows one page of a PagerAdapter at a time, and a vertical swipe moves to the
 * next page (finger up) or the previous one (finger down) and tells onPageSelected.
 */
package com.sonc.util.verticalviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class VerticalViewPager extends FrameLayout {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private final int touchSlop;
	private PagerAdapter adapter;
	private OnPageChangeListener listener;
	private int currentItem;
	private float downX, downY;

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds every page of the adapter at once and shows the first.
	 */
	public void setAdapter(PagerAdapter adapter) {
		removeAllViews();
		this.adapter = adapter;
		for (int i = 0; i < adapter.getCount(); i++) {
			adapter.instantiateItem(this, i);
		}
		currentItem = 0;
		showCurrentItem();
	}

	private void setCurrentItem(int item) {
		if (adapter == null || item < 0 || item >= getChildCount()) {
			return;
		}
		currentItem = item;
		showCurrentItem();
		if (listener != null) {
			listener.onPageSelected(item);
		}
	}

	private void showCurrentItem() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == currentItem ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Takes over a touch once it travels further vertically than horizontally, past the slop.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			float dy = Math.abs(event.getY() - downY);
			return dy > touchSlop && dy > Math.abs(event.getX() - downX);
		default:
			return false;
		}
	}

	/**
	 * The down point is the one onInterceptTouchEvent kept: a view group asks it on every down.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = event.getY() - downY;
			if (dy < -touchSlop) {
				setCurrentItem(currentItem + 1);
			} else if (dy > touchSlop) {
				setCurrentItem(currentItem - 1);
			}
		}
		return true;
	}
}
