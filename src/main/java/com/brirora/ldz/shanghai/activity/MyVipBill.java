/*
 * Lists the user's purchase records in a ListView backed by BillAdapter, which is also given the
 * nodata view. Only when HttpBase.token is empty does tapping a row open MyVipBill2, with that
 * row's fields from adapter.list passed as extras.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.BillAdapter;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.widget.AppLoading;

import org.json.JSONException;

public class MyVipBill extends BaseActivity {

	private BillAdapter adapter;
	private LinearLayout nodata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myvip_bill);
		AppLoading.show(this);
		nodata=(LinearLayout) findViewById(R.id.nodata);
		ListView listView = (ListView) findViewById(R.id.listview);
		adapter = new BillAdapter(this,nodata);
		listView.setAdapter(adapter);
		// With a non-empty token no click listener is set, so tapping a row does nothing.
		if(HttpBase.token.isEmpty()){ //游客登录
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						if(adapter != null){
							Intent intent = new Intent(MyVipBill.this, MyVipBill2.class);
							// payMoney is sent as a double and the other fields as strings,
							// matching the getters MyVipBill2 uses. A missing key throws
							// JSONException, which is caught, and the tap is ignored.
							intent.putExtra("name",adapter.list.getJSONObject(position).getString("name"));
							intent.putExtra("subjectName",adapter.list.getJSONObject(position).getString("subjectName"));
							intent.putExtra("startTime",adapter.list.getJSONObject(position).getString("startTime"));
							intent.putExtra("endTime",adapter.list.getJSONObject(position).getString("endTime"));
							intent.putExtra("createTime",adapter.list.getJSONObject(position).getString("createTime"));
							intent.putExtra("payMoney",adapter.list.getJSONObject(position).getDouble("payMoney"));
							intent.putExtra("payType",adapter.list.getJSONObject(position).getString("payType"));
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
