/*
 * Fills one list row for each saved account string, which is split on '%' into a name field and an
 * image path, with the name split again on '-' to get the shown nickname. The row whose name
 * begins with studentId followed by '-' gets a visible status view, and every other row can show a
 * delete icon when delete is true. Rows are inflated once and then reused through a ViewHolder
 * kept in each row view's tag.
 */
package com.brirora.ldz.shanghai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.utils.ImageLoader;
import com.brirora.ldz.shanghai.utils.Utils;

public class AccountAdapter extends BaseAdapter {
    private Context context;
    /**
     * Each entry needs at least three '%' fields, and its first field needs at least three '-'
     * fields, or getView throws ArrayIndexOutOfBoundsException; public so a caller can swap the
     * array and then call notifyDataSetChanged.
     */
    public String[] accounts;
    private String studentId;
    /**
     * Boxed Boolean that getView unboxes, so it must not be null.
     */
    private Boolean delete;

    public AccountAdapter(Context context, String studentId, String[] list, Boolean delete) {
        this.context = context;
        this.studentId = studentId;
        this.accounts = list;
        this.delete = delete;
    }

    @Override
    public int getCount() {
        return accounts.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the account string.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_account, parent, false);
            holder.headPic = (ImageView) convertView.findViewById(R.id.headPic);
            holder.nickName = (TextView) convertView.findViewById(R.id.nickName);
            holder.status = (LinearLayout) convertView.findViewById(R.id.status);
            holder.delImg = (ImageView) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // For "12-a-Tom%x%/p.jpg", name is "12-a-Tom" and path is "/p.jpg"; the middle field is
        // not read here.
        String name = accounts[position].split("%")[0];
        String path = accounts[position].split("%")[2];

        // The current account is the one whose first '-' field is studentId.
        if (name.startsWith(studentId + "-")) {
            // Both branches set visibility because a reused row may still hold the state of
            // another account; INVISIBLE keeps the view's space in the layout.
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.INVISIBLE);
        }

        // The current account never gets a delete icon, even in delete mode; GONE also removes its
        // space.
        if (delete && !name.startsWith(studentId + "-")) {
            holder.delImg.setVisibility(View.VISIBLE);
        } else {
            holder.delImg.setVisibility(View.GONE);
        }

        // The third '-' field, "Tom" in the example above.
        holder.nickName.setText(name.split("-")[2]);
        // An empty path takes circle2, which gets no path.
        if (path.isEmpty()) {
            ImageLoader.circle2(context, new Utils.CircleTransform(context), holder.headPic);
        } else {
            ImageLoader.circle(context, path, new Utils.CircleTransform(context), holder.headPic);
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView headPic;
        private TextView nickName;
        private LinearLayout status;
        private ImageView delImg;
    }
}
