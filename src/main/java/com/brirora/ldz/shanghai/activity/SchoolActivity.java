/*
 * Lets the user pick a school near their location. Once the needed runtime permissions are held,
 * it requests location updates from the Tencent location SDK. Each successful fix stores the
 * coordinates, shows the region and loads a school list. A school picked from the list, or
 * returned from the SchoolActivity2 search, goes back to the caller in the launching intent with
 * result code 4. Location updates are removed in onDestroy.
 */
package com.brirora.ldz.shanghai.activity;

import android.Manifest.permission;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.SchoolAdapter;
import com.brirora.ldz.shanghai.widget.AppLoading;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SchoolActivity extends BaseActivity implements
		TencentLocationListener {
	/**
	 * These start at 0 and are passed to the search screen as they are if no fix has arrived yet.
	 */
	private double latitude = 0, longitude = 0;
	private TencentLocationManager mLocationManager;
	private TextView mLocation;
	private SchoolAdapter adapter;
	private RelativeLayout nodata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school);
		mLocation = (TextView) findViewById(R.id.location);
		nodata = (RelativeLayout) findViewById(R.id.nodata);
		mLocationManager = TencentLocationManager.getInstance(this);

		List<String> mPermissions = new ArrayList<String>();
		// The else-if chain adds at most one missing permission per launch, checked in the order
		// coarse location, phone state, storage; location is requested here only when all three
		// are already granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				mPermissions.add(permission.ACCESS_COARSE_LOCATION);
			} else if (checkSelfPermission(permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				mPermissions.add(permission.READ_PHONE_STATE);
			} else if (checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				mPermissions.add(permission.WRITE_EXTERNAL_STORAGE);
			} else {
				getLocation();
			}
			if (mPermissions.size() > 0) {// 有权限没有通过，需要申请
				requestPermissions(
						mPermissions.toArray(new String[mPermissions.size()]),
						1);
			}
		} else {// SDK小于6.0，不用申请动态权限
			getLocation();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == 1) {
			// Only the first entry of grantResults is read, which here is the single permission
			// requested; a grant starts location, anything else shows a failure text.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getLocation();
			} else {
				showText("未获取到定位权限");
				mLocation.setText("定位失败...");
			}
		}
	}

	@Override
	public void onLocationChanged(TencentLocation location, int error,
			String reason) {
		// Every successful update, repeating at the request interval, rebuilds the adapter and
		// reloads the list for the new coordinates.
		if (error == TencentLocation.ERROR_OK) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			mLocation.setText(location.getProvince() + location.getCity()
					+ location.getDistrict());
			nodata.setVisibility(View.GONE);
			getList();
		} else {
			mLocation.setText("定位失败...");
			nodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
	}

	private void getLocation() {
		mLocation.setText("正在定位...");
		TencentLocationRequest request = TencentLocationRequest.create();
		// 600000 ms asks for one update every ten minutes until updates are removed.
		request.setInterval(600000L);
		request.setRequestLevel(3);
		mLocationManager.requestLocationUpdates(request, this);
	}

	public void getLocation(View view) {
		getLocation();
	}

	private void getList() {
		AppLoading.show(this);
		ListView listview = (ListView) findViewById(R.id.listview);
		// The adapter is built with an empty string, the current coordinates and 1; this method
		// only attaches it and the click listener.
		adapter = new SchoolAdapter(this, "", longitude, latitude, 1);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					if (adapter != null) {
						// The selection is written into the intent that started this activity and
						// returned with it, giving the caller schoolId and schoolDegreeIds as
						// strings.
						Intent intent = getIntent();
						intent.putExtra("schoolId", adapter.list
								.getJSONObject(position).getString("schoolId"));
						intent.putExtra("schoolDegreeIds", adapter.list
								.getJSONObject(position).getString(
										"schoolDegreeIds"));
						setResult(4, intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 搜索
	public void onSearch(View view) {
		Intent mIntent = new Intent(this, SchoolActivity2.class);
		mIntent.putExtra("latitude", latitude);
		mIntent.putExtra("longitude", longitude);
		startActivityForResult(mIntent, 0);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocationManager.removeUpdates(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 from the search screen carries a chosen school and is forwarded with code 4;
		// result 2 closes this screen too, without setting a result.
		if (resultCode == 1) {
			Intent intent = getIntent();
			intent.putExtra("schoolId", data.getStringExtra("schoolId"));
			intent.putExtra("schoolDegreeIds",
					data.getStringExtra("schoolDegreeIds"));
			setResult(4, intent);
			finish();
		} else if (resultCode == 2) {
			finish();
		}
	}

}
