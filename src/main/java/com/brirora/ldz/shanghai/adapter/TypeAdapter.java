/*
 * Turns a fixed string array into single-text rows, one per element in array order, so a row's
 * position is also the index of its choice in the array.
 */
package com.brirora.ldz.shanghai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;

/**
 * One text row per choice (学科, 相机/相册, 性别); the callers' item listeners use the position.
 */
public class TypeAdapter extends BaseAdapter {

    private Context context;
    private String[] name;

    public TypeAdapter(Context context, String[] name) {
        this.context = context;
        this.name = name;
    }

    @Override
    public int getCount() {
        return name.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the string itself, and getItemId returns the same index the callers'
        // listeners receive as position.
        return name[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_type, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(name[position]);
        return convertView;
    }
}
