package com.brirora.ldz.shanghai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;

import java.util.List;

/**
 * Knowledge-point rows of a paper report (blind spots, weak and difficult points): the point's
 * name and one value. The report's six point types have the same fields but no common type, so
 * each list has its own small subclass. A list the server left out counts as empty.
 */
public abstract class PointAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> list;

	/**
	 * Package-private, so only the point adapters in this package extend it.
	 */
	PointAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	abstract String name(T point);

	abstract String value(T point);

	static String lossRate(Double lossRate) {
		// lossRate is a fraction: 0.256 gives "失分率 26%". A null lossRate throws on unboxing.
		return "失分率 " + Math.round(lossRate * 100) + "%";
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView are only reached for positions
		// below this count.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_point, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(name(list.get(position)));
		((TextView) convertView.findViewById(R.id.value)).setText(value(list.get(position)));
		return convertView;
	}
}
