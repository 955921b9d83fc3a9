/*
 * Lists the names from a JSON array of knowledge points, one row per element, reading the array
 * live through the public list field.
 */
package com.brirora.ldz.shanghai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The knowledge points of one group (an array of {id, name}); KnowledgeAdapter reads list to
 * open the tapped point.
 */
public class KnowledgeAdapter2 extends BaseAdapter {

	public JSONArray list;
	private Context context;

	public KnowledgeAdapter2(Context context, JSONArray list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the JSON object, so a caller wanting the point must read list
		// at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_knowledge2, parent, false);
		}
		try {
			((TextView) convertView.findViewById(R.id.name)).setText(list.getJSONObject(position).getString("name"));
		} catch (JSONException e) {
			// A missing name or a non-object element is only logged, and a recycled row then keeps
			// the text it showed before.
			e.printStackTrace();
		}
		return convertView;
	}
}
