/*
 * Shows past orders with their date, start and end places, and a coloured status label; tapping a
 * row opens HistoryOrderInfoActivity with extras that describe that order. When the list is null
 * or empty, getCount reports one row, and getView returns the base empty view. Otherwise rows are
 * inflated once and their TextViews cached in an HHolder under the TAG_VIEWHOLDER tag. The current
 * User is read once from BasicApplication when the adapter is constructed.
 */
package com.welvatro.ttdc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.activity.HistoryOrderInfoActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.model.MyOrdersModel;
import com.welvatro.ttdc.model.User;

import java.util.ArrayList;

public class HistoryOrderAdapter extends HemaAdapter {
	
	private ArrayList<MyOrdersModel> orderLists;
	
	private User user;
	private MyOrdersModel order;

	public HistoryOrderAdapter(Activity activity,
			ArrayList<MyOrdersModel> orderLists) {
		super(activity);
		this.orderLists = orderLists;
		// Read only here, so a user change after construction is not seen by this adapter.
		user = BasicApplication.getInstance().getUser();
	}

	@Override
	public int getCount() {
		int count = (orderLists == null ? 0 : orderLists.size());
		// An empty or null list yields one placeholder row, and 5 orders yield 5.
		return count == 0 ? 1 : orderLists.size();
	}

	@Override
	public boolean isEmpty() {
		int count = (orderLists == null ? 0 : orderLists.size());
		return count == 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HHolder holder;
		if (isEmpty()) {
			return getEmptyView(parent);
		}

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_histrory_order, null);
			holder = new HHolder();
			findView(convertView, holder);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (HHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}

		// The shared order field is overwritten on every bind, so after a scroll it holds the last
		// row bound, not the row being clicked.
		order = orderLists.get(position);
		setData(position,holder, order);

		// A fresh listener is set on each bind so that a recycled row opens the order at its
		// current position, read from orderLists when tapped.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,HistoryOrderInfoActivity.class);
				// If the order has a driver id, only that is sent as LOOKUSERID. Otherwise mm_id
				// is sent, along with the from and to places under STARTLOCTION and ENDLOCATION;
				// the order date is always added.
				if(orderLists.get(position).getDriver_id() != null){
					intent.putExtra("LOOKUSERID", orderLists.get(position).getDriver_id());					
				}else{
					intent.putExtra("LOOKUSERID", orderLists.get(position).getMm_id());
					intent.putExtra("STARTLOCTION", orderLists.get(position).getFrom());
					intent.putExtra("ENDLOCATION", orderLists.get(position).getTo());
				}
				intent.putExtra("ORDERDATE", orderLists.get(position).getOdderdate());
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}

	private void setData(int position,HHolder holder, MyOrdersModel order) {
				
		holder.order_time.setText(order.getOdderdate());
		holder.start_location.setText(order.getFrom());
		holder.end_location.setText(order.getTo());
		
		// A status of "1" gets the first label coloured #D4D4D4; any other value, null included,
		// gets the second label coloured #2ecc71.
		if("1".equals(order.getStatus())){
			SpannableString titleText = new SpannableString("已过期");
			// The span covers the whole label, from 0 to its length, with flags 0.
			titleText.setSpan(new ForegroundColorSpan(Color.parseColor("#D4D4D4")), 0, titleText.length(), 0);
			holder.order_state.setText(titleText);
		}else{
			SpannableString titleText = new SpannableString("已完成");
			titleText.setSpan(new ForegroundColorSpan(Color.parseColor("#2ecc71")), 0, titleText.length(), 0);
			holder.order_state.setText(titleText);
		}
		
	}

	private void findView(View view, HHolder holder) {

		holder.order_time = (TextView) view
				.findViewById(R.id.item_history_order_date);
		holder.start_location = (TextView) view
				.findViewById(R.id.item_history_order_start);
		holder.end_location = (TextView) view
				.findViewById(R.id.item_history_order_end);
		holder.order_state = (TextView) view
				.findViewById(R.id.item_history_order_state);
	}

	/**
	 * Caches the four TextViews of one row layout so rebinding avoids repeated lookups.
	 */
	private static class HHolder {
		TextView order_time;
		TextView start_location;
		TextView end_location;
		TextView order_state;
	}

}
