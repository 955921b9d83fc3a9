/*
 * Numbers one section's questions in a grid and colors each number by its isRight answer state
 * from ExampaperDetail. The caller-supplied item offset is the count of questions in earlier
 * sections, so numbering continues from one section to the next.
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
import com.brirora.ldz.shanghai.model.ExampaperDetail;

import java.util.List;

public class TimuGridAdapter extends BaseAdapter {
	private Context context;
	private int item;

	public TimuGridAdapter(Context context, List<ExampaperDetail.Maps.ItemList.ItemTimuList> itemTimuList, int item) {
		super();
		this.item = item;
		this.context = context;
		this.itemTimuList = itemTimuList;
	}

	/**
	 * Supplied by the caller and read directly, so getCount follows the list's current size.
	 */
	List<ExampaperDetail.Maps.ItemList.ItemTimuList> itemTimuList;

	@Override
	public int getCount() {
		return itemTimuList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		private TextView timuSort;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimuGridAdapter.ViewHolder hod;
		if (convertView == null) {
			hod = new TimuGridAdapter.ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_card2, parent, false);
			hod.timuSort = (TextView) convertView.findViewById(R.id.timuSort);

			convertView.setTag(hod);
		} else {
			hod = (TimuGridAdapter.ViewHolder) convertView.getTag();
		}
		// Any exception, such as a position past the end of the list, is printed, and the view is
		// returned as far as it was bound.
		try {

			// The additions run left to right as integers before the empty string turns the sum
			// into text, so offset 13 at position 0 shows "14".
			hod.timuSort.setText(item + position + 1 + "");
			// A null isRight draws gray, the text "true" green and "false" red; any other text
			// keeps the background of the recycled view.
			if (itemTimuList.get(position).isRight == null) {
				hod.timuSort.setBackgroundResource(R.drawable.point_gray);

			} else if (itemTimuList.get(position).isRight.equals("true")) {
				hod.timuSort.setBackgroundResource(R.drawable.point_green);
			} else if (itemTimuList.get(position).isRight.equals("false")) {
				hod.timuSort.setBackgroundResource(R.drawable.point_red);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
