/*
 * Shows a short answer's photos as thumbnails loaded through ImageLoader, each with an optional
 * delete mark. getView builds a row or reuses one through a ViewHolder, and prefixes local paths
 * as file URIs. It tags the delete mark with the row's position, so the caller's Callback can tell
 * from the view alone which photo was tapped.
 */
package com.brirora.ldz.shanghai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.utils.ImageLoader;

import java.util.ArrayList;

/**
 * Thumbnails of a short answer's photos (local paths or URLs). When canDelete is set each row
 * shows a delete mark whose tag is the row's position; tapping it calls the callback.
 */
public class ShortAnswerAdapter extends BaseAdapter {

    public interface Callback {
        void click(View v);
    }

    private Context context;
    private ArrayList<String> mList;
    private Callback callback;
    private boolean canDelete;

    public ShortAnswerAdapter(Context context, ArrayList<String> mList, Callback callback, boolean canDelete) {
        this.context = context;
        this.mList = mList;
        this.callback = callback;
        this.canDelete = canDelete;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows rather than a crash.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_short_answer, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);
            // The holder rides on the row's tag, so a recycled row skips the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String picture = mList.get(position);
        // Local photos are under .../Android/data/...; as in ImageCycle they load as files.
        if (picture.contains("Android")) {
            picture = "file://" + picture;
        }
        ImageLoader.with(context, picture, R.drawable.moren, holder.image);
        holder.delete.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        // The tag and listener are set on every bind, because a recycled row would otherwise still
        // carry the position it showed before.
        holder.delete.setTag(position);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.click(v);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        ImageView delete;
    }
}
