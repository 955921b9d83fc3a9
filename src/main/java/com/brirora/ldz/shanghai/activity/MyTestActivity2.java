/*
 * Lists the weekly practice papers through TestAdapter1, loading more pages when scrolling stops
 * at the bottom, and opens the report or the test page for a tapped paper. The list setup lives in
 * onResume, so each return to this page builds a new adapter and reloads the list, which lets
 * statuses changed in a child page show up.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.TestAdapter1;
import com.brirora.ldz.shanghai.widget.AppLoading;

import org.json.JSONException;

// 每周一练
public class MyTestActivity2 extends BaseActivity {

    private TestAdapter1 adapter;
    private LinearLayout nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        nodata = (LinearLayout) findViewById(R.id.nodata);
        ((TextView) findViewById(R.id.title)).setText("每周一练");
    }

    @Override
    protected void onResume() {
        // Runs on the first show and on every resume; the previous adapter and both listeners are
        // replaced.
        super.onResume();
        AppLoading.show(this);
        ListView listview = (ListView) findViewById(R.id.listview);
        adapter = new TestAdapter1(this, nodata);
        listview.setAdapter(adapter);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Triggers only when scrolling settles with the last row visible, for example
                // getLastVisiblePosition() 19 with getCount() 20.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    adapter.pageIndex++;  // 滚动到最底后的分页
                    // The page number moves first; upData is called only while loading is true.
                    if (adapter.loading) {
                        adapter.upData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    if (adapter != null) {
                        // Reads the row at the tapped position from the adapter's JSON array;
                        // status 2 opens PaperReport, and any other value opens PaperTest.
                        int status = adapter.list.getJSONObject(position).getInt("status");
                        Intent intent = new Intent();
                        intent.putExtra("name", adapter.list.getJSONObject(position).getString("name"));
                        intent.putExtra("id", adapter.list.getJSONObject(position).getInt("id"));
                        // practice true sets this list apart from MyTestActivity3, which passes
                        // false along with status and studentExampaperId.
                        intent.putExtra("practice", true);
                        if (status == 2) {
                            intent.setClass(getApplicationContext(), PaperReport.class);
                        } else {
                            intent.setClass(getApplicationContext(), PaperTest.class);
                        }
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    // A missing key or a bad position is only logged, so the tap opens nothing.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
