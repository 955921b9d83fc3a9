/*
 * Lists an exam paper's sections, each as a title above a nested grid of its questions. getItem
 * returns a section's question count, and getView sums those counts over all earlier sections.
 * That sum is the offset handed to TimuGridAdapter and the base of the index sent to
 * PaperAnalysis. Tapping a number opens PaperAnalysis with the paper name and id, that index, and
 * practice set to false.
 */
package com.brirora.ldz.shanghai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.activity.PaperAnalysis;
import com.brirora.ldz.shanghai.model.ExampaperDetail;

import java.util.HashMap;
import java.util.List;

public class TimuListAdapter extends BaseAdapter {

	private Context context;
	List<ExampaperDetail.Maps.ItemList> itemList;
	private String name;
	private int id;
	/**
	 * Maps a section position to its total score, looked up by position in getView.
	 */
	private HashMap<Integer, Float> scoreMap;

	public TimuListAdapter(Context context, List<ExampaperDetail.Maps.ItemList> itemList, String name, int id, HashMap<Integer, Float> scoreMap) {
		super();
		this.context = context;
		this.itemList = itemList;
		this.name = name;
		this.id = id;
		this.scoreMap = scoreMap;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the question count rather than the section; the offset loops in getView rely on
		// this.
		return itemList.get(position).itemTimuList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		private TextView name;
		private GridView gridview;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder hod;
		if (convertView == null) {
			hod = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_card, parent, false);
			hod.name = (TextView) convertView.findViewById(R.id.name);
			hod.gridview = (GridView) convertView.findViewById(R.id.gridview);
			convertView.setTag(hod);
		} else {
			hod = (ViewHolder) convertView.getTag();
		}
		int item = 0;
		try {
			// Sums the counts of earlier sections: with sizes 5, 8 and 4, position 2 gives 13, so
			// its grid numbers start at 14.
			for (int i = 0; i < position; i++) {
				item += (Integer) getItem(i);
			}
			// Removes a whole score's ".0" so it prints as an integer; a null score from scoreMap
			// prints as "null".
			String names =itemList.get(position).name + " (" +itemList.get(position).itemTimuList.size() + "题,共" + String.valueOf(scoreMap.get(position)).replaceAll("\\.0$", "") + "分)";
			hod.name.setText(names);
			// A new grid adapter is built on each bind, so a recycled row shows the current
			// section's questions.
			hod.gridview.setAdapter(new TimuGridAdapter(context,itemList.get(position).itemTimuList, item));
			hod.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position2, long id2) {
					// Recomputed here because the outer item is reassigned in its loop and so
					// cannot be captured by this anonymous class. For position 2 and the second
					// cell, this gives 13 + 1 = 14.
					int item = 0;
					for (int i = 0; i < position; i++) {
						item += (Integer) getItem(i);
					}
					item += position2;

					Intent intent = new Intent(context, PaperAnalysis.class);
					intent.putExtra("name", name);
					intent.putExtra("id", id);
					intent.putExtra("item", item);
					intent.putExtra("practice", false);
					// Lets startActivity work when the supplied context is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
