/*
 * Lists location search results, each row showing a location's name and description. When the list
 * is null or empty, getCount reports one row and getView returns the framework's empty view for
 * it, so the list never appears blank. Otherwise rows are inflated once and reused through a
 * holder stored under R.id.TAG_VIEWHOLDER.
 */
package com.welvatro.ttdc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.model.MyLocationModel;

import java.util.ArrayList;

public class LocationSerchAdapter extends HemaAdapter {
	private ArrayList<MyLocationModel> locationLists;
	public LocationSerchAdapter(Activity activity,ArrayList<MyLocationModel> locationLists) {
		super(activity);
		this.locationLists = locationLists;
	}
	@Override
	public int getCount() {
		int count = locationLists==null?0:locationLists.size();
		// The single row for an empty list is the placeholder drawn by getEmptyView.
		return count==0?1:locationLists.size();
	}
	@Override
	public boolean isEmpty() {
		int count = locationLists==null?0:locationLists.size();
		return count==0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Checked before any inflation, so the placeholder view is never stored in or taken from
		// the holder path.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		else {
			HHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_map_history_search, null);
				holder = new HHolder();
				findView(convertView, holder);
				convertView.setTag(R.id.TAG_VIEWHOLDER,holder);
			}
			else {
				holder = (HHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
			}
			// Reached only for a non-empty list, where position ranges over its indices because
			// getCount equals its size.
			MyLocationModel locationModel = locationLists.get(position);
			setData(position, holder, locationModel);
			return convertView;
		}
	}

	private void setData(int position, HHolder holder, MyLocationModel locationModel) {
		holder.location_Name_text.setText(locationModel.getLocation_name());
		holder.location_Descript_text.setText(locationModel.getLocation_discrip());
	}

	private void findView(View view, HHolder holder) {
		holder.location_Name_text = (TextView) view.findViewById(R.id.map_autotext_item_name);
		holder.location_Descript_text = (TextView) view.findViewById(R.id.map_autotext_item_dicrip);
	}

	private static class HHolder {
		TextView location_Name_text;
		TextView location_Descript_text;
	}
	
	

}
