/*
 * Lists the sections of a practice report, each as a title above a nested grid of its questions.
 * getItem gives a section's question count, and getView adds up those counts for earlier sections
 * to get the offset for TimuGridAdapter2. The same sum plus the tapped cell becomes the index
 * passed to PaperAnalysis along with the name, id and practice set to true.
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
import com.brirora.ldz.shanghai.model.PracticeReport;

import java.util.List;

public class TimuListAdapter2 extends BaseAdapter {

	private Context context;
	/**
	 * Sections supplied by the caller; getCount and getView read it directly.
	 */
	List<PracticeReport.TimuList> timuList;
	private String name;
	private int id;

	public TimuListAdapter2(Context context, List<PracticeReport.TimuList> timuList, String name, int id) {
		super();
		this.context = context;
		this.timuList = timuList;
		this.name = name;
		this.id = id;
	}

	@Override
	public int getCount() {
		return timuList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the section's question count, which the offset sums below add up.
		return timuList.get(position).itemTimuList.size();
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
			// Offset of this section's first question: with sizes 3 and 6, position 1 gives 3, so
			// its grid numbers begin at 4.
			for (int i = 0; i < position; i++) {
				item += (Integer) getItem(i);
			}
			// The title shows only the question count, with no score.
			String names =timuList.get(position).name + " (" +timuList.get(position).itemTimuList.size() + "题)";
			hod.name.setText(names);
			// A fresh TimuGridAdapter2 is set on every bind, so reused rows show the current
			// section.
			hod.gridview.setAdapter(new TimuGridAdapter2(context,timuList.get(position).itemTimuList, item));
			hod.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position2, long id2) {
					// The outer item cannot be captured because its loop reassigns it, so the sum
					// is redone on each tap. With sizes 3 and 6, tapping the third cell of section
					// 1 gives 3 + 2 = 5.
					int item = 0;
					for (int i = 0; i < position; i++) {
						item += (Integer) getItem(i);
					}
					item += position2;

					Intent intent = new Intent(context, PaperAnalysis.class);
					intent.putExtra("name", name);
					intent.putExtra("id", id);
					intent.putExtra("item", item);
					// The only extra that differs from TimuListAdapter's click handler.
					intent.putExtra("practice", true);
					// Allows starting the activity from a context that is not an Activity.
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
