/*
 * The constructor immediately calls the overridable load. On success, the response's "list" array
 * replaces the rows and the view is refreshed. Both outcomes close AppLoading, whether or not this
 * adapter showed it. Subclasses choose the request by overriding load and the shown key through
 * the protected constructor. Because load runs inside this constructor, an override can't use
 * fields set in its own constructor.
 */
package com.brirora.ldz.shanghai.adapter;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Help topics ({id,title,content}), loaded on construction; a row shows the title.
 */
public class HelpAdapter1 extends BaseAdapter {

	/**
	 * Empty until the response arrives, so the list shows no rows at first.
	 */
	public JSONArray list = new JSONArray();
	private Context context;
	private String field;

	public HelpAdapter1(Context context) {
		this(context, "title");
	}

	/** A list of rows showing that field, loaded by {@link #load}. */
	protected HelpAdapter1(final Context context, String field) {
		this.context = context;
		this.field = field;
		load(new ResponseHandler() {
			@Override
			public void onSuccess(String responseString) {
				try {
					// A response without a "list" array throws here, and the previous rows stay.
					list = new JSONObject(responseString).getJSONArray("list");
					notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				AppLoading.close();
			}

			@Override
			public void onFailure(String content) {
				AppLoading.close();
				Utils.showText(context, content);
			}
		});
	}

	protected void load(ResponseHandler handler) {
		MainHttp.helpList(handler);
	}

	@Override
	public int getCount() {
		return list.length();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns only the position; rows are read from list by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_help, parent, false);
		}
		// A row missing the field logs the exception and leaves the text view as it was.
		try {
			((TextView) convertView.findViewById(R.id.title)).setText(list.getJSONObject(position).getString(field));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
