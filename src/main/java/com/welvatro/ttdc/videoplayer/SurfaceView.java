/*
 * Passes every touch on the surface to a GestureDetector and forwards single taps, double taps and
 * long presses to a SurfaceListener. It also owns a delayed runnable that calls onTimeAfter.
 * Callers must call resetTimeRunable for that callback to be scheduled at all, and calling it
 * again pushes the deadline back. Scaling-type state is changed only by double taps and read
 * through getType.
 */
package com.welvatro.ttdc.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The video surface. It turns touches into clicks, double clicks and long presses, and ends the
 * 3 s timer started by resetTimeRunable with onTimeAfter, after which the controls are hidden. A double tap also switches the scaling type between 1 (fit) and 2 (fill).
 */
public class SurfaceView extends android.view.SurfaceView {
	/**
	 * Delay in milliseconds passed to postDelayed in resetTimeRunable.
	 */
	private static final long HIDE_DELAY = 3000;
	private SurfaceListener surfaceListener;
	private GestureDetector gestureDetector;
	/**
	 * Starts at 1 and changes only in onDoubleTap, so it is always 1 or 2.
	 */
	private int type = 1;

	/**
	 * A single instance is kept so removeCallbacks can cancel exactly the pending post.
	 */
	private Runnable timeRunnable = new Runnable() {

		@Override
		public void run() {
			// The listener is read when the timer fires, not when it is posted, so a listener set
			// or cleared in between is respected.
			if (surfaceListener != null)
				surfaceListener.onTimeAfter(SurfaceView.this);
		}
	};

	public SurfaceView(Context context) {
		super(context);
		init(context);
	}

	public SurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {

					// Returning true on down is what makes onTouchEvent report the gesture as
					// consumed, so the view keeps receiving the moves and ups the detector needs
					// for taps.
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					// Fires only after the double-tap timeout has passed without a second tap, so
					// a double tap never also produces onClick.
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (surfaceListener != null)
							surfaceListener.onClick(SurfaceView.this);
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// The type is flipped before the listener runs, so a listener calling
						// getType sees the new value, for example 1 becomes 2.
						type = type == 1 ? 2 : 1;
						if (surfaceListener != null)
							surfaceListener.onDoubleClick(SurfaceView.this);
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						if (surfaceListener != null)
							surfaceListener.onLongPress(SurfaceView.this);
					}
				});
	}

	public void setSurfaceListener(SurfaceListener surfaceListener) {
		this.surfaceListener = surfaceListener;
	}

	/** The scaling type: 1 fit, 2 fill. */
	public int getType() {
		return type;
	}

	/** Starts the 3 s auto-hide timer again. */
	public void resetTimeRunable() {
		// Removing first keeps at most one pending timer. Three calls a second apart fire once, 3
		// s after the last call.
		removeCallbacks(timeRunnable);
		postDelayed(timeRunnable, HIDE_DELAY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result is the whole touch handling. The view's default onTouchEvent is
		// not called.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling on detach means onTimeAfter never arrives after the surface has left the
		// window.
		removeCallbacks(timeRunnable);
		super.onDetachedFromWindow();
	}

	public interface SurfaceListener {
		void onClick(SurfaceView v);

		void onDoubleClick(SurfaceView v);

		void onLongPress(SurfaceView v);

		void onTimeAfter(SurfaceView v);
	}
}
