/*
 * Adds three behaviors to ViewPager. setCurrentItem(int) sends out-of-range indexes back to 0, a
 * flag can block all touch handling, and a listener added at construction calls RefreshPoint on
 * every page selection.
 */
package com.ixtefen.plugin.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that goes round to the first page after the last, can be kept from swiping, and
 * tells its RefreshPoint after each page change.
 */
public class CycleViewPager extends ViewPager {

	public interface RefreshPoint {
		void resetPoint();
	}

	private RefreshPoint refreshPoint;

	private boolean canScroll = true;

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The callback can be null until registerCallBack runs, and it can be replaced
				// later.
				if (refreshPoint != null) {
					refreshPoint.resetPoint();
				}
			}
		});
	}

	public void registerCallBack(RefreshPoint refreshPoint) {
		this.refreshPoint = refreshPoint;
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public void setCurrentItem(int item) {
		// With 3 pages, setCurrentItem(3) shows page 0. Negative indexes and the two-argument
		// overload are left unchanged.
		if (getAdapter() != null && item >= getAdapter().getCount()) {
			item = 0;
		}
		super.setCurrentItem(item);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With canScroll false both methods return false, so swipes never move pages.
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}
}
