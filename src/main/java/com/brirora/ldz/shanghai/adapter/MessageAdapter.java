/*
 * Lists paged messages. Each row has a left area that fills the row and a right area whose width
 * is given to the constructor. The constructor loads page pageIndex, and upData loads it again and
 * appends the result to list; count holds one null per loaded message and is what getCount
 * reports. Each row shows the title and an icon chosen by the message type. When status is false,
 * the row also shows the status image and item_txt1. Taps on item_txt1 and item_txt2 are passed
 * with the row position to the listeners set through the two setters.
 */
package com.brirora.ldz.shanghai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.utils.Utils;
import com.brirora.ldz.shanghai.widget.AppLoading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {

	private Context context;
	public  JSONArray list=new JSONArray();
	/**
	 * Only its size matters: it tracks list.length() and serves as the row count, growing by one
	 * null entry for each added message.
	 */
	private ArrayList<String> count = new ArrayList<>();
	/**
	 * Never changed in this class, so each request asks for whatever page the field holds at the
	 * time.
	 */
	public int pageIndex=1;
	/**
	 * Width in pixels applied to the right area of every row.
	 */
	private int mRightWidth;
	/**
	 * Set to false when a page comes back empty; nothing here sets it back to true.
	 */
	public Boolean loading=true;
	private onRightItemClickListener mListener2 = null;
	private onLeftItemClickListener mListener1 =null;

    public MessageAdapter(Context context, final LinearLayout nodata, int rightWidth){

		this.context=context;
		mRightWidth=rightWidth;

		MainHttp.messageList(pageIndex, new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    JSONObject data = new JSONObject(responseString);
                    // The first page replaces list. An empty page shows nodata and leaves count
                    // empty, so getCount stays 0.
                    list = data.getJSONArray("list");
                    if (list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            count.add(null);
                        }
                        notifyDataSetChanged();
                    } else {

                        nodata.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppLoading.close();
            }

            @Override
            public void onFailure(String content) {
                AppLoading.close();
                Utils.showText(context, content);
            }
        });

	}
    /**
     * Fetches page pageIndex and appends its messages to list. An empty page only clears loading,
     * and list is left untouched on failure.
     */
    public void upData(){
        MainHttp.messageList(pageIndex,new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {

                try {
                    JSONObject data=new JSONObject(responseString);
                    JSONArray dataArray=data.getJSONArray("list");
                    if(dataArray.length()>0){

                        StringBuilder sb = new StringBuilder();
                        // If the current list is empty ("[]"), the join would give "[,c]", which
                        // org.json reads as a leading null element, so the page is taken as it is.
                        sb.append(list.toString().trim());
                        // Replaces the closing bracket with a comma. For example, list "[a,b]"
                        // becomes "[a,b,", and the page "[c]" without its first character is "c]",
                        // giving "[a,b,c]".
                        sb.setCharAt(sb.length() - 1, ',');
                        sb.append(dataArray.toString().substring(1));
                        list = list.length() == 0 ? dataArray : new JSONArray(sb.toString());
                        // Starts at the old count so that only the new messages get a null entry.
                        // With 2 old and 3 new messages, indices 2 to 4 are added.
                        for(int i=count.size();i<list.length();i++){
                            count.add(null);
	                    }
	                    notifyDataSetChanged();

                    }else {

                        loading=false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String content) {

            }
        });
    }
	@Override
    public int getCount() {
		return count.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHodler holder;
        if (convertView == null) {
        	holder = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent,false);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.status = (ImageView) convertView.findViewById(R.id.status);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.item_left = (LinearLayout) convertView.findViewById(R.id.item_left);
            holder.item_right = (LinearLayout) convertView.findViewById(R.id.item_right);
            holder.item_txt1 = (TextView) convertView.findViewById(R.id.item_txt1);
            holder.item_txt2 = (TextView) convertView.findViewById(R.id.item_txt2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHodler) convertView.getTag();
        }
         try {
	         // The left area is forced to fill the row, and the right area is set to mRightWidth,
	         // on every bind.
	         ViewGroup.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
	         holder.item_left.setLayoutParams(lp1);
	         ViewGroup.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, ViewGroup.LayoutParams.MATCH_PARENT);
	         holder.item_right.setLayoutParams(lp2);
             // Listeners are reset on every bind so callbacks report this row's position, not the
             // recycled view's old one.
             holder.item_txt1.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if (mListener1!= null) {
                         mListener1.onLeftItemClick(v,position);
                     }
                 }
             });
	         holder.item_txt2.setOnClickListener(new View.OnClickListener() {
		         @Override
		         public void onClick(View v) {
			         if (mListener2 != null) {
				         mListener2.onRightItemClick(v, position);
			         }
		         }
	         });

            JSONObject data=list.getJSONObject(position);
            holder.title.setText(data.getString("title"));
	         // Types 0 and 1 have their own icons, and types 2 to 4 share one. Any other type
	         // keeps the icon of the recycled view.
	         switch (data.getInt("type")) {
		         case 0:
			         holder.image.setBackgroundResource(R.drawable.icon_message1);
			         break;
		         case 1:
			         holder.image.setBackgroundResource(R.drawable.icon_message3);
			         break;
		         case 2:
		             case 3:
		             case 4:
			         holder.image.setBackgroundResource(R.drawable.icon_message2);
			         break;
	         }
	         // A true status hides both the status image and item_txt1; false shows them.
	         if (data.getBoolean("status")) {
		         holder.item_txt1.setVisibility(View.GONE);
		         holder.status.setVisibility(View.GONE);
	         } else {
		         holder.item_txt1.setVisibility(View.VISIBLE);
		         holder.status.setVisibility(View.VISIBLE);
	         }
        } catch (JSONException e) {
            // A row missing a field keeps whatever the earlier steps of this bind and the recycled
            // view left in it.
            e.printStackTrace();
        }

        return convertView;
    }
	public void setOnLeftItemClickListener(MessageAdapter.onLeftItemClickListener mListener) {
		this.mListener1 = mListener;
	}
	public void setOnRightItemClickListener(MessageAdapter.onRightItemClickListener listener) {
		mListener2 = listener;
	}
	public interface onLeftItemClickListener {
		void onLeftItemClick(View view, int position);
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View view, int position);
	}
	class ViewHodler {
        LinearLayout item_left, item_right;
        ImageView image,status;
		TextView title;
		TextView item_txt1,item_txt2;
    }
}
