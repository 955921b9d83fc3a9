/*
 * ListView sized to show all of its rows at once.
 */
package com.brirora.ldz.shanghai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NoScrollListView extends ListView {

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//以最大高度测量，使ListView在ScrollView中展开显示全部项目而不滚动
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its mode in the top two bits, so the size is shifted down to fit the
		// remaining 30.
		int mExpandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, mExpandSpec);
	}
}
