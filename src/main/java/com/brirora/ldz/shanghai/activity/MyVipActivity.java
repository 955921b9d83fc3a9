/*
 * Shows the user's VIP packages and lets them buy one. Radio buttons pick a subject, and
 * getPackage rebuilds the grid's PackageAdapter for it. On every resume, noPayOrder cancels any
 * unpaid order and getList reloads the packages the user already owns, plus a free-quota banner.
 * The adapter and mPosition fields are shared state: a grid tap sets mPosition, and onSure reads
 * the entry at that index from adapter.list. onSure then either opens MyVipPay with the package
 * details as extras or asks the server for a payment page and opens it in WebActivity.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.PackageAdapter;
import com.brirora.ldz.shanghai.adapter.PackageAdapter2;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.model.CreateOrder;
import com.brirora.ldz.shanghai.widget.AppLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVipActivity extends BaseActivity {

	private GridView gridview;
	/**
	 * Replaced on every getPackage call; onSure reads the list of whichever adapter is current, so
	 * it must be set before the confirm button is used.
	 */
	private PackageAdapter adapter;
	/**
	 * Index into adapter.list of the selected package. Every radio listener resets it to 0, so a
	 * freshly loaded grid is confirmed on its first item until another cell is tapped.
	 */
	private int mPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myvip);
		gridview = (GridView) findViewById(R.id.gridview);
		setChecked();
		// Loads the same grid the package1 button loads when checked, so the screen has packages
		// before any button changes.
		getPackage("one",25);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns, for example after MyVipPay finishes, so an order left
		// unpaid there is cancelled here and the owned list is refreshed.
		noPayOrder();//是否有未支付
		getList();
		Log.e("Tag", "noPayOrdergetList");
	}
	
	private void noPayOrder(){
		AppLoading.show(this);
		MainHttp.noPayOrder(new ResponseHandler() {
			@Override
			public void onSuccess(String result) {
				CreateOrder model = new Gson().fromJson(result, new TypeToken<CreateOrder>(){}.getType());
				// An orderId of "0" means there is nothing to cancel. Any other id is cancelled,
				// and the loading overlay stays open until cancelOrder's reply closes it.
				if(!model.orderId.equals("0")){
					cancelOrder(model.orderId);
				}else{
					AppLoading.close();
				}
			}
			
			@Override
			public void onFailure(String errorMsg) {
				AppLoading.close();
			}
		});
	}
	
	private void cancelOrder(String orderId){
		// Closes the overlay opened in noPayOrder on either outcome; the reply itself is not
		// checked.
		MainHttp.cancelOrder(orderId,new ResponseHandler() {
			@Override
			public void onSuccess(String result) {
				AppLoading.close();
			}
			
			@Override
			public void onFailure(String errorMsg) {
				AppLoading.close();
			}
		});
	}
	
	private void getList() {
		// Hides the banner before the request, so a banner from an earlier load is not shown while
		// waiting.
		findViewById(R.id.freeLayout).setVisibility(View.GONE);
		MainHttp.myPackage(new ResponseHandler() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					JSONObject free = obj.getJSONObject("free");
					JSONArray list = obj.getJSONArray("list");
					// With an empty list the banner is always shown. The nodata view is hidden
					// only in this non-empty branch.
					if (list.length() > 0) {
						findViewById(R.id.freeLayout).setVisibility(View.GONE);
						findViewById(R.id.nodata).setVisibility(View.GONE);
						ListView listview = (ListView) findViewById(R.id.listview);
						PackageAdapter2 adapter = new PackageAdapter2(MyVipActivity.this, list);
						listview.setAdapter(adapter);
						Boolean showFree=true;
						// The banner is shown only when every owned package has an isOverdue value
						// other than 0. For example, entries with isOverdue 1 then 0 stop the loop
						// at the second entry and keep the banner hidden.
						for(int i=0; i<list.length(); i++){
							int isOverdue  = list.getJSONObject(i).getInt("isOverdue");
							if(isOverdue==0){
								showFree=false;
								break;
							}
						}
						if(showFree) {
							((TextView) findViewById(R.id.free)).setText("数学"+free.getInt("mathNumber")+"次，物理"+free.getInt("physicsNumber")+"次，化学"+free.getInt("chemistryNumber")+"次");
							findViewById(R.id.freeLayout).setVisibility(View.VISIBLE);
						}
					}else{
						((TextView) findViewById(R.id.free)).setText("数学"+free.getInt("mathNumber")+"次，物理"+free.getInt("physicsNumber")+"次，化学"+free.getInt("chemistryNumber")+"次");
						findViewById(R.id.freeLayout).setVisibility(View.VISIBLE);
					}
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String errorMsg) {
			}
		});
	}

	private void setChecked() {
        RadioButton radio = (RadioButton) findViewById(R.id.package1);
        radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mPosition = 0;
					getPackage("one",25);
				}
            }
        });  
        RadioButton radio2 = (RadioButton) findViewById(R.id.package2);
        radio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mPosition = 0;
					getPackage("one",27);
				}
            }
        });  
        RadioButton radio3 = (RadioButton) findViewById(R.id.package3);
        radio3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mPosition = 0;
					getPackage("one",28);
				}
            }
        });
        RadioButton radio4 = (RadioButton) findViewById(R.id.package4);
        radio4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mPosition = 0;
					getPackage("more",0);
				}
            }
        });  
    }
	
	/**
	 * Builds a new adapter for the flag and subject id and rebinds the grid. The click listener
	 * reads the adapter field, so taps always go to the newest adapter. mPosition is not reset
	 * here; the callers reset it.
	 */
	private void getPackage(String flag,int subjectId) {
		AppLoading.show(this);
		adapter = new PackageAdapter(this,flag,subjectId);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(adapter != null){
					mPosition = position;
					adapter.setSelectedPosition(position);
					// Makes the grid redraw every cell, so the highlight moves to the tapped item.
					adapter.notifyDataSetInvalidated();
				}
			}
		});
	}

	public void onBill(View v) {
		startActivity(new Intent(this, MyVipBill.class));
	}

	public void onSure(View v) {
		// A JSON error, a bad mPosition or a null adapter all land in the catch below, and the tap
		// does nothing visible.
		try {
			JSONObject obj = adapter.list.getJSONObject(mPosition);
			
			// With an empty token, the package goes to MyVipPay for in-app payment. Otherwise the
			// entry's groupBillingId is paid through the redirect page the server returns.
			if(HttpBase.token.isEmpty()){
				Intent intent = new Intent(this, MyVipPay.class);
				// packageId is added only when the entry's JSON text contains that key. Otherwise
				// MyVipPay reads its default of 0.
				if(obj.toString().contains("packageId")){
					intent.putExtra("packageId",obj.getInt("packageId"));
				}
				intent.putExtra("packageActivityId",obj.getInt("packageActivityId"));
				intent.putExtra("activityType",obj.getString("activityType"));
				intent.putExtra("money",obj.getDouble("money"));
				intent.putExtra("payMoney",obj.getDouble("payMoney"));
				intent.putExtra("name",obj.getString("name"));
				intent.putExtra("subjectName",obj.getString("subjectName"));
				intent.putExtra("discount",obj.getDouble("discount"));
				startActivity(intent);
			}else{
				AppLoading.show(this);
				MainHttp.payPackage(obj.getString("groupBillingId"),new ResponseHandler() {
					@Override
					public void onSuccess(String result) {
						AppLoading.close();
						try {
							JSONObject obj = new JSONObject(result);
							String redirectUrl = obj.getString("redirectUrl");
							Intent intent = new Intent(getApplicationContext(), WebActivity.class);
							intent.putExtra("title", "支付详情");
							intent.putExtra("url", redirectUrl);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(String errorMsg) {
						AppLoading.close();
						showText(errorMsg);
					}
				});
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The grid click listener checks for null, so a late tap after destroy is ignored.
		adapter = null;
	}
}
