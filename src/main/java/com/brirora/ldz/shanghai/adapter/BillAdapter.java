/*
 * Loads the user's order list once, when the adapter is built, and shows one row per order with
 * its date, time, name and amount. When the response arrives, the "list" array replaces the empty
 * list and the view is refreshed, or the nodata view is shown if the array is empty or cannot be
 * parsed. The loading indicator is closed in both the success and the failure callback.
 */
package com.brirora.ldz.shanghai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.widget.AppLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount is 0 until the response has been parsed.
	 */
	public JSONArray list = new JSONArray();
	private Context context;
	public BillAdapter(Context mContext, final LinearLayout nodata) {
		context = mContext;
		MainHttp.myOrder(new ResponseHandler() {
			@Override
			public void onSuccess(String responseBody) {
				try {
					JSONObject root = new JSONObject(responseBody);
					list = root.getJSONArray("list");
					if (list.length() > 0) {
						// The refresh is needed only for a non-empty list, because the adapter
						// already reports zero rows.
						notifyDataSetChanged();
					}else{
						nodata.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A response that cannot be parsed is shown the same way as an empty list.
					nodata.setVisibility(View.VISIBLE);
				}
				AppLoading.close();
			}
			
			@Override
			public void onFailure(String error_msg) {
				AppLoading.close();
			}
		});
	}

	@Override
	public int getCount() {
		return list.length();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler holder;
		if (convertView == null) {
			holder = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bill, parent, false);
			holder.createTime1 = (TextView) convertView.findViewById(R.id.createTime1);
			holder.createTime2 = (TextView) convertView.findViewById(R.id.createTime2);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.payMoney = (TextView) convertView.findViewById(R.id.payMoney);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		try {
			JSONObject root = list.getJSONObject(position);
			// Takes the part before the first space and keeps characters 5 to 9, which is "MM-dd"
			// for a "yyyy-MM-dd HH:mm:ss" string.
			holder.createTime1.setText(root.getString("createTime").split(" ")[0].substring(5, 10));
			// Takes the first five characters after the space, "HH:mm" in the same format.
			holder.createTime2.setText(root.getString("createTime").split(" ")[1].substring(0, 5));
			holder.name.setText(root.getString("name"));
			// Prints the amount with two decimals and a leading minus, so 12.5 shows as "-12.50".
			holder.payMoney.setText("-" + String.format("%.2f", root.getDouble("payMoney")));
		} catch (JSONException e) {
			// A missing key leaves this reused row with the texts it had before, from that field
			// on.
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHodler {
		TextView createTime1;
		TextView createTime2;
		TextView name;
		TextView payMoney;
	}
}
