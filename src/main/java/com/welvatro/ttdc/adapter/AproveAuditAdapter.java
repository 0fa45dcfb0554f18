/*
 * Shows a list of audit records, one row per bean with its content, date and result text, plus a
 * circle image that is enabled only on the first row. When the list is null or empty, getCount
 * still reports one row, and getView returns the base adapter's empty view for it. Otherwise each
 * row is inflated once, and its child views are cached in a ViewHolder stored under the
 * TAG_VIEWHOLDER tag for reuse. The list is kept by reference, so caller changes appear after a
 * data-set change notification.
 */
package com.welvatro.ttdc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.model.AproveAuditBean;

import java.util.ArrayList;

public class AproveAuditAdapter extends HemaAdapter{

	private ArrayList<AproveAuditBean> auditBeans;
	public AproveAuditBean auditBean;
	
	public AproveAuditAdapter(Activity mContext,
			ArrayList<AproveAuditBean> _auditBeans) {
		super(mContext);
		this.auditBeans = _auditBeans;
	}
	
	@Override
	public int getCount() {
		// A null or empty list still counts as one row so the empty-state view can be shown: 0
		// beans gives 1, 3 beans gives 3.
		int count = (auditBeans == null ? 0 : auditBeans.size());
		return count == 0 ? 1 : auditBeans.size();

	}

	@Override
	public boolean isEmpty() {
		// Uses the real size, not getCount, so getView can tell the single placeholder row apart
		// from a one-bean list.
		int count = (auditBeans == null ? 0 : auditBeans.size());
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Must come before the list lookup, because in the placeholder case the list is null or
		// empty and get(0) would fail.
		if (isEmpty()) {
			return getEmptyView(parent);
		}

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_aprove_audit_adapter,null);
			holder = new ViewHolder();
			findView(convertView, holder);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}

		// This local shadows the public auditBean field, which getView leaves untouched.
		AproveAuditBean auditBean = auditBeans.get(position);

		setData(position,holder, auditBean);
		
		return convertView;
	}
	
	private void setData(int position,ViewHolder holder,AproveAuditBean auditBean){
		
		 // Both branches set the state explicitly, because a recycled row may still carry the
		 // enabled state of the row it last showed.
		 if (position == 0) {  
			 holder.audit_circle.setEnabled(true);
			 
	        } else {  
	        	holder.audit_circle.setEnabled(false);
	        }
		 
		 holder.audit_content.setText(auditBean.getContent());
		 holder.audit_date.setText(auditBean.getRegdate());
		 holder.audit_result.setText(auditBean.getResult());
	}

	private void findView(View view, ViewHolder holder) {

		holder.audit_circle = (ImageView) view
				.findViewById(R.id.aprove_audit_item_circle);
		holder.audit_content = (TextView) view
				.findViewById(R.id.aprove_audit_item_content);
		holder.audit_date = (TextView) view.findViewById(R.id.aprove_audit_item_date);
		holder.audit_result = (TextView) view
				.findViewById(R.id.aprove_audit_item_result);

	}
	
	/**
	 * Disables the parent's first child, then scales it from 1.0 to 1.5 around its centre over 500
	 * ms and asks the list to rebind. The parent must already have at least one child.
	 */
	private void startAnimation(ViewGroup parent){
		
		View v = parent.getChildAt(0);
		v.setEnabled(false);
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
	            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
	            0.5f);  
	    animation.setDuration(500);  
	    v.startAnimation(animation); 
	    
	    notifyDataSetChanged();			
	}
	
	/**
	 * Holds the four row views found once per inflated layout, so rebinding skips findViewById.
	 */
	private static class ViewHolder{
		ImageView audit_circle;
		TextView audit_content;
		TextView audit_date;
		TextView audit_result;
	}
	
	
}
