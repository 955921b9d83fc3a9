/*
 * Shows a paged list of question records as a timeline grouped by year-month, with a header at the
 * first row of each month. The constructor and upData both call MainHttp.correctList with the
 * current pageIndex, and their replies fill the shared state. list holds the rows flattened in
 * countMap key order. count holds one placeholder per row for getCount. map holds each month's
 * total, and Position holds running totals that mark where headers go. upData appends the page
 * that pageIndex names, and it sets loading to false once a page brings no rows.
 */
package com.brirora.ldz.shanghai.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.utils.ImageLoader;
import com.brirora.ldz.shanghai.widget.AppLoading;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionRecordAdapter extends BaseAdapter{

	public JSONArray list = new JSONArray() ;
	private Context context;
	/**
	 * Holds one null entry per row in list. getCount returns its size, so rows appear only after a
	 * reply has grown it.
	 */
	private ArrayList<String> count = new ArrayList<String>();
	/**
	 * Holds running sums of the month totals in key order. countMap {A:3, B:2} gives [3, 5], so
	 * row 3 opens a new month header.
	 */
	private ArrayList<Integer> Position = new ArrayList<Integer>();
	/**
	 * Maps a month key to its total from countMap, which the header shows in parentheses.
	 */
	private HashMap<String, Integer > map = new HashMap<String, Integer>();
	public int pageIndex = 1;
	private int total = 0 ;
	/**
	 * The current year and a two-digit month, for example month 3 becomes "03", so they match the
	 * text split from createTime.
	 */
	private String Year,Month;
	public Boolean loading = true;

	public QuestionRecordAdapter(Context context, final LinearLayout nodata) {

		this.context = context;
		Calendar c = Calendar.getInstance();
		Year = c.get(Calendar.YEAR)+"";
		int m = c.get(Calendar.MONTH) + 1;
		Month=m<10?"0"+m : m+"";
		// Hides the empty-state view until the first reply decides whether it is needed.
		nodata.setVisibility(View.GONE);

		MainHttp.correctList(pageIndex, new ResponseHandler() {

			@Override
			public void onSuccess(String message) {

				HttpBase.refresh = false;

				try {

					JSONObject json = new JSONObject(message).getJSONObject("countMap");
					
					// Keys are copied into a list in iteration order. Position totals and row
					// order both follow this order.
					Iterator<String> iterator= json.keys();
					
					ArrayList<String> key = new ArrayList<String>();
					
					while( iterator.hasNext()){
						
						key.add(iterator.next());
						
					}
					
					JSONObject list_json = new JSONObject(message).getJSONObject("list");

					for (int i = 0; i < key.size(); i++) {

						// Header positions are built from countMap totals, not from how many rows
						// this page returned.
						total +=json.getInt(key.get(i));
						
						Position.add(total);

						map.put(key.get(i), json.getInt(key.get(i)));	

						JSONArray data = list_json.getJSONArray(key.get(i));
						
						for (int j = 0; j < data.length(); j++) {

							list.put(data.getJSONObject(j));

						}

					}
					
					// Gives count one entry per row before notifying, because getCount reads
					// count, not list.
					if(list.length() > 0 ){
						
						for (int i = 0; i < list.length(); i++) {

							count.add(null);

						}

						notifyDataSetChanged();
						nodata.setVisibility(View.GONE);

					}else{

						nodata.setVisibility(View.VISIBLE);

					}

				} catch (JSONException e) {

					e.printStackTrace();

				}

				// AppLoading is closed in both handlers, even after a JSONException on success.
				AppLoading.close();

			}

			@Override
			public void onFailure(String message) {

				AppLoading.close();

			}

		});

	}

	public void upData(){

		MainHttp.correctList(pageIndex, new ResponseHandler() {

			@Override
			public void onSuccess(String message) {

				try {
					
					JSONObject json = new JSONObject(message).getJSONObject("countMap");
					
					Iterator<String> iterator= json.keys();
					
					ArrayList<String> key = new ArrayList<String>();
					
					while( iterator.hasNext()){
						
						key.add(iterator.next());
						
					}
					
					JSONObject list_json = new JSONObject(message).getJSONObject("list");
					
					int i;
					
					int nu = 0;

					for ( i = 0 ; i < key.size(); i++) {
						
						// Only a month not seen before adds to total and Position, so a month
						// spread over several pages keeps one header position.
						if ( map.get(key.get(i)) == null ) {
							
							total +=json.getInt(key.get(i));
							
							Position.add(total);

							map.put(key.get(i), json.getInt(key.get(i)));	
							
						}
						
						JSONArray data = list_json.getJSONArray(key.get(i));

						// nu sums the rows across every month in this page, and it decides whether
						// anything was added.
						nu += data.length();

						// splice the new page into the existing array text
						StringBuilder sb = new StringBuilder();

						// Swaps the old array's closing bracket for a comma and appends the new
						// array without its opening bracket, so [a,b] and [c] become [a,b,c].
						sb.append(list.toString().trim());

						sb.setCharAt(sb.length() - 1, ',');

						sb.append(data.toString().substring(1));

						list = new JSONArray(sb.toString());

					}

					if (nu>0) {

						// Starts at the old size, so only the new rows get placeholders and
						// count.size() stays equal to list.length().
						for (int n= count.size(); n < list.length(); n++) {

							count.add(null);

						}

						notifyDataSetChanged();

					}else{

						// An empty page sets loading to false, which tells the caller there is no
						// more to fetch.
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.item_time_axis, parent, false);

			holder.picture = (ImageView) convertView.findViewById(R.id.picture);
			holder.createTime = (TextView) convertView.findViewById(R.id.createTime);
			holder.month = (TextView) convertView.findViewById(R.id.month);
			holder.timus = (TextView) convertView.findViewById(R.id.timus);
			holder.monthLayout = (LinearLayout) convertView.findViewById(R.id.monthLayout);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		try {

			JSONObject data = list.getJSONObject(position);
			
			String createTime = data.getString("createTime");
			
			holder.createTime.setText(createTime);

			// Takes the year and month as the first two "-"-separated parts of createTime, then
			// rejoins them to form the key looked up in map.
			String year = createTime.split("-")[0];
			String month = createTime.split("-")[1];
			
			String year_month = year+"-"+month;

			// The current month reads "本月搜题", and any other month shows its year-month text, each
			// followed by its total.
			holder.month.setText((year.equals(Year)&&month.equals(Month) ? "本月搜题" : year_month)+"("+map.get(year_month)+")");

			holder.month.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}

			});

			Boolean isShow = false;
			
			// a month header starts where the previous month's cumulative count ends
			for (int i = 0; i < Position.size(); i++) {

				if (position == Position.get(i)) {
					
					isShow = true;
					break;
					
				}


			}

			// Row 0 always opens a header. Later rows do so only when their index equals a running
			// total in Position.
			if (position == 0 ||isShow) {

				holder.monthLayout.setVisibility(View.VISIBLE);

			} else {

				holder.monthLayout.setVisibility(View.GONE);

			}

			// The status text depends only on whether timuIds is empty.
			if (TextUtils.isEmpty(data.getString("timuIds"))) {

				holder.timus.setText("未搜到题目");

			} else {

				holder.timus.setText("已搜到题目");

			}

			ImageLoader.with(context, data.getString("picture"),
					R.drawable.moren, holder.picture);

		} catch (JSONException e) {

			e.printStackTrace();

		}



		return convertView;

	}

	class ViewHolder {

		private ImageView picture;
		private TextView createTime, month, timus;
		private LinearLayout monthLayout;

	}

}
