/*
 * Lists the groups of an exam paper, one row each, showing the group name, its question count and
 * its score, with a nested CardGridAdapter2 grid of that group's questions. Each grid gets as its
 * offset the number of questions in all earlier groups, so cell numbers run on across the paper.
 * Tapping a cell works out the question's index in the whole paper, puts it as "item" on the
 * hosting Activity's intent, sets result code 1 and finishes the Activity, so context must be an
 * Activity.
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
import com.brirora.ldz.shanghai.model.GetExampaper;

import java.util.HashMap;
import java.util.List;

public class CardListAdapter2 extends BaseAdapter {
    List<GetExampaper.Examper.Items> items;
    private Context context;
    /**
     * Total score per group, keyed by row position; a missing key prints as "null" in the row
     * title.
     */
    private HashMap<Integer, Float> scoreMap;

    public CardListAdapter2(Context context, List<GetExampaper.Examper.Items> items, HashMap<Integer, Float> scoreMap) {
        this.context = context;
        this.items = items;
        this.scoreMap = scoreMap;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the group's question count as a boxed Integer, which getView sums with an (int)
        // cast to find offsets.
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
            // With groups of 3 and 4 questions, row 2 gets an offset of 7, so its first cell shows
            // 8.
            int item = 0;
            for (int i = 0; i < position; i++) {
                item += (int) getItem(i);
            }

            // Strips a whole score's ".0", e.g. "10.0分" → "10分".
            String name = items.get(position).name + " (" + items.get(position).timuInfos.size() + "题,共"
                    + String.valueOf(scoreMap.get(position)).replaceAll("\\.0$", "") + "分)";
            holder.name.setText(name);

            // A new grid adapter is set on every bind, so a reused row always shows the group it
            // is bound to now.
            holder.gridview.setAdapter(new CardGridAdapter2(context, items.get(position).timuInfos, item));
            holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                    // The offset is computed again when a cell is tapped, from the row position
                    // captured as final.
                    int item = 0;
                    for (int i = 0; i < position; i++) {
                        item += (int) getItem(i);
                    }
                    // position2 is the index inside this grid, so with groups of 3 and 4, the
                    // second cell of the third group gives 3 + 4 + 1 = 8, counted from zero.
                    item += position2;
                    // The Activity's own intent is reused, so the extras it already has are
                    // returned along with "item".
                    Intent intent = ((Activity) context).getIntent();
                    intent.putExtra("item", item);
                    ((Activity) context).setResult(1, intent);
                    ((Activity) context).finish();
                }
            });
        } catch (Exception e) {
            // Any failure while binding is only logged, and the row keeps its earlier contents.
            e.printStackTrace();
        }

        return convertView;
    }

    class ViewHolder {
        private TextView name;
        private GridView gridview;
    }
}
