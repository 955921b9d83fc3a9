/*
 * A swipeable image viewer with a row of dot indicators. setWebResources stores the list of image
 * paths or URLs, attaches an adapter that loads one image per page through ImageLoader, fills the
 * caller's ViewGroup with one dot per image and jumps to the given page. A page-change listener
 * added in the two-argument constructor highlights the dot for the selected page, so it relies on
 * the dot array that setWebResources builds.
 */
package com.brirora.ldz.shanghai.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.utils.ImageLoader;

import java.util.List;

/**
 * 图片轮播视图 使用方法：
 * <p>
 * <com.brirora.ldz.shanghai.widget.ImageCycle android:id="@+id/viewpager"
 * android:layout_width="fill_parent" android:layout_height="fill_parent" />
 */
public class ImageCycle extends LinearLayout {

    private WebViewPager mAdvPager = null;
    private CycleAdapter cycleAdapter;
    private TextView mTextView;
    private TextView[] mTextViews;
    private List<String> mList;
    private Context mContext;

    @Override
    public boolean canScrollHorizontally(int direction) {
        return super.canScrollHorizontally(direction);
    }

    /**
     * Only calls the superclass: nothing is inflated and the pager and context stay null.
     */
    public ImageCycle(Context context) {
        super(context);
    }

    public ImageCycle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.cycle_view, this);
            mAdvPager = (WebViewPager) findViewById(R.id.adv_pager);
            mAdvPager.addOnPageChangeListener(new GuidePageChangeListener());// 设置图片滚动监听
            mAdvPager.setOffscreenPageLimit(1);
        }
    }

    /**
     * Dots are 24 by 24 pixels, and every dot after the first has a 30-pixel left margin, so three
     * images give a row 24 + 30 + 24 + 30 + 24 = 132 pixels wide; the first dot starts out
     * selected.
     */
    public void setWebResources(ViewGroup mGroup, List<String> mList, int currentItem) {
        this.mList = mList;
        cycleAdapter = new CycleAdapter();
        mAdvPager.setAdapter(cycleAdapter);

        // Old dots are removed first so a repeat call does not add a second row.
        mGroup.removeAllViews();
        mTextViews = new TextView[mList.size()];
        for (int i = 0; i < mList.size(); i++) {
            mTextView = new TextView(mContext);
            mTextViews[i] = mTextView;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(24, 24);
            if (i == 0) {
                params.leftMargin = 0;// 第一个小圆点无需挪动
                mTextViews[i].setBackgroundResource(R.drawable.image_selected);
            } else {
                // 这里粗鲁把引导小圆点之间距离写死了，有兴趣可以修改为自适应的
                params.leftMargin = 30;// 将第2-n个引导小圆点间距挪动30px
                mTextViews[i].setBackgroundResource(R.drawable.image_unselected);
            }

            mTextView.setLayoutParams(params);
            mGroup.addView(mTextViews[i]);
        }

        mAdvPager.setCurrentItem(currentItem);
    }

    /**
     * 填充ViewPager的页面适配器
     */
    private class CycleAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE rebuilds all pages on notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_imageview, new LinearLayout(mContext), false);
            try {
                ImageView image = (ImageView) view.findViewById(R.id.image);
                String picture = mList.get(position);
                if (picture.contains("Android")) {
                    picture = "file://" + mList.get(position);
                }
                ImageLoader.with(mContext, picture, 0, image);
                container.addView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 指引页面改监听器
     *
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {

            // Selecting page 2 of 4 marks dot 2 selected and resets dots 0, 1 and 3; the index
            // must be below the number of dots.
            mTextViews[index].setBackgroundResource(R.drawable.image_selected);

            for (int i = 0; i < mTextViews.length; i++) {
                if (index != i) {
                    mTextViews[i].setBackgroundResource(R.drawable.image_unselected);
                }
            }
        }

    }

}
