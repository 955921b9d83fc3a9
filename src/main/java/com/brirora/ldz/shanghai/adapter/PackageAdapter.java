/*
 * Lists purchasable packages for a subject, loaded from the server into list by the constructor,
 * and marks one row as selected. getView shows each package's name and pay price. It also shows
 * the original price struck through, but only when the package has a non-empty activity type.
 * selectedPosition decides which row shows the select image.
 */
package com.brirora.ldz.shanghai.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.utils.Utils;
import com.brirora.ldz.shanghai.widget.AppLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageAdapter extends BaseAdapter {

	public JSONArray list=new JSONArray();
	private Context context;
	/**
	 * Defaults to 0, so the first row shows as selected until setSelectedPosition is called.
	 */
	private int selectedPosition;

	public PackageAdapter(Context context,String subjectType,int subjectId){

		this.context=context;
		MainHttp.packageList(subjectType, subjectId,new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {

				// Closed before parsing, so a malformed response still hides the loading
				// indicator.
				AppLoading.close();
                try {
                    JSONObject data=new JSONObject(responseString);
                    list=data.getJSONArray("list");
                    if(list.length()>0){

                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String content) {
                AppLoading.close();
                Utils.showText(context, content);
            }

		});

	}

	/**
	 * Only stores the index; rows already on screen keep their old marker until the list is
	 * refreshed.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
    public int getCount() {
		return list.length();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_package, parent,false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
	        holder.money = (TextView) convertView.findViewById(R.id.money);
	        holder.payMoney = (TextView) convertView.findViewById(R.id.payMoney);
	        holder.select = (ImageView) convertView.findViewById(R.id.select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHodler) convertView.getTag();
        }
        try {
	        // Every row is compared on each bind, so at most one row shows the marker, and an
	        // index outside the list marks none.
	        if (selectedPosition == position) {
		        holder.select.setVisibility(View.VISIBLE);
	        } else {
		        holder.select.setVisibility(View.GONE);
	        }

            JSONObject data=list.getJSONObject(position);

           Double money= data.getDouble("money");
            Double payMoney= data.getDouble("payMoney");
	        // Formats to two decimal places, so a money of 12.5 is shown as ￥12.50.
	        holder.money.setText("￥" + String.format("%.2f", money));
	        // setFlags replaces all of this paint's flags, so any other flag set on it is cleared.
	        holder.money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);  //设置文字中间划线
	        holder.payMoney.setText("￥"+ String.format("%.2f",payMoney));
	        // An empty activityType hides the struck original price, leaving only the pay price. A
	        // missing key throws, and the rest of the row is not set.
	        if (TextUtils.isEmpty(data.getString("activityType"))) {
		        holder.money.setVisibility(View.GONE);
	        } else {
		        holder.money.setVisibility(View.VISIBLE);
	        }
	        // Set last, so if any earlier field fails, the name keeps the text of the recycled
	        // view.
	        holder.name.setText(data.getString("name"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    class ViewHodler {
        TextView name;
	    TextView money;
	    TextView payMoney;
	    ImageView select;
    }
}
