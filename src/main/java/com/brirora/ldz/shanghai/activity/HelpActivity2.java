/*
 * Lists feedback types through HelpAdapter2. Tapping one opens the HelpActivity4 form with that
 * type's id and closes this list, so going back skips it.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.HelpAdapter2;
import com.brirora.ldz.shanghai.widget.AppLoading;

import org.json.JSONException;

public class HelpActivity2 extends BaseActivity {	
	private HelpAdapter2 adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help2);
		AppLoading.show(this);
		
		ListView listview = (ListView)findViewById(R.id.listview);
		adapter = new HelpAdapter2(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				try {
					if(adapter != null){
						Intent intent = new Intent(getApplicationContext(),HelpActivity4.class);
						intent.putExtra("id", adapter.list.getJSONObject(i).getString("id"));
						startActivity(intent);
						finish();
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
