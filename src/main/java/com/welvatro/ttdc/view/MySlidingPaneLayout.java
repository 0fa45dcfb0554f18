package com.welvatro.ttdc.view;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The side bar of the main screen: a support SlidingPaneLayout that keeps an overhang size and
 * can be told, after a release that did not open it, to go on sliding with the finger.
 */
public class MySlidingPaneLayout extends SlidingPaneLayout {
	private int overhangSize;
	private boolean slidable = true;

	public MySlidingPaneLayout(Context context) {
		super(context);
	}

	public MySlidingPaneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOverhangSize(int overhangSize) {
		this.overhangSize = overhangSize;
	}

	/** Lets the pane follow the finger again (touch handling goes to SlidingPaneLayout). */
	public void canSlide() {
		slidable = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return slidable && super.onInterceptTouchEvent(ev);
	}
}
