// Stand-in for the AMap SDK's com.amap.api.maps.MapView (the map widget; no tiles, markers only).
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptorFactory;

public class MapView extends FrameLayout {
	private final AMap map;
	private boolean loadPosted;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		BitmapDescriptorFactory.setContext(context);
		setWillNotDraw(false);
		map = new AMap(this);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		map.layoutInfoWindow();
		if (!loadPosted) {
			loadPosted = true;
			post(new Runnable() {
				@Override
				public void run() {
					map.mapLoaded();
				}
			});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		map.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lift counts, as a tap; pan and pinch gestures never move the camera,
		// unlike the AMap MapView.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			map.tap(event.getX(), event.getY());
		}
		return true;
	}
}
