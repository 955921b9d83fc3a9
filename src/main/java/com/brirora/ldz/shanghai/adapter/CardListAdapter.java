/*
 * Each row shows a section title and a grid of that section's questions, drawn by CardGridAdapter.
 * Questions are numbered across the whole paper: a section's offset is the sum of the question
 * counts from getItem over every earlier section. Tapping a question puts its paper-wide index on
 * the hosting activity's intent as "item", sets result 1 and finishes. The context must therefore
 * be an Activity.
 */
package com.brirora.ldz.shanghai.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.brirora.ldz.shanghai.model.GetPractice;

import java.util.List;

/**
 * Answer card for a practice: one row per section, holding a title and a nested question grid.
 */
public class CardListAdapter extends BaseAdapter {
    /**
     * Held as passed in, so the sections and their question lists must stay in step with what the
     * view shows.
     */
    List<GetPractice.Practice.Items> items;
    private Context context;

    public CardListAdapter(Context context, List<GetPractice.Practice.Items> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // The section's question count, added up for the numbering offsets.
        return items.get(position).timuInfos.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_card, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.gridview = (GridView) convertView.findViewById(R.id.gridview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // The offset for this row: with sections of 5, 3 and 4 questions, row 2 gets 5 + 3 =
            // 8, and CardGridAdapter numbers from there.
            int item = 0;
            for (int i = 0; i < position; i++) {
                item += (int) getItem(i);
            }
            // Example: a section named 选择题 with 5 questions is titled "选择题 (5题)".
            holder.name.setText(items.get(position).name + " (" + items.get(position).timuInfos.size() + "题)");
            holder.gridview.setAdapter(new CardGridAdapter(context, items.get(position).timuInfos, item));
            // Set again on every bind, so a recycled grid always reports its current section.
            holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                    // Same offset plus the grid position: the third question (position2 = 2) of
                    // row 1, after a first section of 5, gives 7.
                    int item = position2;
                    for (int i = 0; i < position; i++) {
                        item += (int) getItem(i);
                    }
                    // The 0-based question index across the paper goes back with result code 1.
                    Intent intent = ((Activity) context).getIntent();
                    intent.putExtra("item", item);
                    ((Activity) context).setResult(1, intent);
                    ((Activity) context).finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the two child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView name;
        private GridView gridview;
    }
}
