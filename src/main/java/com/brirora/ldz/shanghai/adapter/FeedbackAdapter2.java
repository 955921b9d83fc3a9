/*
 * Feeds a list view with feedback option names that are fetched from the server once, when the
 * adapter is constructed. The success callback parses the response with Gson, gives every item a
 * selection flag and refreshes the list. getView then draws each name in white on the selected
 * background or in blue on the unselected one, depending on that flag. Until the callback runs,
 * the adapter reports zero rows.
 */
package com.brirora.ldz.shanghai.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.model.FeedbackList;
import com.brirora.ldz.shanghai.utils.Utils;
import com.brirora.ldz.shanghai.widget.AppLoading;

import java.util.HashMap;

public class FeedbackAdapter2 extends BaseAdapter {


    private Context context;
    /**
     * Null until the request succeeds. getCount checks it to choose between zero rows and the size
     * of its list.
     */
    public com.brirora.ldz.shanghai.model.FeedbackList feedbackList;
    /**
     * Keyed by row index, from 0 to size minus one. It is created only when the response holds at
     * least one item, so it stays null for an empty list; in that case getCount is also 0 and
     * getView is never reached.
     */
    public HashMap<Integer, Boolean> isSelected;
    public FeedbackAdapter2(Context context) {

        this.context = context;

        MainHttp.errorCorrectionFeedbackList(new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                // The loading indicator is closed before parsing, so it closes even if parsing
                // then throws.
                AppLoading.close();
                Gson g = new Gson();
                feedbackList  = g.fromJson(responseString, new TypeToken<com.brirora.ldz.shanghai.model.FeedbackList>() {
                }.getType());
                if (feedbackList.list.size() > 0) {
                    isSelected = new HashMap<Integer, Boolean>();
                    for (int i = 0; i < feedbackList.list.size(); i++) {
                        // Every item starts unselected; this class only ever writes false here.
                        isSelected.put(i, false);
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String content) {
                AppLoading.close();
                Utils.showText(context, content);
            }

        });

    }


	@Override
    public int getCount() {
		return feedbackList == null ? 0:feedbackList.list.size();
    }


    @Override
    public Object getItem(int position) {
        // Returns the row index itself, not the feedback item.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHodler holder;
        if (convertView == null) {
            holder = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback2, parent,false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHodler) convertView.getTag();
        }
         try {

            holder.name.setText(feedbackList.list.get(position).name);
            // The flag is looked up by position and auto-unboxed, so the map must hold an entry
            // for every index below getCount.
            if (isSelected.get(position)) {
                holder.name.setTextColor(context.getResources().getColor(R.color.white));
                holder.name.setBackgroundResource(R.drawable.button_selected);
            }else {
                holder.name.setTextColor(context.getResources().getColor(R.color.blue));
                holder.name.setBackgroundResource(R.drawable.button_unselected);
            }

            } catch (Resources.NotFoundException e) {
            // Only a missing colour or drawable resource is caught; the row is still returned with
            // whatever was set before the failure.
            e.printStackTrace();
        }


        return convertView;
    }

    class ViewHodler {
        TextView name;
    }
}
