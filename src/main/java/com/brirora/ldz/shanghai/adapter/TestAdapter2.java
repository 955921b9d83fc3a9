/*
 * Backs a list of exam papers fetched page by page from MainHttp.exampaperList. The constructor
 * loads the first page into the shared JSONArray list, and upData appends later pages to it. The
 * row count comes from count, a list of null placeholders kept the same length as list, so
 * getCount and getView stay in step. Each row shows the paper name plus a label, backgrounds and a
 * point image chosen by its status value, and loading turns false once a requested page comes back
 * empty.
 */
package com.brirora.ldz.shanghai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.utils.Utils;
import com.brirora.ldz.shanghai.widget.AppLoading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestAdapter2 extends BaseAdapter {
	private Context context;
	public JSONArray list = new JSONArray();
	/**
	 * Holds only nulls; its size is the adapter's row count and grows to match list after each
	 * successful load.
	 */
	private ArrayList<String> count = new ArrayList<String>();
	/**
	 * Page number passed to every exampaperList request made here.
	 */
	public int pageIndex = 1;
	/**
	 * upData sets this to false when a page returns no items; nothing in this class sets it back
	 * to true.
	 */
	public Boolean loading = true;

	public TestAdapter2(final Context context, final LinearLayout nodata) {
		this.context = context;

		// The response is parsed as an object whose "list" array replaces list, and one
		// placeholder is added per item before the refresh. An empty array shows the nodata view
		// instead. AppLoading is closed after success, even when parsing throws, and also on
		// failure.
		MainHttp.exampaperList(pageIndex, new ResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					list = new JSONObject(response).getJSONArray("list");
					if (list.length() > 0) {
						for (int i = 0; i < list.length(); i++) {
							count.add(null);
						}
						notifyDataSetChanged();
					} else {
						nodata.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				AppLoading.close();
			}

			@Override
			public void onFailure(String response) {
				AppLoading.close();
				Utils.showText(context, response);
			}

		});
	}

	/**
	 * Loads the page at pageIndex and appends it to the list; clears
	 * loading when the page is empty.
	 */
	public void upData() {

		MainHttp.exampaperList(pageIndex, new ResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONArray response1 = new JSONObject(response)
							.getJSONArray("list");
					if (response1.length() > 0) {
						// join the two JSON arrays textually: "[a]" + "[b]" -> "[a,b]"
						String l = list.toString();
						StringBuilder s = new StringBuilder();
						s.append(l.trim());
						s.setCharAt(s.length() - 1, ',');
						s.append(response1.toString().substring(1));

						// From an empty list the join would give "[,{b}]", a leading null row.
						list = list.length() == 0 ? response1 : new JSONArray(s.toString());
						
						// Starts from the current count so only the new rows get a placeholder:
						// with 10 rows and a merged list of 15, five nulls are added.
						for (int i = count.size(); i < list.length(); i++) {

							count.add(null);
						}

						notifyDataSetChanged();
					} else {
						loading = false;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

			@Override
			public void onFailure(String response) {

			}
		});

	}

	
	@Override
	public int getCount() {
		return count.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHodler hodler;
		// Inflates item_test only when no recycled view is offered; otherwise it reuses the holder
		// stored in the view's tag.
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_test, parent, false);
			hodler.name = (TextView) convertView.findViewById(R.id.name);
			hodler.status = (TextView) convertView.findViewById(R.id.status);
			hodler.point = (ImageView) convertView.findViewById(R.id.point);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		// A missing field throws JSONException, which is printed, and the row is returned only
		// partly bound.
		try {
			JSONObject objson = list.getJSONObject(position);

			hodler.name.setText(objson.getString("name"));
			// Status 0 and 1 show fixed three-character labels stacked one character per line, and
			// 2 shows the score over its unit. Only status 0 makes the point image visible, and
			// any other value leaves the recycled views as they were.
			switch (objson.getInt("status")) {
			case 0:
				hodler.status.setText("未\n练\n习");
				hodler.status.setBackgroundResource(R.drawable.icon_test1);
				hodler.name.setBackgroundResource(R.drawable.bg_test1);
				hodler.point.setVisibility(View.VISIBLE);
				break;

			case 1:
				hodler.status.setText("未\n完\n成");
				hodler.status.setBackgroundResource(R.drawable.icon_test2);
				hodler.name.setBackgroundResource(R.drawable.bg_test2);
				hodler.point.setVisibility(View.GONE);
				break;

			case 2:
				hodler.status.setText(objson.getString("score") + "\n分");
				hodler.status.setBackgroundResource(R.drawable.icon_test3);
				hodler.name.setBackgroundResource(R.drawable.bg_test3);
				hodler.point.setVisibility(View.GONE);
				break;

			default:
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHodler {
		TextView name;
		TextView status;
		ImageView point;
	}

}
