// Stand-in for the AMap SDK's com.amap.api.maps.model.BitmapDescriptorFactory.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDescriptorFactory {
	// The application context, kept by MapView's constructor so that resources can be decoded.
	private static Context appContext;

	public static void setContext(Context context) {
		appContext = context.getApplicationContext();
	}

	public static BitmapDescriptor fromResource(int resId) {
		if (appContext == null) {
			throw new IllegalStateException("no MapView created yet");
		}
		return new BitmapDescriptor(BitmapFactory.decodeResource(appContext.getResources(), resId));
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}
}
