package com.brirora.ldz.shanghai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows slide left under a horizontal swipe to uncover their right-hand part,
 * getRightViewWidth() wide (rows lay it out past their right edge). A row left more than half open
 * stays open until another row is touched. Plain taps still reach the item click listener.
 */
public class SwipeListView extends ListView {
	private final int rightViewWidth;
	private final int touchSlop;
	private float downX, downY;
	private boolean swiping;
	private View touched, opened;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 140 dp in pixels, for example 420 at density 3.
		rightViewWidth = (int) (140 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getRightViewWidth() {
		return rightViewWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			int position = pointToPosition((int) downX, (int) downY);
			// Child indices count from the first visible row, not from the adapter start.
			touched = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			// A touch on another row or on empty space closes the open row at once.
			if (opened != null && opened != touched) {
				opened.scrollTo(0, 0);
				opened = null;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontal(ev)) {
			// a horizontal move is taken from the row's own views
			swiping = true;
			// Returning true sends the rest of the gesture to onTouchEvent, and the row's views
			// get a cancel.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Catches the swipe when no child took the down event, because then the intercept step is
		// not called.
		if (!swiping && ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontal(ev)) {
			swiping = true;
			// the list itself stops treating this touch as a tap or a scroll
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!swiping || touched == null) {
			return super.onTouchEvent(ev);
		}
		// An open row starts from full width, so dragging right closes it.
		int start = touched == opened ? rightViewWidth : 0;
		// With width 420, start 0 and a finger 300 px left of its down point, x is 300; the result
		// is clamped to 0..420.
		int x = (int) Math.max(0, Math.min(rightViewWidth, start + downX - ev.getX()));
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// 300 > 210, so that row snaps open; at 200 it would snap shut.
			boolean open = x > rightViewWidth / 2;
			touched.scrollTo(open ? rightViewWidth : 0, 0);
			opened = open ? touched : null;
			swiping = false;
		} else {
			touched.scrollTo(x, 0);
		}
		return true;
	}

	private boolean isHorizontal(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		// Sideways movement must pass the touch slop and exceed the vertical movement, so diagonal
		// scrolls stay with the list.
		return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
	}
}
