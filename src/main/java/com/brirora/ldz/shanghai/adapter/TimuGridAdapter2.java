/*
 * Numbers one section's questions from a PracticeReport in a grid and colors each number by its
 * isRight state. The item offset from the caller counts the questions in earlier sections, so the
 * numbers run on across sections.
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
import com.brirora.ldz.shanghai.model.PracticeReport;

import java.util.List;

public class TimuGridAdapter2 extends BaseAdapter {
	private Context context;
	private int item;

	public TimuGridAdapter2(Context context, List<PracticeReport.TimuList.ItemTimuList> itemTimuList, int item) {
		super();
		this.item = item;
		this.context = context;
		this.itemTimuList = itemTimuList;
	}

	/**
	 * Read directly from the caller's list; getCount reflects its size at each call.
	 */
	List<PracticeReport.TimuList.ItemTimuList> itemTimuList;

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
		TimuGridAdapter2.ViewHolder hod;
		if (convertView == null) {
			hod = new TimuGridAdapter2.ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_card2, parent, false);
			hod.timuSort = (TextView) convertView.findViewById(R.id.timuSort);

			convertView.setTag(hod);
		} else {
			hod = (TimuGridAdapter2.ViewHolder) convertView.getTag();
		}
		// Exceptions here are printed, and the partly bound view is still returned.
		try {

			// Integer addition happens first and the empty string only converts the result: offset
			// 5 at position 2 displays "8".
			hod.timuSort.setText(item + position + 1 + "");
			// null draws gray, "true" green and "false" red; other strings leave the previous
			// background of a reused view.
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
