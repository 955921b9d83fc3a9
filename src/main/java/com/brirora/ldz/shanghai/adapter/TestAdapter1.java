/*
 * Lists practice sets from MainHttp.practiceList, each styled by its status. The constructor loads
 * page pageIndex and shows the nodata view when that page is empty. upData fetches the current
 * pageIndex, splices its rows onto list, and sets loading to false when no rows come back.
 * getCount follows count, which gets one placeholder for each row in list.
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

public class TestAdapter1 extends BaseAdapter{

	public JSONArray list = new JSONArray() ;
	private Context context;
	private ArrayList<String> count = new ArrayList<String>();
	public int pageIndex = 1;
	public Boolean loading = true;

	public TestAdapter1(Context context, final LinearLayout nodata) {

		this.context = context;

		MainHttp.practiceList(pageIndex, new ResponseHandler() {

			@Override
			public void onSuccess(String message) {

				try {

					// The first page replaces list. An empty page makes nodata visible but never
					// hides it again.
					list = new JSONObject(message).getJSONArray("list");

					if(list.length() > 0 ){

						for (int i = 0; i < list.length(); i++) {

							count.add(null);

						}

						// notifyDataSetChanged runs only after count has grown, because getCount
						// reads count.
						notifyDataSetChanged();

					}else{

						nodata.setVisibility(View.VISIBLE);

					}

				} catch (JSONException e) {

					e.printStackTrace();

				}

				AppLoading.close();

			}

			@Override
			public void onFailure(String message) {

				AppLoading.close();

				// A failed first load shows the response message after closing AppLoading.
				Utils.showText(context, message);
			}

		});

	}

	public void upData(){

		MainHttp.practiceList(pageIndex, new ResponseHandler() {

			@Override
			public void onSuccess(String message) {

				try {

					JSONArray data = new JSONObject(message).getJSONArray("list");

					if (data.length() > 0) {

						// splice the new page into the existing array text
						StringBuilder sb = new StringBuilder();

						// Joins the old and new arrays as text: the old closing bracket becomes a
						// comma and the new opening bracket is dropped, so [a] plus [b] parses as
						// [a,b].
						sb.append(list.toString().trim());

						sb.setCharAt(sb.length() - 1, ',');

						sb.append(data.toString().substring(1));

						list = new JSONArray(sb.toString());

						// Grows count only by the newly added rows, so each index in count has a
						// row in list.
						for (int n= count.size(); n < list.length(); n++) {

							count.add(null);

						}

						notifyDataSetChanged();

					}else{

						// No rows on this page sets loading to false, which marks the end of
						// paging.
						loading = false;

					}

				} catch (JSONException e) {

					e.printStackTrace();

				}

			}

			@Override
			public void onFailure(String message) {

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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHodler holder = null;

		if (convertView == null) {

			holder = new ViewHodler();

			convertView = LayoutInflater.from(context).inflate(R.layout.item_test, parent, false);

			holder.name= (TextView) convertView.findViewById(R.id.name);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.point = (ImageView) convertView.findViewById(R.id.point);

			convertView.setTag(holder);

		}else{

			holder = (ViewHodler) convertView.getTag();

		}

		try {

			JSONObject data = list.getJSONObject(position);

			holder.name.setText(data.getString("name"));

			// Status 0 shows "未练习" with the point visible, while 1 and 2 hide it. Any other value
			// sets none of these, so a recycled row keeps its previous style.
			switch (data.getInt("status")) {
			case 0:

				// Each character sits on its own line, so the label reads top to bottom.
				holder.status.setText("未\n练\n习");
				holder.status.setBackgroundResource(R.drawable.icon_test1);
				holder.name.setBackgroundResource(R.drawable.bg_test1);
				holder.point.setVisibility(View.VISIBLE);

				break;

			case 1:

				holder.status.setText("未\n完\n成");
				holder.status.setBackgroundResource(R.drawable.icon_test2);
				holder.name.setBackgroundResource(R.drawable.bg_test2);
				holder.point.setVisibility(View.GONE);

				break;

			case 2:

				holder.status.setText("已\n练\n习");
				holder.status.setBackgroundResource(R.drawable.icon_test3);
				holder.name.setBackgroundResource(R.drawable.bg_test3);
				holder.point.setVisibility(View.GONE);

				break;

			}

		} catch (JSONException e) {

			e.printStackTrace();

		}

		return convertView;

	}

	class ViewHodler{

		TextView name,status;
		ImageView point;

	}

}
