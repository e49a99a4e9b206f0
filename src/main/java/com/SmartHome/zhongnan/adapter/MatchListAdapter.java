/*
 * Lists the devices found while matching a remote control, one text row per RcDevice showing its
 * name followed by its model. The adapter reads straight from the list it was given, so changes to
 * that list appear after notifyDataSetChanged.
 */
package com.SmartHome.zhongnan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.util.YKCenter.model.RcDevice;

import java.util.List;

public class MatchListAdapter extends BaseAdapter {
	private Context context;
	private List<RcDevice> findList;
	public MatchListAdapter(Context context, List<RcDevice> findList) {
		this.context = context;
		this.findList = findList;
	}
	@Override
	public int getCount() {
		return findList.size();
	}

	@Override
	public RcDevice getItem(int position) {
		return findList.get(position);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the layout's own size parameters are not applied to the
			// row; the holder is then cached in the tag so recycled rows skip findViewById.
			convertView = LayoutInflater.from(context).inflate(R.layout.match_list_item,null);
			holder.match_item = (TextView) convertView.findViewById(R.id.match_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Name and model are joined with two spaces into a single text view.
		holder.match_item.setText(findList.get(position).getName() + "  " + findList.get(position).getBeRmodel());
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}
	class ViewHolder{
		private  TextView match_item;
	}
}
