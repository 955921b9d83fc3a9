/*
 * Shows the saved accounts as round head pictures that are picWh pixels square, with the nickname
 * hidden when picWh is exactly 50. Entries use the same "name%…%path" format as AccountAdapter.
 * The current account, the one whose name starts with studentId and '-', is drawn fully opaque and
 * every other account is faded.
 */
package com.brirora.ldz.shanghai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.utils.ImageLoader;
import com.brirora.ldz.shanghai.utils.Utils;

public class AccountAdapter2 extends BaseAdapter {
    private Context context;
    public String[] accounts;
    private String studentId;
    /**
     * Side length in pixels, written to both the width and the height of the picture's layout
     * params.
     */
    private int picWh;

    public AccountAdapter2(Context context, String studentId, String[] list, int picWh) {
        this.context = context;
        this.studentId = studentId;
        this.accounts = list;
        this.picWh = picWh;
    }

    @Override
    public int getCount() {
        return accounts.length;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_account2, parent, false);
            holder.headPic = (ImageView) convertView.findViewById(R.id.headPic);
            holder.nickName = (TextView) convertView.findViewById(R.id.nickName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = accounts[position].split("%")[0];
        // Only the value 50 hides the name; any other size shows the third '-' field of the name
        // and makes the text visible again.
        if (picWh == 50) {
            holder.nickName.setVisibility(View.GONE);
        } else {
            holder.nickName.setText(name.split("-")[2]);
            holder.nickName.setVisibility(View.VISIBLE);
        }

        // The params object is changed in place and then set again, so the view requests a new
        // layout at the new size.
        ViewGroup.LayoutParams linearParams =  holder.headPic.getLayoutParams();
        linearParams.width = picWh;
        linearParams.height = picWh;
        holder.headPic.setLayoutParams(linearParams);

        // Unlike AccountAdapter, an empty path is still passed to circle.
        String path = accounts[position].split("%")[2];

        ImageLoader.circle(context, path, new Utils.CircleTransform(context), holder.headPic);


        // Alpha is set in both branches because rows are reused; other accounts are drawn at 0.2.
        if (name.startsWith(studentId + "-")) {
            holder.headPic.setAlpha(1.0f);
        } else {
            holder.headPic.setAlpha(0.2f);
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView headPic;
        private TextView nickName;
    }
}
