/*
 * Lists help topics through HelpAdapter1; tapping one opens HelpActivity3 with that topic's id,
 * title and content. The feedback button opens the feedback type list in HelpActivity2.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.HelpAdapter1;
import com.brirora.ldz.shanghai.widget.AppLoading;

import org.json.JSONException;

public class HelpActivity extends BaseActivity {
	private HelpAdapter1 adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		AppLoading.show(this);

		ListView listview = (ListView) findViewById(R.id.listview);
		adapter = new HelpAdapter1(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The row index is used directly as an index into the adapter's JSON array; if a
				// field is missing, the exception is logged and nothing opens.
				try {
					if (adapter != null) {
						Intent intent = new Intent(getApplicationContext(), HelpActivity3.class);
						intent.putExtra("id", adapter.list.getJSONObject(i).getString("id"));
						intent.putExtra("title", adapter.list.getJSONObject(i).getString("title"));
						intent.putExtra("content", adapter.list.getJSONObject(i).getString("content"));
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void feedback(View view){
		startActivity(new Intent(getApplicationContext(), HelpActivity2.class));
	}
}
