/*
 * Drives login by phone verification. The user types an 11-digit number and requests a code, which
 * starts a 60-second countdown thread that relabels the send button through a handler; the user
 * then enters a 4-digit code and accepts the terms to send a login request. Network callbacks show
 * and close progress dialogs for each request type. A successful login stores the user and token,
 * starts push binding and picks the next screen from the user's sex, level and apply values. A
 * push connect broadcast triggers a device save request.
 */
package com.welvatro.ttdc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.basic.BasicActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.basic.BasicHttpInformation;
import com.welvatro.ttdc.basic.BasicUtil;
import com.welvatro.ttdc.model.User;
import com.welvatro.ttdc.push.PushUtils;

import xtom.frame.util.XtomSharedPreferencesUtil;

public class LoginActivity extends BasicActivity {
	private PushReceiver pushReceiver; // 推送接收器
	private TimeThread timeThread;
	private ImageButton titleLeft;
	private Button titleRight;
	private TextView titleText;
	private Button logButton;
	private CheckBox checkBox;
	private EditText user_phone;
	private EditText code_Edit;
	private Button code_Button;
	private String code;
	private String username;
	private TextView agree_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_regfirst);
		super.onCreate(savedInstanceState);
		XtomSharedPreferencesUtil.save(mContext, "ISFIRSTINTER", "TRUE");
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// Only login and code requests show a progress dialog, so a device save runs silently.
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LOGIN:
			showProgressDialog("正在验证随机码");
			break;
		case CODE_GET:
			showProgressDialog("正在获取验证码");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		// Closes the dialog opened in callBeforeDataBack for the same two request types.
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LOGIN:
		case CODE_GET:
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
		case CLIENT_LOGIN:
			// The login result arrives as a list, and only its first User is used.
			HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
			User user = uResult.getObjects().get(0);
			BasicApplication.getInstance().setUser(user);
			XtomSharedPreferencesUtil.save(mContext, "TOEKN", user.getToken());
			// startPush reads the user back from the application object, so setUser must run
			// before it; otherwise it only logs and skips binding.
			startPush();
			XtomSharedPreferencesUtil.save(mContext, "FIRSTINTER", "true");
			// Saves the code captured when login was submitted, not the current field text.
			XtomSharedPreferencesUtil.save(this, "LOGINCODE", code);
			String sex = user.getSex();
			// Routing: an empty sex opens identity choice. Level "0" with apply "0" also opens
			// identity choice. With apply "1", sex "男" opens OwnerActivity and any other sex opens
			// MMActivity, each with JUDGEAUDITSTATE "1". Levels "1" and "2" both open
			// SidarActivity. For example, sex "女", level "0" and apply "1" leads to MMActivity.
			if (isNull(sex)) {
				Intent it = new Intent(mContext, ChooseIdentityActivity.class);
				startActivity(it);
			} else {
				String level = user.getLevel();

				switch (level) {
				case "0":
					String apply = user.getApply();
					switch (apply) {
					case "0":
						Intent intent_Identity = new Intent(mContext,
								ChooseIdentityActivity.class);
						startActivity(intent_Identity);
						break;
					case "1":
						if ("男".equals(sex)) {
							Intent intent_Owner = new Intent(mContext,
									OwnerActivity.class);
							intent_Owner.putExtra("JUDGEAUDITSTATE", "1");
							startActivity(intent_Owner);
						} else {
							Intent intent_Mm = new Intent(mContext,
									MMActivity.class);
							intent_Mm.putExtra("JUDGEAUDITSTATE", "1");
							startActivity(intent_Mm);
						}
						break;
					}
					break;
				case "1":
					Intent intent_car = new Intent(mContext, SidarActivity.class);
					startActivity(intent_car);
					break;
				case "2":
					Intent intent_MM = new Intent(mContext, SidarActivity.class);
					startActivity(intent_MM);
					break;
				}

			}
			break;
		case CODE_GET:
			showTextDialog("验证码已发送");
			// username is set only here, from the number the code was sent to; the login button
			// checks the field against it.
			username = netTask.getParams().get("username");
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LOGIN:
			// Error code 103 gets the image dialog from BasicUtil, and every other error gets a
			// plain text dialog.
			if (baseResult.getError_code() == 103) {
				BasicUtil basicUtil = new BasicUtil();
				basicUtil.showImgNegativeDialog(mContext, baseResult.getMsg());
			} else {
				showTextDialog(baseResult.getMsg());
			}
			break;
		case DEVICE_SAVE:
			showTextDialog(baseResult.getMsg());
			break;
		case CODE_GET:
			// Stops the countdown so its final message re-enables the button, and enables it here
			// as well so the user can ask for a new code at once.
			if (timeThread != null) {
				timeThread.cancel();
			}
			code_Button.setEnabled(true);
			showTextDialog(baseResult.getMsg());
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LOGIN:
			showTextDialog("验证随机码失败");
			break;
		case DEVICE_SAVE:
			showTextDialog("保存硬件信息失败");
			break;
		case CODE_GET:
			if (timeThread != null) {
				timeThread.cancel();
			}
			code_Button.setEnabled(true);
			showTextDialog("获取验证码失败");
			break;
		}
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		user_phone = (EditText) findViewById(R.id.reg_user_phone);
		code_Edit = (EditText) findViewById(R.id.reg_setcode);
		code_Button = (Button) findViewById(R.id.reg_sendcode);
		logButton = (Button) findViewById(R.id.reg_next_butt);
		checkBox = (CheckBox) findViewById(R.id.reg_checkbox);
		agree_text = (TextView) findViewById(R.id.reg_areement);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Prefills the number saved at the last login submit. setText also fires the phone
		// watcher, which enables the send button for an 11-character number.
		if (!isNull(XtomSharedPreferencesUtil.get(mContext, "LOGINUSER"))) {
			user_phone.setText(XtomSharedPreferencesUtil.get(mContext,
					"LOGINUSER"));
			code_Button.setEnabled(true);
		}
	}

	@Override
	protected void setListener() {
		titleText.setText("验证手机");
		titleLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		titleRight.setVisibility(View.GONE);

		agree_text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(mContext, AboutActivity.class);
				it.putExtra("WEBPAGE", "protocal");
				it.putExtra("TITLENAME", "服务条款");
				startActivity(it);
			}
		});

		logButton.setText("开始");
		// Stays disabled until the code watcher sees exactly 4 characters.
		logButton.setEnabled(false);
		logButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputManager();
				// Checks run in order: a code was requested, the code is 4 digits, the number has
				// not changed since the request, and the terms box is ticked.
				if (isNull(username)) {
					showTextDialog("请先验证手机号");
				} else {
					String codePattern = "\\d{4}";
					if (!code_Edit.getText().toString().matches(codePattern)) {
						showTextDialog("验证码不正确");
					} else {
						if (!username.equals(user_phone.getText().toString())) {
							showTextDialog("请验证手机号");
						} else {
							if (!checkBox.isChecked()) {
								showTextDialog("您还未同意特特搭车服务条款");
							} else {
								XtomSharedPreferencesUtil.save(mContext,
										"LOGINUSER", user_phone.getText()
												.toString());
								code = code_Edit.getText().toString();
								getNetWorker().clientLogin(username, code, "1");
							}
						}
					}
				}
			}
		});
		// The 11-character cap matches the watcher's length check and the digit pattern used when
		// sending.
		user_phone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				11) });
		code_Button.setEnabled(false);
		code_Button.setOnClickListener(new codeSendButtonListener());
		user_phone.addTextChangedListener(new OnTextChangeListener(0));
		code_Edit.addTextChangedListener(new OnTextChangeListener(1));
		code_Edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		// Back closes the screen, and the method still returns false.
		return false;
	}

	public void inputManager() {
		// Any view in the window gives a usable token; the title button is used here.
		mInputMethodManager.hideSoftInputFromWindow(
				titleLeft.getWindowToken(), 0);
	}

	private class codeSendButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String username = user_phone.getText().toString();
			if (isNull(username)) {
				showTextDialog("请输入手机号");
			} else {
				// The length filter only caps length, so this pattern also rejects non-digit
				// characters.
				String phonePattern = "\\d{11}";
				if (!username.matches(phonePattern)) {
					showTextDialog("您输入的手机号不正确");
				} else {
					// The countdown starts before the request is sent; the failure callbacks
					// cancel it.
					timeThread = new TimeThread(new TimeHandler(LoginActivity.this));
					timeThread.start();
					getNetWorker().codeGet(username);
				}
			}
		}
	}

	/**
	 * Created inside a click handler on the main thread, so its messages are handled there. what
	 * holds the seconds left, shown as "N秒" with the button disabled, while -1 restores the "验证"
	 * label and enables the button.
	 */
	private static class TimeHandler extends Handler {
		LoginActivity activity;

		public TimeHandler(LoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				activity.code_Button.setEnabled(true);
				activity.code_Button.setText("验证");
				break;
			default:
				activity.code_Button.setEnabled(false);
				activity.code_Button.setText(msg.what+"秒");
				break;
			}
		}
	}

	private class TimeThread extends Thread {

		private TimeHandler timeHandler;
		/**
		 * The final message value, matching the handler's -1 case.
		 */
		private int state = -1;
		private volatile int curr;

		public TimeThread(TimeHandler timeHandler) {
			this.timeHandler = timeHandler;
		}

		/**
		 * Shares this thread's lock with the decrement in run, so a cancel cannot be lost inside a
		 * decrement. The loop exits after the current sleep and then sends the -1 message.
		 */
		synchronized void cancel() {
			curr = 0;
		}

		@Override
		public void run() {
			// Sends 60, 59 and so on down to 1, one message per second, then -1. A cancel during a
			// sleep sets curr to 0, the decrement makes it -1, and the loop ends.
			curr = 60;
			while (curr > 0) {
				timeHandler.sendEmptyMessage(curr);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				synchronized (this) {
					curr--;
				}
			}
			timeHandler.sendEmptyMessage(state);
		}
	}

	@Override
	protected void onDestroy() {
		// Both onPause and onDestroy cancel the countdown, so it never runs while the screen is
		// hidden.
		if (timeThread != null) {
			timeThread.cancel();
		}
		// The receiver exists only if startPush registered it after a login.
		if (pushReceiver != null) {
			unregisterReceiver(pushReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (timeThread != null) {
			timeThread.cancel();
		}
		super.onPause();
	}

	/**
	 * 启动推送
	 */
	private void startPush() {
		User user = getApplicationContext().getUser();
		if (user == null) {
			log_i("未登录，无需启动推送服务");
		} else { // 绑定推送
			// If the device is not bound yet, binding starts with the api_key meta value and the
			// connect broadcast saves the device later. If it is already bound, the device is
			// saved now.
			if (!PushUtils.hasBind(getApplicationContext())) {
				PushManager.startWork(getApplicationContext(), 0,
						PushUtils.getMetaValue(this, "api_key"));
			} else {
				saveDevice();
			}
			registerPushReceiver();
		}
	}

	/**
	 * 动态注册推送广播接收器
	 */
	private void registerPushReceiver() {
		// The null check keeps repeated logins from registering a second receiver.
		if (pushReceiver == null) {
			pushReceiver = new PushReceiver();
			IntentFilter mFilter = new IntentFilter(
					"com.welvatro.push.connect");
			mFilter.addAction("com.welvatro.push.msg");
			registerReceiver(pushReceiver, mFilter);
		}
	}

	private class PushReceiver extends BroadcastReceiver { // 推送接收广播

		@Override
		public void onReceive(Context context, Intent intent) {
			handleEvent(intent);
		}

		private void handleEvent(Intent intent) {
			String action = intent.getAction(); // 获取广播事件
			// The connect action saves the device; for the msg action the unread flag is only
			// logged.
			if ("com.welvatro.push.connect".equals(action)) {
				saveDevice();
			} else if ("com.welvatro.push.msg".equals(action)) {
				boolean unread = PushUtils.getmsgreadflag(
						getApplicationContext(), "0");
				if (unread) {
					log_i("有未读推送");
				} else {
					log_i("无未读推送");
				}
			}
		}
	}

	/**
	 * 保存硬件信息
	 */
	public void saveDevice() {
		// Sends the user's token, the push user id and channel id, and the fixed value "2".
		User user = getApplicationContext().getUser();
		getNetWorker().deviceSave(user.getToken(),
				PushUtils.getUserId(mContext), "2",
				PushUtils.getChannelId(mContext));
	}

	private class OnTextChangeListener implements TextWatcher {
		/**
		 * 0 watches the phone field and 1 watches the code field.
		 */
		private int state;

		public OnTextChangeListener(int state) {
			this.state = state;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			switch (state) {
			case 0:
				// Exactly 11 characters enables sending and moves focus to the code field.
				if (user_phone.getText().toString().length() == 11) {
					code_Button.setEnabled(true);
					code_Edit.requestFocus();
				} else {
					code_Button.setEnabled(false);
				}
				break;
			case 1:
				// Exactly 4 characters enables login and hides the keyboard.
				if (code_Edit.getText().toString().length() == 4) {
					logButton.setEnabled(true);
					inputManager();
				} else {
					logButton.setEnabled(false);
				}
				break;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

}
