/*
 * Each onSearch builds a new SchoolAdapter from the trimmed search text and the coordinates passed
 * in. The list loads later pages when scrolled to its end. A tap writes the chosen school's ids
 * into the launching intent and returns it. Adding a school goes through SchoolActivity3, and its
 * result 1 is turned into result 2.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.SchoolAdapter;
import com.brirora.ldz.shanghai.widget.AppLoading;

import org.json.JSONException;

/**
 * 搜索附近学校: schools near the given latitude/longitude whose name holds the typed text. A tap
 * returns result 1 with schoolId and schoolDegreeIds; a school added through SchoolActivity3
 * returns result 2 (nothing chosen yet).
 */
public class SchoolActivity2 extends BaseActivity {
	private SchoolAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school2);
	}

	public void onSearch(View view) {
		AppLoading.show(this);
		String search = ((EditText) findViewById(R.id.search)).getText().toString().trim();
		// Missing coordinates default to 0.
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		ListView listview = (ListView) findViewById(R.id.listview);
		// Longitude comes before latitude in this constructor.
		adapter = new SchoolAdapter(this, search, longitude, latitude, 2);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Each time the list comes to rest with its last row visible, the page index moves
				// on; upData is called only while the adapter's loading flag is set.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					adapter.pageIndex++;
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Reusing the launching intent returns its own extras, such as the
					// coordinates, along with the ids.
					Intent intent = getIntent();
					// A row missing either key throws JSONException, which is logged, and the
					// screen stays open without a result.
					intent.putExtra("schoolId", adapter.list.getJSONObject(position).getString("schoolId"));
					intent.putExtra("schoolDegreeIds", adapter.list.getJSONObject(position).getString("schoolDegreeIds"));
					setResult(1, intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 添加学校
	public void onAdd(View view) {
		startActivityForResult(new Intent(this, SchoolActivity3.class), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 2 carries no data, so the caller knows no existing school was picked.
		if (resultCode == 1) {
			setResult(2);
			finish();
		}
	}
}
