/*
 * Shows a map centred on the user's location fix, reports each fix to the server, and plots the
 * nearby users the server returns as markers. A fix arrives in onLocationChanged, which stores it
 * in shared preferences and sends a POSITION_SAVE request. That request's success callback
 * requests MAP_LIST, and the MAP_LIST success callback replaces the markers. Each marker's title
 * holds its index into userList, which onMarkerClick and render use to find the matching record.
 * Whether the signed-in user's sex equals "男" decides the list type requested, the marker icons
 * and snippets, the bottom button's text and target, and the profile labels.
 */
package com.welvatro.ttdc.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.chat.FirPagCount;
import com.welvatro.hm_FrameWork.chat.FirPagDBClient;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.activity.LookUserInofActivity;
import com.welvatro.ttdc.activity.NearbyOrderActivity;
import com.welvatro.ttdc.activity.NoticeActivity;
import com.welvatro.ttdc.activity.PublishOrderActivity;
import com.welvatro.ttdc.activity.SidarActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.basic.BasicFragment;
import com.welvatro.ttdc.basic.BasicHttpInformation;
import com.welvatro.ttdc.model.MapInfoModel;
import com.welvatro.ttdc.model.User;
import com.welvatro.ttdc.view.MyCircleImagView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * Acts as its own location source, location listener, marker click handler and info window
 * adapter. The map calls activate and deactivate on it to start and stop location updates.
 */
