/*
 * Lists school names from MainHttp.schoolList for a search text and a longitude and latitude, one
 * name per row. The constructor fetches page pageIndex. upData fetches again with the stored
 * search, coordinates and current pageIndex, and appends the rows. count keeps one placeholder per
 * row and sets getCount. loading becomes false when a page comes back empty.
 */
package com.brirora.ldz.shanghai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class SchoolAdapter extends BaseAdapter{

	public JSONArray list = new JSONArray() ;
	private Context context;
	private ArrayList<String> count = new ArrayList<String>();
	private String search;
	private Double longitude,latitude;
	public int pageIndex = 1;
	public Boolean loading = true;

	/**
	 * Stores the search and coordinates so that upData can repeat the same query for later pages.
	 */
	public SchoolAdapter(Context context,String search,Double longitude,final Double latitude,int type) {

		this.search = search;
		this.longitude = longitude;
		this.latitude = latitude;
		this.context = context;

		MainHttp.schoolList(search, this.pageIndex, longitude, latitude, new ResponseHandler() {

			@Override
			public void onSuccess(String message) {

				try {

					// The first page replaces list outright. If that page is empty, count stays
					// empty and no rows are shown.
					list = new JSONObject(message).getJSONArray("list");

					if(list.length() > 0 ){

						for (int i = 0; i < list.length(); i++) {

							count.add(null);

						}

						notifyDataSetChanged();

					}

				} catch (JSONException e) {

					e.printStackTrace();

				}

				AppLoading.close();

			}

			@Override
			public void onFailure(String message) {

				AppLoading.close();

				// On failure, the server's message text is shown to the user after loading closes.
				Utils.showText(context, message);
			}

		});

	}

	public void upData(){

		MainHttp.schoolList(search, this.pageIndex, this.longitude, this.latitude, new ResponseHandler() {

			@Override
			public void onSuccess(String message) {

				try {

					JSONArray data = new JSONObject(message).getJSONArray("list");

					if (data.length() > 0) {

						// splice the new page into the existing array text
						StringBuilder sb = new StringBuilder();

						sb.append(list.toString().trim());

						// Replaces the final ']' of the current array text with a comma, then
						// appends the new array minus its '['. For example, [x] and [y,z] become
						// [x,y,z], which is parsed again.
						sb.setCharAt(sb.length() - 1, ',');

						sb.append(data.toString().substring(1));

						list = new JSONArray(sb.toString());

						// Adds placeholders only for the indexes past the old size, which keeps
						// count.size() equal to list.length().
						for (int n= count.size(); n < list.length(); n++) {

							count.add(null);

						}

						notifyDataSetChanged();

					}else{

						// A page with no rows leaves list unchanged and sets loading to false.
						loading = false;

					}

				} catch (JSONException e) {

					e.printStackTrace();

				}

			}

			// A failed page changes nothing, so loading keeps its value.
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHodler holder;

		if (convertView == null) {

			holder = new ViewHodler();

			convertView = LayoutInflater.from(context).inflate(R.layout.item_school, parent, false);

			holder.schoolName = (TextView) convertView.findViewById(R.id.schoolName);

			convertView.setTag(holder);

		} else {

			holder = (ViewHodler) convertView.getTag();

		}

		try {

			JSONObject data = list.getJSONObject(position);

			// A row without schoolName throws JSONException and keeps the text of a recycled view.
			holder.schoolName.setText(data.getString("schoolName"));

		} catch (JSONException e) {

			e.printStackTrace();

		}

		return convertView;

	}

	class ViewHodler {

		private TextView schoolName;

	}

}
