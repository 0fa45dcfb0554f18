/*
 * Collects a departure time, a start place and an end place for a trip booking, then submits them
 * through the network worker and reacts to the reply. Place picks come back through
 * onActivityResult under request codes 101 and 102. The time comes from a bottom picker popup
 * whose confirm handler builds orderTime. The submit handler checks all three, falls back to
 * stored coordinates and calls mmOrderCar. The network callbacks act only on BLOG_ADD tasks, and a
 * confirmed success runs sendMessage before opening the order screen.
 */
package com.welvatro.ttdc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.basic.BasicActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.basic.BasicHttpInformation;
import com.welvatro.ttdc.basic.BasicUtil;
import com.welvatro.ttdc.model.User;
import com.welvatro.ttdc.view.BottomTimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 出行预约
 */
public class PublishOrderActivity extends BasicActivity {
	/** 顶部 **/
	private TextView titleText;
	private ImageButton titleLeft;
	private Button titleRight;
	private LinearLayout star_time_layout;
	private RelativeLayout star_time_layout2;
	private TextView day_text, day_date, day_time, start_location, end_location;
	private Button submitButt;
	private LinearLayout cross_Image;
	private BottomTimePicker bottmTimePicker;
	private User user;
	/**
	 * Set only by onActivityResult, so both stay null until the matching place has been picked.
	 */
	private String startLocationStr, endLocationStr;
	/**
	 * Filled by the start pick; if still null at submit, they are read from shared preferences.
	 */
	private String longtitude, latitude;
	/**
	 * Built by the time picker as year-month-day hour:minute:second, with month, day and second
	 * unpadded; null until a time is accepted.
	 */
	private String orderTime;
	/**
	 * First string of the server's array result, passed on to MyorderActivity.
	 */
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mm_order);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 重写onActivityResult 用于接收另一个activity返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = null;
		if (data != null) {
			bundle = data.getExtras();
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Start pick: keeps the name and the place's coordinates, overwriting any earlier
			// pair.
			case 101:
				start_location.setText(bundle.getString("LOCATIONNAME"));
				startLocationStr = bundle.getString("LOCATIONNAME");
				longtitude = bundle.getString("LONGTITUDE");
				latitude = bundle.getString("LATITUDE");
				cross_Image.setVisibility(View.GONE);
				break;
			// End pick: only the name is kept; no coordinates are read for the destination.
			case 102:
				end_location.setText(bundle.getString("LOCATIONNAME"));
				endLocationStr = bundle.getString("LOCATIONNAME");
				cross_Image.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case BLOG_ADD:
			// Paired with cancelProgressDialog in callAfterDataBack, so the dialog is open only
			// while the request runs.
			showProgressDialog("正在提交请稍候");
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
		case BLOG_ADD:
			cancelProgressDialog();
			break;

		default:
			break;
		}
	}

	/** 预约结果回调 */
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case BLOG_ADD:
			@SuppressWarnings("unchecked")
			HemaArrayResult<String> sResult = (HemaArrayResult<String>) baseResult;
			// Takes element 0 of the returned list as the order id.
			orderId = sResult.getObjects().get(0);
			BasicUtil basicUtil = new BasicUtil() {
				// Declining leaves the user here but disables submit, so this screen cannot send
				// the order again.
				public void negativeMethod() {
					super.negativeMethod();
					submitButt.setEnabled(false);
				}

				// sendMessage runs before finish so it can still read orderTime, then the order
				// screen opens with the id.
				public void positiveMethod() {
					super.positiveMethod();
					sendMessage();
					Intent itent = new Intent(mContext, MyorderActivity.class);
					itent.putExtra("ORDERID", orderId);
					startActivity(itent);
					finish();
				}
			};
			basicUtil.POSITIVE_BUTT_COLOR = "#2ecc71";
			basicUtil.showPosiNegativeDialog(mContext, "发布成功要查看订单信息吗");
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
		case BLOG_ADD:
			// Server-side rejection: shows the server's own message.
			showTextDialog(baseResult.getMsg());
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
		case BLOG_ADD:
			// Transport failure: no server reply exists, so a fixed network message is shown.
			showTextDialog("预约失败请检查网络连接");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		star_time_layout = (LinearLayout) findViewById(R.id.mm_order_start_time_layout);
		star_time_layout2 = (RelativeLayout) findViewById(R.id.mm_order_start_time_layout2);
		day_text = (TextView) findViewById(R.id.mm_order_daytext);
		day_date = (TextView) findViewById(R.id.mm_order_daydate);
		day_time = (TextView) findViewById(R.id.mm_order_daytime);
		start_location = (TextView) findViewById(R.id.mm_order_start);
		end_location = (TextView) findViewById(R.id.mm_order_end);
		submitButt = (Button) findViewById(R.id.contact_su_butt);
		cross_Image = (LinearLayout) findViewById(R.id.mm_order_cross);
		// Hidden at start; each place pick hides it again.
		cross_Image.setVisibility(View.GONE);
	}

	@Override
	protected void getExras() {
		user = BasicApplication.getInstance().getUser();
	}

	@Override
	protected void setListener() {
		titleText.setText("我要预约");
		titleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setVisibility(View.GONE);
		// The second time row stays hidden until a time is confirmed, when the picker handler
		// swaps the two rows.
		star_time_layout2.setVisibility(View.GONE);
		star_time_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimePickerPopu();
			}
		});
		star_time_layout2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePickerPopu();
			}
		});
		start_location.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublishOrderActivity.this,
						SearchLocationActivity.class);
				intent.putExtra("HINTMESSAGE", "从哪里出发");
				startActivityForResult(intent, 101);
			}
		});
		end_location.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublishOrderActivity.this,
						SearchLocationActivity.class);
				intent.putExtra("HINTMESSAGE", "想到哪里去");
				startActivityForResult(intent, 102);
			}
		});
		submitButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked in order time, start, end; the place checks read the TextViews' text,
				// not the stored strings.
				if (isNull(orderTime)) {
					showTextDialog("请选择出发时间");
				} else if (isNull(start_location.getText().toString())) {
					showTextDialog("请选择出发地点");
				} else if (isNull(end_location.getText().toString())) {
					showTextDialog("请选择结束地点");
				} else {
					// The order is sent with the coordinates of the picked start. Only when the
					// search returned none are the stored device coordinates used.
					if (longtitude == null || latitude == null) {
						// Reached only when either coordinate is missing; both are then replaced
						// together from preferences.
						longtitude = XtomSharedPreferencesUtil.get(mContext,
								"longtitude");
						latitude = XtomSharedPreferencesUtil.get(mContext,
								"latitude");
					}
					// Compares the picked names, so the same place chosen twice is refused before
					// any location check.
					if (startLocationStr.equals(endLocationStr)) {
						showTextDialog("出发地点和到达地点不能相同");
					}else if (longtitude == null) {
						showTextDialog("未获取到地理位置信息");
					} else if (latitude == null) {
						showTextDialog("未获取到地理位置信息");
					} else {
						// Sends the token, start name, start longitude and latitude, end name and
						// time; the destination goes by name only.
						getNetWorker()
								.mmOrderCar(user.getToken(), startLocationStr,
										longtitude, latitude, endLocationStr,
										orderTime);
					}

				}
			}
		});

	}

	/** 弹出时间选择器 */
	public void showTimePickerPopu() {
		// A new picker is made on each open and stored in the field, so the click listener
		// dismisses and reads the latest one.
		bottmTimePicker = new BottomTimePicker(mContext,
				popuWidnwTimePickerOnClick);
		bottmTimePicker.showAtLocation(
				mContext.findViewById(R.id.text_title),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	// 时间选择弹窗的点击监听器
	private OnClickListener popuWidnwTimePickerOnClick = new OnClickListener() {
		public void onClick(View v) {
			// Dismissed first; its day, hour and minute fields are still read below.
			bottmTimePicker.dismiss();
			switch (v.getId()) {
			case R.id.time_picker_positive:
				star_time_layout.setVisibility(View.GONE);
				star_time_layout2.setVisibility(View.VISIBLE);
				String day_str = null;
				Calendar calendar = Calendar.getInstance();
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				// day 0 means today; any other value is treated as tomorrow.
				if (bottmTimePicker.day == 0) {
					day_str = "今天";
					day_text.setText(day_str);
					day_date.setText(month + "月" + day + "日");
					day_str = month + "-" + day;
				} else {
					day_str = "明天";
					day_text.setText(day_str);
					// 按日历推到明天，跨月跨年时月份和年份随之变化
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					month = calendar.get(Calendar.MONTH) + 1;
					day = calendar.get(Calendar.DAY_OF_MONTH);
					day_date.setText(month + "月" + day + "日");
					day_str = month + "-" + day;
				}
				String hour_str = null;
				// Pads single-digit hours, e.g. hour 8 gives "08", so the text and orderTime keep
				// two digits.
				if (bottmTimePicker.hour < 10) {
					hour_str = "0" + bottmTimePicker.hour;
				} else {
					hour_str = bottmTimePicker.hour + "";
				}
				// 存取分
				String minu_str[] = new String[] { "00", "10", "20", "30",
						"40", "50" };
				// minute is an index into ten-minute steps, e.g. 3 gives "30"; an index above 5
				// would throw.
				String minute_str = minu_str[bottmTimePicker.minute];
				// For today, a time is accepted once it is after the current minute; e.g. at
				// 14:25, 14:20 and 14:25 are refused and 14:30 is accepted. On refusal orderTime
				// and day_time keep any earlier value, though the day labels have already changed.
				if ("今天".equals(day_text.getText().toString())) {
					if (Integer.parseInt(hour_str) < calendar.get(Calendar.HOUR_OF_DAY)) {
						showTextDialog("订单时间最早为当前时间30钟以后");
					} else if ((Integer.parseInt(hour_str) == calendar.get(Calendar.HOUR_OF_DAY))
							&& (Integer.parseInt(minute_str) <= calendar.get(Calendar.MINUTE))) {
						showTextDialog("订单时间最早为当前时间30钟以后");
					} else {
						day_time.setText(hour_str + " : " + minute_str);
						// Seconds come from the current clock, not the picker.
						orderTime = calendar.get(Calendar.YEAR) + "-" + day_str
								+ " " + hour_str + ":" + minute_str + ":"
								+ calendar.get(Calendar.SECOND);
					}
				} else {
					day_time.setText(hour_str + " : " + minute_str);
					// In the tomorrow branch the calendar was already moved a day, so YEAR here
					// follows a rollover from the last day of the year.
					orderTime = calendar.get(Calendar.YEAR) + "-" + day_str
							+ " " + hour_str + ":" + minute_str + ":"
							+ calendar.get(Calendar.SECOND);
				}

				break;

			default:
				break;
			}
		}
	};

	public void sendMessage() {
		Date date = new Date();
		// Parsing numeric fields accepts fewer digits, so unpadded month, day and second in
		// orderTime still parse.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long millisLeft = 0;
		try {
			millisLeft = sdf.parse(orderTime).getTime() - date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Milliseconds to whole minutes. An order 45 minutes ahead gives 2,700,000 / 60,000 = 45.
		// A parse failure leaves millisLeft at 0, so the toast still shows.
		int minute = (int) (millisLeft / (1000 * 60));
		// Anything up to 60 minutes away shows the toast, e.g. 45 minutes does and 90 does not; a
		// time already past gives a negative count and also shows it.
		if (minute <= 60) {
			Toast.makeText(mContext, "预约时间很近了赶紧准备咯*_*", Toast.LENGTH_LONG)
					.show();
		}

	}
}
