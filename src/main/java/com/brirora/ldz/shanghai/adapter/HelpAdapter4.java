/*
 * Shows a grid of feedback pictures read straight from the caller's bitmap list, with no copy, so
 * the caller's later changes show after notifyDataSetChanged. For each cell, getView picks the add
 * icon or the bitmap.
 */
package com.brirora.ldz.shanghai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brirora.ldz.shanghai.R;

import java.util.List;

/**
 * The feedback pictures: cell 0 (a null entry) is the "add" cell, the others the pictures. It
 * reads the caller's list as it stands.
 */
public class HelpAdapter4 extends BaseAdapter {

	private Context context;
	private List<Bitmap> list;

	public HelpAdapter4(Context context, List<Bitmap> list) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_help4, parent, false);
		}
		ImageView picture = (ImageView) convertView.findViewById(R.id.picture);
		// The null check runs at every position, so a null anywhere in the list draws the add icon
		// there, not only at cell 0.
		if (list.get(position) == null) {
			picture.setImageResource(R.drawable.icon_add);
		} else {
			picture.setImageBitmap(list.get(position));
		}
		return convertView;
	}
}
