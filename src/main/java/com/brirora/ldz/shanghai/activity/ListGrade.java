/*
 * Picker that shows up to three grade lists, chosen by substring tests on the "schoolDegreeIds"
 * extra, and returns the tapped grade's id to the caller. Each list gets a GradeAdapter built with
 * its degree code of 11, 10 or 9. A tap writes the row's "id" into the launching intent as gradeId
 * and finishes with result code 5.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.GradeAdapter;

import org.json.JSONException;

public class ListGrade extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grade);

		String schoolDegreeIds = getIntent().getStringExtra("schoolDegreeIds");

		// These are substring matches on the raw string, so several lists can show at once. For
		// "9,10" the checks for "10" and "9" pass and lists 2 and 3 appear, while the check for
		// "11" fails.
		if (schoolDegreeIds.contains("11")) {
			findViewById(R.id.text1).setVisibility(View.VISIBLE);
			getList1();
		}

		if (schoolDegreeIds.contains("10")) {
			findViewById(R.id.text2).setVisibility(View.VISIBLE);
			getList2();
		}

		if (schoolDegreeIds.contains("9")) {
			findViewById(R.id.text3).setVisibility(View.VISIBLE);
			getList3();
		}
	}

	/**
	 * Only the adapters whose degree code matched are created; the others stay null.
	 */
	private GradeAdapter adapter1, adapter2, adapter3;

	private void getList1() {
		ListView listview1 = (ListView)findViewById(R.id.listview1);
		adapter1 = new GradeAdapter(this, 11);
		listview1.setAdapter(adapter1);
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (adapter1 != null) {
						// The incoming intent is reused as the result, so its original extras
						// travel back with gradeId. A row whose JSON lacks "id" only logs the
						// error and keeps the screen open.
						Intent intent = getIntent();
						intent.putExtra("gradeId", adapter1.list.getJSONObject(position).getString("id"));
						setResult(5, intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same flow as getList1, for degree code 10 and the second list.
	 */
	private void getList2() {
		ListView listview2 = (ListView)findViewById(R.id.listview2);
		adapter2 = new GradeAdapter(this, 10);
		listview2.setAdapter(adapter2);
		listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (adapter2 != null) {
						Intent intent = getIntent();
						intent.putExtra("gradeId", adapter2.list.getJSONObject(position).getString("id"));
						setResult(5, intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same flow as getList1, for degree code 9 and the third list.
	 */
	private void getList3() {
		ListView listview3 = (ListView)findViewById(R.id.listview3);
		adapter3 = new GradeAdapter(this, 9);
		listview3.setAdapter(adapter3);
		listview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (adapter3 != null) {
						Intent intent = getIntent();
						intent.putExtra("gradeId", adapter3.list.getJSONObject(position).getString("id"));
						setResult(5, intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
