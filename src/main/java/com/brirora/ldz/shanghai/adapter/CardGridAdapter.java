/*
 * Draws one numbered cell for each question in a group and colours it by that question's isRight
 * value. Numbers continue across groups: a cell shows item + position + 1. A null isRight gives
 * black text on a gray dot, and any other value gives white text on a green dot.
 */
package com.brirora.ldz.shanghai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.model.GetPractice;

import java.util.List;

public class CardGridAdapter extends BaseAdapter {
    List<GetPractice.Practice.Items.TimuInfos> timuInfos;
    private Context context;
    /**
     * Count of questions that come before this group; with item 5, the first cell shows 6.
     */
    private int item;

    public CardGridAdapter(Context context, List<GetPractice.Practice.Items.TimuInfos> timuInfos, int item) {
        this.item = item;
        this.context = context;
        this.timuInfos = timuInfos;
    }

    @Override
    public int getCount() {
        return timuInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_card2, parent, false);
            holder.timuSort = (TextView) convertView.findViewById(R.id.timuSort);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // With item 5 and position 2, the cell reads "8"; the empty string turns the int into
            // text.
            holder.timuSort.setText((item + position + 1) + "");
            // Only null counts as the gray state, so a false value is coloured the same way as
            // true.
            if (timuInfos.get(position).isRight == null) {
                holder.timuSort.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.timuSort.setBackgroundResource(R.drawable.point_gray);
            } else {
                holder.timuSort.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.timuSort.setBackgroundResource(R.drawable.point_green);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    class ViewHolder {
        private TextView timuSort;
    }
}
