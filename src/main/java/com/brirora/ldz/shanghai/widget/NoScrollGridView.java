/*
 * A GridView that measures tall enough to show every item at once, and that can hand touches on
 * empty grid space to a listener which decides whether the event is consumed.
 */
package com.brirora.ldz.shanghai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class NoScrollGridView extends GridView {
	private OnTouchInvalidPositionListener mTouchInvalidPosListener;

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnTouchInvalidPositionListener {
		/**
		 * @return 是否要停止事件分发
		 */
		//触摸位置没有item
		boolean onTouchInvalidPosition(int motionEvent);
	}

	//以最大高度测量，使GridView展开显示全部项目而不滚动
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is 536,870,911, which fits in the size bits of a MeasureSpec,
		// whose top two bits hold the mode; with AT_MOST the grid takes the full height of its
		// items.
		int mExpandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, mExpandSpec);
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		mTouchInvalidPosListener = listener;
	}

	//触摸在空白位置时交给监听器决定是否消费事件
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTouchInvalidPosListener == null) {
			return super.onTouchEvent(ev);
		}

		if (!isEnabled()) {
			// A disabled view that is clickable still consumes the touch
			// events, it just doesn't respond to them.
			return isClickable() || isLongClickable();
		}

		// pointToPosition gives INVALID_POSITION when no item lies under the touch, for example in
		// the gap after the last item of a partly filled row.
		final int motionPosition = pointToPosition((int)ev.getX(), (int)ev.getY());
		if (motionPosition == INVALID_POSITION) {
			// The grid still processes the event first; the listener then gets the masked action,
			// such as ACTION_DOWN, and its return value becomes this method's result.
			super.onTouchEvent(ev);
			//getActionMasked获取多点触摸的模式
			return mTouchInvalidPosListener.onTouchInvalidPosition(ev.getActionMasked());
		}

		return super.onTouchEvent(ev);
	}
}
