/*
 * Shows knowledge groups for a subject and school degree as expandable rows, each holding a nested
 * list of that group's entries. The response's "map" object is split into three parallel
 * structures indexed by row: sorted group names in key, each group's array in map, and an expanded
 * flag in open. getView flips a row's expanded state when a touch is released. Clicking an entry
 * in the nested list opens KnowledgeActivity with that entry's id.
 */
package com.brirora.ldz.shanghai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.activity.KnowledgeActivity;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.widget.AppLoading;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeAdapter extends BaseAdapter {

	public JSONArray list=new JSONArray();
	/**
	 * Maps row index to expanded state. Every index is set to false when the response is parsed,
	 * so all rows start collapsed.
	 */
	public HashMap<Integer, Boolean> open = new HashMap<>();
	private Context context;
	/**
	 * Group names in China-locale collation order; the size of this list is the row count.
	 */
	private ArrayList<String> key = new ArrayList<>();
	/**
	 * Kept in the same order as key, so map.get(i) is the JSON array stored under key.get(i).
	 */
	private ArrayList<JSONArray> map = new ArrayList<>();
    public KnowledgeAdapter(Context context, int subjectId, int school_degree_id, final LinearLayout nodata, final RadioButton title2) {

		this.context=context;
		MainHttp.knowledgeList(subjectId, school_degree_id,new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    JSONObject data = new JSONObject(responseString);
                    JSONObject obj = data.getJSONObject("map");
                    for (Iterator iterator = obj.keys(); iterator.hasNext(); ) {
                        key.add((String) iterator.next());
                    }
                    // Orders the names by the China locale's collation rules instead of by raw
                    // char codes.
                    Comparator<Object> com = Collator.getInstance(Locale.CHINA);
                    Collections.sort(key, com);
                    for (int i = 0; i < key.size(); i++) {
                        open.put(i, false);
                        // Filled after sorting so that each array lines up with its sorted name.
                        map.add(obj.getJSONArray(key.get(i)));
                    }
                    if (key.size() > 0) {
                        notifyDataSetChanged();
                    }
                    // The empty-state view is changed only while title2 is checked; otherwise its
                    // visibility is left as it was.
                    if (title2.isChecked()) {
                        if(key.size()==0){
                            nodata.setVisibility(View.VISIBLE);
                        }else {
                            nodata.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Closed after the try, so it also closes when the JSON is malformed.
                AppLoading.close();

            }

            @Override
            public void onFailure(String content) {
                AppLoading.close();
            }
        });

	}


	@Override
    public int getCount() {
		return key.size();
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
		final ViewHolder holder;
        if (convertView == null) {
        	holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_knowledge, parent,false);
            holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
            holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
            holder.line = (ImageView) convertView.findViewById(R.id.line);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.listview = (ListView) convertView.findViewById(R.id.listview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
         try {
	        if(open.get(position)){
		        holder.line.setVisibility(View.VISIBLE);
		        holder.listview.setVisibility(View.VISIBLE);
		        holder.img1.setBackgroundResource(R.drawable.icon_dec);
		        holder.img2.setBackgroundResource(R.drawable.icon_down);
	        }else {
		        holder.line.setVisibility(View.GONE);
		        holder.listview.setVisibility(View.GONE);
		        holder.img1.setBackgroundResource(R.drawable.icon_add);
		        holder.img2.setBackgroundResource(R.drawable.icon_right);
	        }

	        holder.name.setText(key.get(position));
	        // A new nested adapter is built on every bind, so the nested list always shows
	        // map.get(position), even in a recycled row.
	        final KnowledgeAdapter2 adapter = new KnowledgeAdapter2(context, map.get(position));
	        holder.listview.setAdapter(adapter);

			// The listener is replaced on every bind so it captures this row's position, not the
			// one the recycled view showed last.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only the release flips the flag, and returning true consumes every event of
					// the gesture. For example, a tap on collapsed row 2 sets open[2] to true, and
					// the refresh then draws that row's nested list.
					if (event.getAction() == MotionEvent.ACTION_UP) {

						if (open.get(position)) {
							open.put(position, false);
						} else {
							open.put(position, true);
						}
						notifyDataSetChanged();
					}
					return true;
				}
			});
			holder.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {

						if (adapter != null) {
							Intent intent = new Intent(context, KnowledgeActivity.class);
							intent.putExtra("id", adapter.list.getJSONObject(position).getInt("id"));
							// Starting an activity from a context that is not an Activity requires
							// a new task, and this context may not be an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
         }catch (Exception e){
		     // Any exception is printed, and the row is returned as far as it was bound.
		     e.printStackTrace();
	     }
        return convertView;
    }

	class ViewHolder {
        private TextView name;
        private ImageView img1,img2,line;
        private ListView listview;
	}
}
