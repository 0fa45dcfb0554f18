/*
 * Base list adapter that adds a placeholder view for an empty list and a blank-string check; the
 * placeholder shows emptyString, which can be changed before the view is built.
 */
package com.welvatro.hm_FrameWork;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 列表适配器基类，提供数据为空时显示的视图
 */
public abstract class HemaAdapter extends BaseAdapter {
	protected Context mContext;
	private String emptyString = "暂无数据";

	public HemaAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * 设置数据为空时显示的文字
	 */
	public void setEmptyString(String emptyString) {
		this.emptyString = emptyString;
	}

	/**
	 * @return 占满列表、居中显示空数据文字的视图
	 */
	public View getEmptyView(ViewGroup parent) {
		TextView view = new TextView(mContext);
		view.setText(emptyString);
		view.setGravity(Gravity.CENTER);
		// A parent that is not laid out yet reports height 0, so the row falls back to
		// WRAP_CONTENT instead of having zero height.
		int height = parent.getHeight() > 0 ? parent.getHeight()
				: ViewGroup.LayoutParams.WRAP_CONTENT;
		view.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height));
		return view;
	}

	/**
	 * 空数据视图不参与复用，不会作为数据行的convertView传回
	 */
	@Override
	public int getItemViewType(int position) {
		// When the list is not empty, all rows share type 0, so a subclass with several row
		// layouts must override this together with getViewTypeCount.
		return isEmpty() ? IGNORE_ITEM_VIEW_TYPE : 0;
	}

	public boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}
}
