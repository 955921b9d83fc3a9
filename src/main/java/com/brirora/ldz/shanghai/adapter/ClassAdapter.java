/*
 * Draws each class as its name plus a selected or unselected icon. A type of 1 marks the current
 * class. The list is stored as passed in and clicks are left to the list view's owner. After the
 * caller changes that list, notifyDataSetChanged redraws the rows.
 */
package com.brirora.ldz.shanghai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.model.MyCenter;

import java.util.List;

/**
 * The student's classes on the profile screen; type 1 marks the current one.
 */
public class ClassAdapter extends BaseAdapter {

	private Context context;
	private List<MyCenter.ClassList> list;

	public ClassAdapter(Context context, List<MyCenter.ClassList> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler holder;
		if (convertView == null) {
			holder = new ViewHodler();
			// Passing the parent without attaching it lets the row keep the layout parameters from
			// its XML.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_class, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.select = (ImageView) convertView.findViewById(R.id.select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		MyCenter.ClassList data = list.get(position);
		holder.name.setText(data.name);
		// Both branches set an image, so a recycled row never keeps the previous class's icon.
		holder.select.setImageResource(data.type == 1 ? R.drawable.image_selected : R.drawable.image_unselected);
		return convertView;
	}

	class ViewHodler {
		private TextView name;
		private ImageView select;
	}
}
