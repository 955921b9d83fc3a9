/*
 * Keeps the pages within offscreenLimit of the current one instantiated in a SparseArray keyed by
 * position, and places each child whole widths left or right of the current page. Page changes
 * jump without animation. Only onPageSelected is ever called, unlike the support library, which
 * also reports onPageScrolled and scroll-state changes.
 */
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's ViewPager: pages from a PagerAdapter, one screen wide, kept
 * alive within the offscreen limit, changed by setCurrentItem or a horizontal swipe, with page
 * listeners told of each change.
 */
public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter adapter;
    private int current;
    private int offscreenLimit = 1;
    private final SparseArray<Object> items = new SparseArray<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private float downX;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            for (int i = 0; i < items.size(); i++) {
                adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
            }
            items.clear();
        }
        adapter = newAdapter;
        current = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenLimit = Math.max(1, limit);
        populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != current;
        current = item;
        populate();
        if (changed) {
            for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                l.onPageSelected(item);
            }
        }
    }

    private void dataSetChanged() {
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            Object object = items.valueAt(i);
            if (adapter.getItemPosition(object) == PagerAdapter.POSITION_NONE || position >= adapter.getCount()) {
                items.removeAt(i);
                adapter.destroyItem(this, position, object);
            }
        }
        if (current >= adapter.getCount()) {
            current = Math.max(0, adapter.getCount() - 1);
        }
        populate();
    }

    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int from = Math.max(0, current - offscreenLimit);
        int to = Math.min(count - 1, current + offscreenLimit);
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            if (position < from || position > to) {
                Object object = items.valueAt(i);
                items.removeAt(i);
                adapter.destroyItem(this, position, object);
            }
        }
        for (int position = from; position <= to; position++) {
            if (items.get(position) == null) {
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        requestLayout();
    }

    private int positionOf(View child) {
        for (int i = 0; i < items.size(); i++) {
            if (adapter.isViewFromObject(child, items.valueAt(i))) {
                return items.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = adapter == null ? -1 : positionOf(child);
            int left = (position - current) * width;
            child.layout(left, 0, left + width, b - t);
        }
    }

    /** Tells whether a child can scroll by dx itself, so that the swipe goes to it. */
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // With checkV false, as onInterceptTouchEvent passes it, this always gives false, so any
        // move over 16 px is taken. The support library also searches the child views under the
        // touch.
        return checkV && v.canScrollHorizontally(-dx);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int dx = (int) (ev.getX() - downX);
            return Math.abs(dx) > 16 && !canScroll(this, false, dx, (int) ev.getX(), (int) ev.getY());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                // A swipe turns the page only past a quarter of the width; the support library
                // also weighs touch slop and fling velocity.
                if (Math.abs(dx) > getWidth() / 4f) {
                    setCurrentItem(dx < 0 ? current + 1 : current - 1);
                }
                return true;
            default:
                return true;
        }
    }
}
