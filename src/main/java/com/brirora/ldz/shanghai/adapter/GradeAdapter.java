/*
 * Supplies grade names for one school degree to a list view, loading them from the server as soon
 * as the adapter is constructed. The response's "list" array replaces the initially empty array,
 * so getCount is 0 until the request succeeds, and getView reads each row's "name" field.
 */
package com.brirora.ldz.shanghai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.utils.Utils;
import com.brirora.ldz.shanghai.widget.AppLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeAdapter extends BaseAdapter {

	/**
	 * Starts empty so that getCount and getView work before the response arrives.
	 */
	public JSONArray list=new JSONArray();
	private Context context;

    public GradeAdapter(Context context,int schoolDegreeId){

		this.context=context;
		MainHttp.gradeList(schoolDegreeId,new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    JSONObject data = new JSONObject(responseString);
                    // If the response has no "list" array, the exception leaves the previous array
                    // in place. An empty array replaces it, but the list is not told to refresh.
                    list = data.getJSONArray("list");
                    if (list.length() > 0) {
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
				// Closed after the try, so it runs whether or not parsing failed.
				AppLoading.close();
				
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
    @SuppressLint("InflateParams")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHodler holder;
        if (convertView == null) {
        	holder = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grade, parent,false);
            holder.gradeName = (TextView) convertView.findViewById(R.id.gradeName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHodler) convertView.getTag();
        }
        try {
            JSONObject data=list.getJSONObject(position);
            // A row whose object lacks "name" keeps the text of the view it was recycled from.
            holder.gradeName.setText(data.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

	class ViewHodler {
        private TextView gradeName;
    }
}
