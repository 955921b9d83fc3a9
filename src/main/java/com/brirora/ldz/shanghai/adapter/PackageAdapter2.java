/*
 * Turns a JSON array of package objects into list rows. Each row shows the package name with its
 * start and end time, then either a blue "free questions" line or a gray "expired" line. The
 * adapter reads the array it is given by position, and getCount follows that array's length.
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
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageAdapter2 extends BaseAdapter {

	public JSONArray list;
	private Context context;
	
	public PackageAdapter2(Context context, JSONArray list) {

		// The caller's array at once replaces this fresh empty one, so the adapter reads the same
		// JSONArray object the caller passed in.
		this.list = new JSONArray();
		this.context = context;
		this.list = list;
		
	}
	
	@Override
	public int getCount() {
		
		return this.list.length();
		
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the boxed position rather than the JSON row, so callers that need the data must
		// read list themselves.
		return position;
		
	}

	@Override
	public long getItemId(int position) {
		
		return position;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHodler holder = null;
		
		// A view is inflated and its children are looked up only for a new row; recycled rows
		// reuse the holder kept in the view's tag.
		if (convertView == null) {
			
			holder = new ViewHodler();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_package2, parent, false);
			
			holder.name= (TextView) convertView.findViewById(R.id.name);
			holder.subjectName= (TextView) convertView.findViewById(R.id.subjectName);
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.topLayout= (LinearLayout) convertView.findViewById(R.id.topLayout);
			
			convertView.setTag(holder);
			
		}else{
			
			holder = (ViewHodler) convertView.getTag();
			
		}

		try {
			
			JSONObject data = list.getJSONObject(position);
			
			// getString throws JSONException on a missing key, and the catch below then leaves the
			// row showing whatever a recycled view last held.
			String subjectName = data.getString("subjectName");
			String name= data.getString("name");
			String startTime = data.getString("startTime");
			String endTime = data.getString("endTime");
			
			// With org.json, a JSON null read through getString comes back as the text "null", so
			// it is blanked and the name reads "name(start - )".
			if (endTime == null ||endTime=="null"|| endTime.equals(null)||endTime.equals("null")) {
				
				endTime = "";
				
			}
			
			holder.name.setText(name+"("+startTime+" - "+endTime+")");
			
			// Only isOverdue 0 gets the blue style; any other value falls through to the gray
			// expired style.
			if ( data.getInt("isOverdue") == 0) {
				
				holder.logo.setBackgroundResource(R.drawable.logo_blue);
				holder.topLayout.setBackgroundResource(R.drawable.layer_blue);
				
				// The day count appears only when HttpBase.token is empty. For it, dots in endTime
				// become dashes before the text goes to Utils.differentDays.
				if (HttpBase.token.isEmpty()) {
					
					holder.subjectName.setText("可免费拍"+subjectName+"题，距离套餐结束还有"+Utils.differentDays(endTime.replace(".", "-"))+"天");
					
				}else{
					
					holder.subjectName.setText("可免费拍"+subjectName+"题");
					
				}
				
				
			} else {
				
				holder.logo.setBackgroundResource(R.drawable.logo_gray);
				holder.topLayout.setBackgroundResource(R.drawable.layer_gray);
				holder.subjectName.setText("套餐已过期，看看其他套餐吧~");
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return convertView;
	}

	class ViewHodler{
		
		TextView name,subjectName;
		ImageView logo;
		LinearLayout topLayout;
		
	}
	
}
