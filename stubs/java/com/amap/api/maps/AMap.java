// Stand-in for the AMap SDK's com.amap.api.maps.AMap (the map controller behind a MapView).
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

// Markers are drawn as their icons (bottom centre on the point) at a linear projection around the
// camera target: 256 * 2^zoom pixels for 360 degrees, the same in both directions.
public class AMap {
	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0);

	private OnMapLoadedListener mapLoadedListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private MyLocationStyle myLocationStyle;
	private float myLocationRotateAngle;
	private LatLng myLocation;

	private Marker infoWindowMarker;
	private View infoWindow;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	// Turning it on activates the location source, whose fixes become the drawn own position.
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		if (locationSource == null) {
			return;
		}
		if (enabled) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (myLocationEnabled && location != null) {
						myLocation = new LatLng(location.getLatitude(), location.getLongitude());
						view.invalidate();
					}
				}
			});
		} else {
			locationSource.deactivate();
			myLocation = null;
			view.invalidate();
		}
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
		view.invalidate();
	}

	public void setMyLocationRotateAngle(float angle) {
		myLocationRotateAngle = angle;
		view.invalidate();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target, update.zoom, camera.bearing);
		view.invalidate();
		view.requestLayout();
	}

	// The markers come back in the order of the options. moveToCenter is not used (callers pass false).
	public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
		ArrayList<Marker> added = new ArrayList<Marker>();
		for (MarkerOptions option : options) {
			added.add(new Marker(this, option));
		}
		markers.addAll(added);
		view.invalidate();
		return added;
	}

	// The markers now on the map, in the order they were added.
	public List<Marker> getMapScreenMarkers() {
		// Every marker is returned, including those off screen, unlike AMap, whose
		// getMapScreenMarkers gives only the markers inside the visible area.
		return new ArrayList<Marker>(markers);
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	// Called by Marker.setPosition.
	public void markerChanged(Marker marker) {
		view.invalidate();
		if (marker == infoWindowMarker) {
			view.requestLayout();
		}
	}

	// Called by Marker.remove.
	public void markerRemoved(Marker marker) {
		markers.remove(marker);
		if (marker == infoWindowMarker) {
			hideInfoWindow();
		}
		view.invalidate();
	}

	private double pixelsPerDegree() {
		// Zoom 10 gives 256 * 1024 / 360 ≈ 728.2 px per degree on both axes, whereas AMap's
		// Mercator projection stretches north-south spacing as latitude grows, so points here land
		// elsewhere than on a real map away from the equator.
		return 256 * Math.pow(2, camera.zoom) / 360;
	}

	Point toScreen(LatLng latLng) {
		double ppd = pixelsPerDegree();
		double x = view.getWidth() / 2.0 + (latLng.longitude - camera.target.longitude) * ppd;
		double y = view.getHeight() / 2.0 - (latLng.latitude - camera.target.latitude) * ppd;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	LatLng fromScreen(int x, int y) {
		double ppd = pixelsPerDegree();
		return new LatLng(camera.target.latitude - (y - view.getHeight() / 2.0) / ppd,
				camera.target.longitude + (x - view.getWidth() / 2.0) / ppd);
	}

	// The icon's rectangle: bottom centre on the marker's point (a 20 px square without an icon).
	private Rect iconRect(Marker marker) {
		Point p = toScreen(marker.getPosition());
		int w = 20;
		int h = 20;
		if (marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
			w = marker.getIcon().getBitmap().getWidth();
			h = marker.getIcon().getBitmap().getHeight();
		}
		return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
	}

	void draw(Canvas canvas) {
		for (Marker marker : markers) {
			Rect r = iconRect(marker);
			if (marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
				canvas.drawBitmap(marker.getIcon().getBitmap(), r.left, r.top, paint);
			} else {
				paint.setColor(Color.RED);
				canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2f, paint);
			}
		}
		if (myLocation != null) {
			Point p = toScreen(myLocation);
			Bitmap icon = myLocationStyle != null && myLocationStyle.getMyLocationIcon() != null
					? myLocationStyle.getMyLocationIcon().getBitmap() : null;
			canvas.save();
			canvas.rotate(myLocationRotateAngle, p.x, p.y);
			if (icon != null) {
				canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, paint);
			} else {
				paint.setColor(Color.BLUE);
				canvas.drawCircle(p.x, p.y, 8, paint);
			}
			canvas.restore();
		}
	}

	// A tap on the map: the top-most marker whose icon was hit gets the click, else the info window closes.
	void tap(float x, float y) {
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			if (iconRect(marker).contains((int) x, (int) y)) {
				boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
				if (!consumed && markers.contains(marker)) {
					showInfoWindow(marker);
				}
				return;
			}
		}
		hideInfoWindow();
	}

	private void showInfoWindow(final Marker marker) {
		hideInfoWindow();
		// With no adapter nothing opens here, whereas AMap then shows its default window with the
		// marker's title and snippet.
		if (infoWindowAdapter == null) {
			return;
		}
		View window = infoWindowAdapter.getInfoWindow(marker);
		if (window == null) {
			View contents = infoWindowAdapter.getInfoContents(marker);
			if (contents == null) {
				return;
			}
			FrameLayout frame = new FrameLayout(view.getContext());
			frame.setBackgroundColor(Color.WHITE);
			frame.setPadding(8, 8, 8, 8);
			frame.addView(contents);
			window = frame;
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		infoWindow = window;
		infoWindowMarker = marker;
		view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow);
		}
		infoWindow = null;
		infoWindowMarker = null;
	}

	// Puts the info window centred above its marker's icon (after the MapView's own layout).
	void layoutInfoWindow() {
		if (infoWindow == null) {
			return;
		}
		Rect r = iconRect(infoWindowMarker);
		int w = infoWindow.getMeasuredWidth();
		int h = infoWindow.getMeasuredHeight();
		int left = r.centerX() - w / 2;
		infoWindow.layout(left, r.top - h, left + w, r.top);
	}

	// Posted once by MapView after its first layout.
	void mapLoaded() {
		if (mapLoadedListener != null) {
			mapLoadedListener.onMapLoaded();
		}
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}
}
