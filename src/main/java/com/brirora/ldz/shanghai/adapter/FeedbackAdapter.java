/*
 * Reads the static HttpBase.feedbackList directly and keeps no list of its own. Each bind colours
 * a row from its item's checked flag. A tap flips that flag on the shared item and redraws, so the
 * ticks last as long as that list object does. A null list shows no rows.
 */
package com.brirora.ldz.shanghai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.model.FeedbackList;

/**
 * The 拍题 feedback types kept in HttpBase.feedbackList; a tap ticks or unticks a type (its
 * checked flag), which the caller reads on confirm.
 */
public class FeedbackAdapter extends BaseAdapter {

    private Context context;

    public FeedbackAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // With a null list the count is 0, so getView never reads the list.
        return HttpBase.feedbackList == null ? 0 : HttpBase.feedbackList.list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback, parent, false);
        }
        // The item is captured by the click listener, which is set again on every bind, so a
        // recycled view toggles its current item.
        final FeedbackList.lists item = HttpBase.feedbackList.list.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(item.name);
        // A null flag counts as unticked.
        if (item.checked != null && item.checked) {
            name.setTextColor(context.getResources().getColor(R.color.white));
            name.setBackgroundResource(R.drawable.button_selected);
        } else {
            name.setTextColor(context.getResources().getColor(R.color.blue));
            name.setBackgroundResource(R.drawable.button_unselected);
        }
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null or false becomes true, and true becomes false.
                item.checked = item.checked == null || !item.checked;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
