/*
 * Draws the image clipped to a rounded rectangle the size of the view, and draws it normally while
 * the radius is zero or negative, which it is until setCornerRadius is called.
 */
package com.welvatro.hm_FrameWork.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片控件
 */
public class RoundedImageView extends ImageView {
	private float cornerRadius;
	private Path path = new Path();
	private RectF rect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param radius 圆角半径（像素）
	 */
	public void setCornerRadius(float radius) {
		this.cornerRadius = radius;
		// invalidate makes the view redraw with the new radius.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cornerRadius <= 0) {
			super.onDraw(canvas);
			return;
		}
		// The clip path is rebuilt on every draw so that it follows the view's current size.
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		// Saving and then restoring the canvas limits the clip to this image's drawing.
		int count = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(count);
	}
}
