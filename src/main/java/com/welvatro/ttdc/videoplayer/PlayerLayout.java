/*
 * Reports the first finger-down of each gesture to an optional listener before the touch reaches
 * the frame's children. It overrides dispatchTouchEvent, so the callback fires even when a child
 * later consumes the event. Dispatch itself is never altered.
 */
package com.welvatro.ttdc.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The frame around the video surface. Every touch-down inside it is reported to the
 * QKLayoutListener before the children handle the touch.
 */
public class PlayerLayout extends FrameLayout {
	/**
	 * May stay null. Only dispatchTouchEvent reads it, and it checks for null each time.
	 */
	private QKLayoutListener qkLayoutListener;

	public PlayerLayout(Context context) {
		super(context);
	}

	public PlayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setQkLayoutListener(QKLayoutListener qkLayoutListener) {
		this.qkLayoutListener = qkLayoutListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is matched, so a second finger (ACTION_POINTER_DOWN), moves and ups
		// never reach the listener.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && qkLayoutListener != null) {
			qkLayoutListener.onTouchDown(this);
		}
		// Returns the normal dispatch result unchanged, so children handle the touch as if the
		// listener were absent.
		return super.dispatchTouchEvent(ev);
	}

	public interface QKLayoutListener {
		void onTouchDown(PlayerLayout v);
	}
}