public class MapFragment extends BasicFragment implements LocationSource,
		AMapLocationListener, AMap.OnMarkerClickListener,
		AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener {

	protected static final String RESULT_OK = null;
	private ImageButton titleLeft;
	private Button titleRight;
	private TextView titleText;

	/**
	 * Static, so every instance shares this notice badge. onResume shows it when a stored count is
	 * non-zero, and the notice button hides it.
	 */
	public static Button notcieRed;

	/**
	 * Set by activate and cleared by deactivate. While it is null, fixes are neither forwarded to
	 * the map's location layer nor stored in longtitude and latitude.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * Markers currently on the map, built in the same order as userList, so an index here matches
	 * the record at that index there.
	 */
	private ArrayList<Marker> MarkerLists = new ArrayList<Marker>();
	private Marker nMarker;

	/**
	 * True until the first MAP_LIST request starts, so the loading dialog appears only once.
	 */
	private boolean isShowDialog = true;

	// 地图控件
	private MapView mapView;
	// 地图对象
	private AMap aMap;

	/**
	 * Coordinates of the last forwarded fix, as strings, sent to the server by both requests.
	 */
	private String longtitude;
	private String latitude;
	private LatLng latLng;
	private String lng;
	private String lat;
	private String address;
	/**
	 * 0 until the first fix has moved the camera, then 1, so later fixes do not pull the view
	 * back.
	 */
	private int state;

	/**
	 * Records from the last MAP_LIST reply; marker titles are indexes into this list.
	 */
	private ArrayList<MapInfoModel> userList = new ArrayList<MapInfoModel>();

	// 登录到当前页的用户信息
	private User user;

	private Button my_order_butt;

	private FirPagDBClient firPagDBClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because mapView is read straight after that
		// call.
		setContentView(R.layout.fragment_map);
		super.onCreate(savedInstanceState);
		mapView.onCreate(savedInstanceState);// 此方法必须在onCreate方法里面调用
		firPagDBClient = FirPagDBClient.get(getActivity());
		initMap();
		state = 0;
	}

	/**
	 * Only the first call fetches and wires the map, since aMap stays non-null afterwards.
	 * Enabling my-location with this fragment as the source makes the map call activate.
	 */
	private void initMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
			registerListener();
			aMap.setLocationSource(this);
			aMap.getUiSettings().setMyLocationButtonEnabled(true);
			aMap.setMyLocationEnabled(true);
		}

	}

	private void registerListener() {
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		SidarActivity.exitCount = 0;
		// The badge shows if any stored count differs from "0", and the loop stops at that entry.
		// Each "0" entry seen before it hides the badge. An empty list leaves the badge as it was,
		// and a null result hides it.
		ArrayList<FirPagCount> new_counts = firPagDBClient.select();
		if (new_counts != null) {
			for (int i = 0; i < new_counts.size(); i++) {
				if (!"0".equals(new_counts.get(i).getcount())) {
					notcieRed.setVisibility(View.VISIBLE);
					break;
				}
				notcieRed.setVisibility(View.GONE);
			}
		} else {
			notcieRed.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		SidarActivity.exitCount = 0;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Stops location updates and releases the manager so they do not outlive the fragment.
		deactivate();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case MAP_LIST:
			// Shown only before the first MAP_LIST request; callAfterDataBack cancels the dialog
			// after every MAP_LIST request.
			if (isShowDialog) {
				this.showProgressDialog("玩命加载中");
				isShowDialog = false;
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case MAP_LIST:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		// A saved position triggers the nearby-list query at the same coordinates, passing "2"
		// when the user's sex is "男" and "1" otherwise.
		case POSITION_SAVE:
			if ("男".equals(user.getSex())) {
				getNetWorker().getMapLists(user.getToken(), longtitude,
						latitude, "10", "2");
			} else {
				getNetWorker().getMapLists(user.getToken(), longtitude,
						latitude, "10", "1");
			}
			break;
		case MAP_LIST:
			HemaPageArrayResult<MapInfoModel> userInfoResult = (HemaPageArrayResult<MapInfoModel>) baseResult;
			// Old markers are removed before the new ones are added, so the map shows only the
			// latest reply; addMarkersToMap then replaces MarkerLists.
			userList.clear();
			userList = userInfoResult.getObjects();
			for (int i = 0; i < MarkerLists.size(); i++) {
				MarkerLists.get(i).remove();
			}
			addMarkersToMap(userList);
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case POSITION_SAVE:
			// Server-reported failures show the server's own message, while transport failures in
			// callBackForGetDataFailed show fixed text for each request.
			this.showTextDialog(baseResult.getMsg());
			break;
		case MAP_LIST:
			this.showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case POSITION_SAVE:
			this.showTextDialog("上传位置坐标失败");
			break;
		case MAP_LIST:
			this.showTextDialog("获取周围信息异常");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.map_title_user);
		titleRight = (Button) findViewById(R.id.map_title_alarm);
		notcieRed = (Button) findViewById(R.id.notice_num);

		mapView = (MapView) findViewById(R.id.mapView);
		my_order_butt = (Button) findViewById(R.id.map_bottom_butt);

		// The signed-in user is read here, so user is set before any click handler or network
		// callback uses it.
		user = BasicApplication.getInstance().getUser();

		if ("男".equals(user.getSex())) {
			my_order_butt.setText("查看附近谁要搭车");
		} else {
			my_order_butt.setText("我要搭车");
		}

	}

	@Override
	protected void setListener() {
		titleText.setText("特特搭车");
		titleLeft.setBackgroundResource(R.drawable.map_user_pic);
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SidarActivity.exitCount = 0;
				SidarActivity.slidingPaneLayout.openPane();
			}
		});
		titleRight.setBackgroundResource(R.drawable.map_alarm_pic);
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SidarActivity.exitCount = 0;
				Intent intent_notice = new Intent(getActivity(),
						NoticeActivity.class);
				MapFragment.this.startActivity(intent_notice);
				notcieRed.setVisibility(View.GONE);
			}
		});
		my_order_butt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				// For example, a user whose sex is "男" opens NearbyOrderActivity; anyone else
				// opens PublishOrderActivity.
				if ("男".equals(user.getSex())) {
					intent = new Intent(getActivity(), NearbyOrderActivity.class);
				} else {
					intent = new Intent(getActivity(), PublishOrderActivity.class);
				}
				startActivity(intent);
			}
		});
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// Creates the location manager only when none exists. deactivate clears it, so a later
		// activate starts a new one.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
			mAMapLocationManager.setGpsEnable(true);
			// 每20000毫秒或移动15米请求一次定位，结果回调到本类
			mAMapLocationManager.requestLocationData("lbs", 20000, 15, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	/**
	 * The platform Location callbacks are left empty; fixes are handled by the AMapLocation
	 * overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	// 定位成功后回调函数
	@Override
	public void onLocationChanged(AMapLocation amap) {
		if (mListener != null && amap != null) {
			mListener.onLocationChanged(amap);
			// Rotates the location dot to the camera's current bearing.
			float bearing = aMap.getCameraPosition().bearing;
			aMap.setMyLocationRotateAngle(bearing);
			longtitude = amap.getLongitude() + "";
			latitude = amap.getLatitude() + "";
		}
		latLng = new LatLng(amap.getLatitude(), amap.getLongitude());
		if (amap != null) {
			// Stores latitude, longitude, city, street and a description in shared preferences;
			// the description joins province, city, district and street with spaces.
			XtomSharedPreferencesUtil.save(this.getActivity(), "latitude", amap.getLatitude()+"");
			XtomSharedPreferencesUtil.save(this.getActivity(), "longtitude", amap.getLongitude()+"");
			XtomSharedPreferencesUtil.save(this.getActivity(), "city", amap.getCity()+"");
			XtomSharedPreferencesUtil.save(this.getActivity(), "streetdisrip", amap.getStreet()+"");
			XtomSharedPreferencesUtil.save(this.getActivity(), "descrip", amap.getProvince()+" "+amap.getCity()+" "+amap.getDistrict()+" "+amap.getStreet()+"");
		}
		// The position is sent only when isNull accepts both strings. They are set only while
		// mListener is non-null, so otherwise an error dialog appears instead.
		if (!isNull(longtitude) && !isNull(latitude)) {
			getNetWorker().sendLongLatitude(user.getToken(), longtitude, latitude);
		} else {
			showTextDialog("获取位置信息异常");
		}
		
		// 设置自定义定位蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.my_location_marker));// 自定义蓝点图标
		myLocationStyle.strokeWidth(0);// 自定义精度范围的边框宽度
		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 精度范围的背景颜色
		aMap.setMyLocationStyle(myLocationStyle);

		// Zoom level 15 on the new fix; because of state, the camera moves only on the first fix.
		CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng,
				15);

		if (state == 0) {
			aMap.moveCamera(mCameraUpdate);
			state = 1;
		}
	}

	@Override
	public void onMapLoaded() {
		

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Every click bounces the marker. Returning false lets the map's default handling show the
		// info window, and returning true consumes the click. A user whose sex is "男" sees every
		// window; others see it only for records whose spec is "1". For example, title "3" reads
		// userList.get(3).
		jumpPoint(marker);
		int position = Integer.parseInt(marker.getTitle());
		if ("男".equals(user.getSex())) {
			return false;
		} else {
			if ("1".equals(userList.get(position).getSpec())) {
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public View getInfoWindow(Marker marker) {
		log_i("getInfoWindow");
		// Returning null makes the map use its default window frame and fill it from
		// getInfoContents.
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	@Override
	public View getInfoContents(Marker marker) {
		log_i("getInfoContents");
		 View infoContent = getActivity().getLayoutInflater().inflate(
		 R.layout.map_tb_style, null);
		 render(marker, infoContent);
		 return infoContent;
	}

	// add Marker
	private void addMarkersToMap(ArrayList<MapInfoModel> userList) {
		// Each marker's title is its index as a string, e.g. the third record gets "2", which
		// render and onMarkerClick parse back. Coordinates are parsed from strings, so a
		// non-numeric value throws NumberFormatException.
		ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
		for (int i = 0; i < userList.size(); i++) {
			MarkerOptions markerOption = new MarkerOptions();
			LatLng latlng = new LatLng(Double.parseDouble(userList.get(i)
					.getLatitude()), Double.parseDouble(userList.get(i).getLongtitude()));
			markerOption.position(latlng);
			markerOption.draggable(true);// 设置Marker可拖动
			markerOption.setFlat(true);
			markerOption.title(i + "");
			// For a "男" user, the snippet is the age and the icon is pink when spec is "1" and red
			// otherwise. For others, the snippet is the car type and the icon is blue or green on
			// the same test.
			if ("男".equals(user.getSex())) {
				markerOption.snippet(userList.get(i).getAge());
				if ("1".equals(userList.get(i).getSpec())) {
					markerOption
							.icon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.map_mm_nomal_pink)));
				} else {
					markerOption.icon(BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(
									getResources(), R.drawable.map_mm_nomal_red)));
				}
			} else {
				markerOption.snippet(userList.get(i).getCartype());
				if ("1".equals(userList.get(i).getSpec())) {
					markerOption.icon(BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(
									getResources(), R.drawable.map_car_blue)));
				} else {
					markerOption.icon(BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(
									getResources(), R.drawable.map_car_green)));
				}
			}
			markerOptionlst.add(markerOption);
		}
		MarkerLists = aMap.addMarkers(markerOptionlst, false);

	}

	/**
	 * Fills an info window view for the marker with an avatar loaded asynchronously with rounded
	 * corners, the nickname and the marker's snippet. The nickname or snippet is left empty when
	 * its value is null.
	 */
	public void render(Marker marker, View view) {

		// 获取点击后marker在集合中的位置, 就可以根据位置获取相应的资源
		int position = Integer.parseInt(marker.getTitle());

		MyCircleImagView image_avatar = (MyCircleImagView) view
				.findViewById(R.id.map_tb_avatar);

		try {
			URL url = new URL(userList.get(position).getAvatar());
			XtomImageTask task = new AvatarImageTask(image_avatar, url, getActivity(), null);
			imageWorker.loadImage(task);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// Remembers the marker for the avatar click handler. That handler finds the marker's index
		// in MarkerLists and takes the record at the same index in userList.
		nMarker = marker;

		image_avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击头像 拿到当前Marker 在MarkerLists中的位置
				MapInfoModel newImfoMedl = null;
				for (int i = 0; i < MarkerLists.size(); i++) {
					if (nMarker.equals(MarkerLists.get(i))) {
						// 给点击条目赋值
						newImfoMedl = userList.get(i);
						break;
					}
				}

				// Only records whose spec is "1" open the profile screen. The extras carry its
				// title, a type ("2" when the viewer's sex is "男", "1" otherwise), up to three
				// field labels and the record's id.
				if ("1".equals(newImfoMedl.getSpec())) {
					Intent in = new Intent(getActivity(),
							LookUserInofActivity.class);
					// 判断自己什么性别
					String title;
					String type;
					String firstStr;
					String secondStr;
					String thirdStr;
					if ("男".equals(user.getSex())) {
						title = "MM信息";
						type = "2";
						firstStr = "年龄";
						secondStr = "兴趣爱好";
						thirdStr = "";
					} else {
						title = "车主信息";
						type = "1";
						firstStr = "车型";
						secondStr = "车牌号";
						thirdStr = "兴趣爱好";
					}
					in.putExtra("TITLENAME", title);
					in.putExtra("TYPE", type);
					in.putExtra("FIRSTSTR", firstStr);
					in.putExtra("SECONDSTR", secondStr);
					in.putExtra("THIRDSTR", thirdStr);
					in.putExtra("USERINFOID", newImfoMedl.getId());
					getActivity().startActivity(in);
				}
			}
		});

		String title = userList.get(position).getNickname();
		TextView titleUi = ((TextView) view.findViewById(R.id.map_tb_nick_name));
		if (title != null) {
			titleUi.setText(title);
		} else {
			titleUi.setText("");
		}

		 String snippet = marker.getSnippet();
		 TextView snippetUi =
		 ((TextView)view.findViewById(R.id.map_tb_other));
		 if (snippet != null) {
		 snippetUi.setText(snippet);
		 } else {
		 snippetUi.setText("");
		 }
	}

	// 让marker跳跃一下
	public void jumpPoint(final Marker marker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		Point startPoint = proj.toScreenLocation(marker.getPosition());
		// Screen y grows downward, so an offset of -100 moves the start point up.
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final LatLng endLatLng = marker.getPosition();
		final long duration = 1500;

		final Interpolator interpolator = new BounceInterpolator();

		handler.post(new Runnable() {
			@Override
			public void run() {
				// Each frame, t from the bounce interpolator blends the two positions. t=0 gives
				// startLatLng, t=1 gives endLatLng, and t=0.25 puts the marker a quarter of the
				// way down. Frames repeat every 16 ms while t is below 1.
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed
						/ duration);
				double lng = t * endLatLng.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * endLatLng.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});

	}

	/**
	 * Image task that passes each loaded avatar through a rounded-corner transform with radius 15
	 * before handing it to the base task.
	 */
	private class AvatarImageTask extends XtomImageTask {

		public AvatarImageTask(ImageView imageView, URL url,
				Object viewTag, XtomImageTask.Size size) {
			super(imageView, url, viewTag, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15));
		}
	}

}
