/*
 * Lets the user pick a place and returns it to the caller as name, longitude and latitude extras.
 * On open, earlier picks are loaded from the local history database into the list. Each edit of
 * the search box starts an asynchronous POI search in the city saved in shared preferences. A
 * result replaces the list with a "my location" row followed by the POIs. Tapping a history row
 * refreshes its time and closes the screen at once, while tapping a search row only stages it in
 * selectedLocation until the confirm button writes it to history and finishes.
 */
package com.welvatro.ttdc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.adapter.LocationSerchAdapter;
import com.welvatro.ttdc.basic.BasicActivity;
import com.welvatro.ttdc.db.MyDBHelper;
import com.welvatro.ttdc.model.MyLocationModel;
import com.welvatro.ttdc.utils.AMapUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xtom.frame.util.XtomSharedPreferencesUtil;

public class SearchLocationActivity extends BasicActivity implements
		TextWatcher, PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener {
	private String hintMessage;// 编辑框的提示语
	private ImageButton titleLeft;// 左侧按钮
	private Button titleRight;// 右侧按钮
	/**
	 * History rows as read from the database; the confirm handler searches them by name and
	 * history taps index into them by list position.
	 */
	private List<MyLocationModel> listDbMsg;// 数据库信息集
	private SimpleDateFormat format;
	private String time;
	private MyDBHelper db;
	private String keyWord = "";
	private Intent intent;
	private AutoCompleteTextView search_auto_text;
	private PoiResult poiResult; // poi返回的结果
	private int currentPage = 0;// 当前页面，从0开始计数
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;
	private String message_uuid;
	/**
	 * Rows built from the latest POI result, with the "my location" row at index 0; search-row
	 * taps index into it by list position.
	 */
	private List<MyLocationModel> listMsg = new ArrayList<MyLocationModel>();
	private ListView listView;
	private GeocodeSearch geocoderSearch;
	/**
	 * Search row staged by a tap; the confirm handler writes it to history, and it is cleared when
	 * the text no longer matches its name.
	 */
	private MyLocationModel selectedLocation = null;
	private LocationSerchAdapter mAdapter;
	/**
	 * Backing list of the adapter, holding either the history rows or a copy of listMsg, so a
	 * tapped position maps to whichever list was copied in last.
	 */
	private ArrayList<MyLocationModel> locationLists = new ArrayList<MyLocationModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search_location);
		super.onCreate(savedInstanceState);
		findView();
		setListener();
		intent = getIntent();
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	protected void onDestroy() {
		// Leaving without a pick leaves the history database open until here.
		db.closeDb();
		super.onDestroy();
	}

	/**
	 * Builds the adapter on first use so that it wraps locationLists; later calls only notify it,
	 * because the list is changed in place rather than replaced.
	 */
	private void freshData() {
		if (null == mAdapter) {
			mAdapter = new LocationSerchAdapter(this, locationLists);
			mAdapter.setEmptyString("没有符合条件的数据");
			listView.setAdapter(mAdapter);
		} else {
			mAdapter.setEmptyString("没有符合条件的数据");
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void findView() {
		search_auto_text = (AutoCompleteTextView) findViewById(R.id.search_location_autotext);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		listView = (ListView) findViewById(R.id.search_location_list);
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(titleLeft.getWindowToken(), 0);
				finish();
			}
		});
		// The hint comes from the caller's HINTMESSAGE extra and is null if the caller sent none.
		search_auto_text.setHint(getIntent().getStringExtra("HINTMESSAGE"));
		search_auto_text.addTextChangedListener(this);
		titleRight.setText("确定");
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(titleLeft.getWindowToken(), 0);
				time = format.format(new java.util.Date());
				String autoText = search_auto_text.getText().toString();
				// A row picked before the text was edited is not what the text names.
				if (selectedLocation != null && !autoText.equals(selectedLocation.getLocation_name()))
					selectedLocation = null;
				// With text but no staged row, the confirm button re-runs the search for the last
				// keyword instead of returning anything.
				if (autoText != null && !"".equals(autoText)) {
					// With empty history there is no name to match, so the staged row is added
					// directly.
					if (listDbMsg.size() == 0 && selectedLocation != null) {
						db.AddData(selectedLocation.getLocation_name(),
								selectedLocation.getLocation_discrip(),
								selectedLocation.getLocation_longtitude(),
								selectedLocation.getLocation_latitude(), time);
						finish();
						db.closeDb();
					} else if (selectedLocation != null) {
						// 插入前判断是否数据库中有相同的名称，有的话就刷新时间没有就加入
						Boolean hasSameName = false;
						// Matches history rows by the typed text, so picking "A" when history
						// already holds "A" only refreshes that row's time through its uuid.
						for (int i = 0; i < listDbMsg.size(); i++) {
							if (autoText.equals(listDbMsg.get(i)
									.getLocation_name())) {
								message_uuid = listDbMsg.get(i).getUuid();
								hasSameName = true;
								break;
							} else {
								hasSameName = false;
							}
						}

						if (!hasSameName) {
							db.AddData(selectedLocation.getLocation_name(),
									selectedLocation.getLocation_discrip(),
									selectedLocation.getLocation_longtitude(),
									selectedLocation.getLocation_latitude(),
									time);
						} else {
							db.UpData(message_uuid, time);
						}
						finish();
						db.closeDb();
					} else {
						doSearchQuery();
					}
				} else {// 没有选择地点
					Toast.makeText(SearchLocationActivity.this, "未选择地点", 1000)
							.show();
				}
			}
		});
		listViewSetData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mInputMethodManager.hideSoftInputFromWindow(titleLeft.getWindowToken(), 0);
				// The first row of a search result is the "my location" row; its display name
				// carries a prefix, so the bare street description from preferences is returned
				// instead.
				if (position == 0
						&& isNull(locationLists.get(position).getUuid())) {
					intent.putExtra(
							"LOCATIONNAME",
							XtomSharedPreferencesUtil.get(mContext,
									"streetdisrip"));
				} else {
					intent.putExtra("LOCATIONNAME",
							locationLists.get(position).getLocation_name());
				}
				intent.putExtra("LONGTITUDE", locationLists.get(position)
						.getLocation_longtitude());
				intent.putExtra("LATITUDE", locationLists.get(position)
						.getLocation_latitude());
				// The result is set before the branch below, so history taps finish with it and
				// search taps leave it in place until confirm or back.
				setResult(RESULT_OK, intent);
				// Only history rows carry a uuid, so a null uuid marks a row built from the POI
				// search.
				if (isNull(locationLists.get(position).getUuid())) {
					selectedLocation = new MyLocationModel();
					if (position == 0) {
						// setText fires onTextChanged, so staging a row also starts a new search
						// for its name.
						search_auto_text
								.setText(XtomSharedPreferencesUtil.get(
										mContext,
										"streetdisrip"));
						selectedLocation
								.setLocation_name(XtomSharedPreferencesUtil
										.get(mContext,
												"streetdisrip"));
					} else {
						search_auto_text.setText(listMsg.get(position)
								.getLocation_name());
						selectedLocation.setLocation_name(listMsg
								.get(position).getLocation_name());
					}
					// Search rows sit at the same positions in listMsg as in locationLists, since
					// locationLists was copied from listMsg.
					selectedLocation.setLocation_discrip(listMsg.get(position)
							.getLocation_discrip());
					selectedLocation.setLocation_longtitude(listMsg
							.get(position).getLocation_longtitude());
					selectedLocation.setLocation_latitude(listMsg.get(position)
							.getLocation_latitude());
				} else {
					time = format.format(new java.util.Date());
					// A history tap needs no confirm; it refreshes the stored time and closes,
					// keeping the result set above.
					db.UpData(listDbMsg.get(position).getUuid(), time);
					db.closeDb();
					finish();
				}
			}
		});
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every keystroke, and every setText, starts a fresh search for the whole text.
		searchButton();
	}

	/**
	 * 根据输入的关键字进行搜索
	 */
	@SuppressLint("ShowToast")
	public void searchButton() {
		// The keyword read from the box is kept in keyWord, which the confirm button reuses; an
		// empty one only shows a toast.
		keyWord = AMapUtil.checkEditText(search_auto_text);
		if ("".equals(keyWord)) {
			Toast.makeText(this, "请输入搜索关键字", 1000).show();
		} else {
			doSearchQuery();
		}
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery() {
		// Each call builds a new query object; onPoiSearched compares against it, so results from
		// an older keystroke are dropped.
		currentPage = 0;
		query = new PoiSearch.Query(keyWord, "", XtomSharedPreferencesUtil.get(
				this, "city"));// 第一个参数表示查询关键字，第二个参数表示POI搜索类型，第三个参数表示查询城市区号或者城市名
		// Only page 0 is ever requested, so at most 20 POIs follow the "my location" row.
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页

		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {

	}

	/**
	 * POI搜索到结果后的调用这个方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		// A return code of 0 is treated as success; 27 and 32 get their own messages and any other
		// code is shown as is.
		if (rcode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					// When no POIs come back, listMsg keeps its earlier rows, and those are copied
					// into the list again below.
					if (poiItems != null && poiItems.size() != 0) {
						if (listMsg.size() != 0)
							listMsg.clear();
						MyLocationModel myLocation = new MyLocationModel();
						String myStreetDisr = XtomSharedPreferencesUtil.get(
								mContext, "streetdisrip");
						// The display name joins a fixed prefix, two spaces and the stored street
						// description; the item click handler returns the description without the
						// prefix.
						myLocation.setLocation_name("我的位置" + "  " + myStreetDisr);
						myLocation.setLocation_discrip(XtomSharedPreferencesUtil
								.get(SearchLocationActivity.this,
										"descrip"));
						myLocation
								.setLocation_longtitude(XtomSharedPreferencesUtil
										.get(SearchLocationActivity.this,
												"longtitude"));
						myLocation
								.setLocation_latitude(XtomSharedPreferencesUtil
										.get(SearchLocationActivity.this,
												"latitude"));
						listMsg.add(myLocation);
						for (int i = 0; i < poiItems.size(); i++) {
							MyLocationModel location = new MyLocationModel();
							location.setLocation_name(poiItems.get(i)
									.getTitle());
							// The description is province, city, district and snippet joined by
							// single spaces.
							location.setLocation_discrip(poiItems.get(i)
									.getProvinceName()
									+ " "
									+ poiItems.get(i).getCityName()
									+ " "
									+ poiItems.get(i).getAdName()
									+ " "
									+ poiItems.get(i).getSnippet());
							// Coordinates are stored as strings, built by appending the double to
							// an empty string.
							location.setLocation_longtitude(poiItems.get(i)
									.getLatLonPoint().getLongitude() + "");
							location.setLocation_latitude(poiItems.get(i)
									.getLatLonPoint().getLatitude() + "");
							listMsg.add(location);
						}
					}
					List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < listMsg.size(); i++) {
						Map<String, Object> listItem = new HashMap<String, Object>();
						listItem.put("locaiton_name", listMsg.get(i)
								.getLocation_name());
						listItem.put("location_dis", "区域： "
								+ listMsg.get(i).getLocation_discrip());
						listItems.add(listItem);
					}
					// The list is cleared and refilled in place, so the adapter keeps referring to
					// the same object.
					locationLists.clear();
					locationLists.addAll(listMsg);
					freshData();
				}
			} else {
				Toast.makeText(SearchLocationActivity.this, "暂无结果", 1000)
						.show();
			}
		} else if (rcode == 27) {
			Toast.makeText(SearchLocationActivity.this, "搜索失败,请检查网络连接", 1000)
					.show();
		} else if (rcode == 32) {
			Toast.makeText(SearchLocationActivity.this, "key验证无效", 1000).show();
		} else {
			Toast.makeText(SearchLocationActivity.this,
					"位置错误，错误代码为：" + rcode, 1000).show();
		}
	}

	/**
	 * 从数据库中获取数据给listview赋值
	 */
	public void listViewSetData() {
		// Opens the database on each call. It stays open until a selection, confirm or onDestroy
		// closes it.
		listDbMsg = new ArrayList<MyLocationModel>();
		db = new MyDBHelper(this, MODE_PRIVATE);
		db.initDb();
		try {
			// When history is empty the list is left as it is, and no adapter exists until the
			// first search result arrives.
			listDbMsg = db.dbQuary(); // 把数据库中的所有数据添加进listview
			if (listDbMsg != null && listDbMsg.size() != 0) {
				if (locationLists.size() != 0)
					locationLists.clear();
				locationLists.addAll(listDbMsg);
				freshData();
			}
		} catch (SQLException e) {
			Log.v("msg", "数据库异常");
		}
	}

	/**
	 * 响应地理编码
	 */
	public void getLatlon(final String name) {
		// The geocode result goes to onGeocodeSearched on this activity, which was registered as
		// the listener in setListener.
		GeocodeQuery query = new GeocodeQuery(name, XtomSharedPreferencesUtil
				.get(this, "city"));// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
		geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {

	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {

	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {

	}
}
