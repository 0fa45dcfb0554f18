/*
 * Subclasses the support SlidingPaneLayout and keeps all three standard view constructors, so it
 * can be inflated from XML like its parent. Its own state is only the int given to
 * setOverhangSize.
 */
package com.welvatro.ttdc.view;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;

/**
 * The side bar of the main screen: a support SlidingPaneLayout that also keeps an overhang size.
 * canSlide(), openPane() and closePane() are SlidingPaneLayout's own.
 */
public class MySlidingPaneLayout extends SlidingPaneLayout {
	/**
	 * Holds only what setOverhangSize last stored. It starts at 0.
	 */
	private int overhangSize;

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
}
