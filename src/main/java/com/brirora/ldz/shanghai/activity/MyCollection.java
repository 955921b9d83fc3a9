/*
 * Shows the user's collected questions in a paged list that can be filtered by subject. getList
 * builds a fresh CollectAdapter for the current subjectId and attaches a scroll listener that asks
 * the adapter for the next page at the bottom. The subject popup changes subjectId, retitles the
 * header and calls getList again. onActivityResult also calls getList when a child page returns
 * result 1. The popup content view is inflated once in onCreate and reused by every popWindow
 * call, while popupWindow is replaced on each call.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.CollectAdapter;
import com.brirora.ldz.shanghai.widget.AppLoading;
import com.brirora.ldz.shanghai.widget.SupportPopupWindow;

// 我的收藏
public class MyCollection extends BaseActivity {

    /**
     * Recreated by every getList call, so paging state never carries over between subject filters
     * or reloads.
     */
    private CollectAdapter adapter;
    private LinearLayout nodata;

    private TextView subject;
    private SupportPopupWindow popupWindow = null;
    private View view;

    /**
     * Subject filter handed to each new adapter; 0 goes with the 全部 button and 25, 27 and 28 with
     * the other three buttons.
     */
    private int subjectId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        subject = (TextView) findViewById(R.id.subject);

        nodata = (LinearLayout) findViewById(R.id.nodata);

        // Passing a throwaway LinearLayout as parent with attachToRoot false lets the root's
        // layout attributes apply without attaching the view anywhere; the same view is reused by
        // each popup.
        view = LayoutInflater.from(this).inflate(R.layout.popwindow_subject2, new LinearLayout(this), false);

        // 获取列表
        getList();
    }

    /**
     * Called from onCreate, from onActivityResult and from each subject button; each call shows
     * the loading overlay and swaps in a new adapter and a new scroll listener, dropping the old
     * ones.
     */
    private void getList() {
        AppLoading.show(this);
        ListView listview = (ListView) findViewById(R.id.listview);
        adapter = new CollectAdapter(this, nodata, subjectId);
        listview.setAdapter(adapter);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the last row visible; for example, with 20
                // rows loaded it needs getLastVisiblePosition() == 19, and stops elsewhere do
                // nothing.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    adapter.pageIndex++;  // 滚动到最底后的分页
                    // The page number is advanced first; upData runs only while the adapter
                    // reports loading as true.
                    if (adapter.loading) {
                        adapter.upData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    // 取消收藏后更新列表
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; result 1 is the value MyCollection2 sets after a
        // successful cancel, and any other result leaves the list as it is.
        if (resultCode == 1) {
            getList();
        }
    }

    // 科目的弹出框
    public void popWindow(View v) {

        // These buttons live in the shared view, so each popWindow call replaces their listeners
        // with new ones bound to this call's locals.
        final RadioButton subject0 = (RadioButton) view.findViewById(R.id.subject0);
        final RadioButton subject25 = (RadioButton) view.findViewById(R.id.subject25);
        final RadioButton subject27 = (RadioButton) view.findViewById(R.id.subject27);
        final RadioButton subject28 = (RadioButton) view.findViewById(R.id.subject28);

        // Unchecking a button calls its listener with isChecked false, which each listener
        // ignores, so the setChecked(false) calls cannot start a second reload.
        subject0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The popup's RadioGroup keeps one button checked; clearing the others here only
                // repeats it.
                if (isChecked) {
                    subject25.setChecked(false);
                    subject27.setChecked(false);
                    subject28.setChecked(false);
                    subject.setText("全部");
                    subjectId = 0;
                    // popupWindow is assigned below before the popup is shown, so by the time a
                    // button is tapped this refers to the window from the current call.
                    popupWindow.dismiss();
                    getList();
                }
            }
        });
        subject25.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Only subject0 is cleared here, while the 全部 button clears all three of the
                    // others.
                    subject0.setChecked(false);
                    subject.setText("数学");
                    subjectId = 25;
                    popupWindow.dismiss();
                    getList();
                }
            }
        });
        subject27.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    subject0.setChecked(false);
                    subject.setText("物理");
                    subjectId = 27;
                    popupWindow.dismiss();
                    getList();
                }
            }
        });
        subject28.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    subject0.setChecked(false);
                    subject.setText("化学");
                    subjectId = 28;
                    popupWindow.dismiss();
                    getList();
                }
            }
        });

        // A new window is created on each call around the same content view; the previous window
        // is not kept.
        popupWindow = new SupportPopupWindow(view,
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.mobile_grey30_bg));
        popupWindow.setFocusable(true);
        // Anchored under the subject label that the buttons retitle.
        popupWindow.showAsDropDown(subject);
    }

}
