/*
 * Adds only the constructor that takes an AttributeSet, which lets XtomRefreshLoadmoreLayout be
 * declared in XML layouts under this name.
 */
package com.welvatro.hm_FrameWork.view;

import xtom.frame.view.XtomRefreshLoadmoreLayout;
import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新、上拉加载更多布局
 */
public class RefreshLoadmoreLayout extends XtomRefreshLoadmoreLayout {

	public RefreshLoadmoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
