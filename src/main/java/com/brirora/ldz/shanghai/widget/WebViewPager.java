/*
 * A ViewPager that changes how it decides whether a swipe belongs to a scrollable view inside it.
 * When the view checked is itself a WebViewPager, the answer comes from that pager's own
 * horizontal scroll position instead of the default check.
 */
package com.brirora.ldz.shanghai.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WebViewPager extends ViewPager {

	public WebViewPager(Context context) {
		super(context);
	}

	public WebViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// The swipe distance dx is negated to give the scroll direction.
		if (v instanceof WebViewPager)
			return ((WebViewPager) v).canScrollHor(-dx);
		else
			return super.canScroll(v, checkV, dx, x, y);
	}

	private boolean canScrollHor(int direction) {
		final int offset = computeHorizontalScrollOffset();
		final int range = computeHorizontalScrollRange()
				- computeHorizontalScrollExtent();
		// range is the scrollable width beyond the visible part; 0 means it can't scroll either
		// way. With offset 0 and range 300, backward gives false and forward gives true. An offset
		// of 299 already counts as the end because of the -1.
		if (range == 0)
			return false;
        return direction < 0 ? (offset > 0)
                : (offset < range - 1);
    }
}
