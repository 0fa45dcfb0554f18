/*
 * Runs the main screen: a sliding side pane with the user's avatar, nickname and menu entries,
 * laid over a content frame that starts on the map fragment. On creation it loads the avatar,
 * starts push and chat, and saves auto-login preferences. Each resume refreshes the nickname and
 * the unread badge from the stored counts, then asks the server for the user's own info. Server
 * replies come back through the callBackFor* hooks: a self-info reply refreshes the avatar, and a
 * logout reply wipes stored login data and returns to login. Push broadcasts and chat messages
 * drive device registration, badge changes and system notifications.
 */
package com.welvatro.ttdc.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.android.pushservice.PushManager;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.chat.ChatConfig;
import com.welvatro.hm_FrameWork.chat.ChatConnectionListener;
import com.welvatro.hm_FrameWork.chat.ChatReceiver;
import com.welvatro.hm_FrameWork.chat.FirPagCount;
import com.welvatro.hm_FrameWork.chat.FirPagDBClient;
import com.welvatro.hm_FrameWork.chat.HemaChat;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.basic.BasicFragmentActivity;
import com.welvatro.ttdc.basic.BasicHttpInformation;
import com.welvatro.ttdc.db.UserDBHelper;
import com.welvatro.ttdc.fragment.MapFragment;
import com.welvatro.ttdc.model.SysInitInfo;
import com.welvatro.ttdc.model.User;
import com.welvatro.ttdc.push.PushUtils;
import com.welvatro.ttdc.service.LocationService;
import com.welvatro.ttdc.view.MyCircleImagView;
import com.welvatro.ttdc.view.MySlidingPaneLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

import xtom.frame.XtomActivityManager;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomWindowSize;

public class SidarActivity extends BasicFragmentActivity implements
		View.OnClickListener {

	private MyCircleImagView image_User_avatar;
	private User user;
	/**
	 * Static and public, so it holds the pane of the most recently created instance; findView and
	 * setListener both assign it.
	 */
	public static MySlidingPaneLayout slidingPaneLayout;
	private LinearLayout layout_myinfo, layout_news, layout_setting, layout_rc,
			layout_blacList;
	private TextView user_nick_name;
	/**
	 * Static badge for unread notices: shown when any stored count is not "0" or a push message is
	 * unread, and hidden when the news entry is opened.
	 */
	public static Button notcieRed;
	private LinearLayout layout_myorder;
	private View view;
	private PushReceiver pushReceiver;
	/**
	 * Back-press counter for the two-press exit: 0 means the next back press only warns, any other
	 * value finishes all activities. onPause and every menu click reset it to 0.
	 */
	public static int exitCount = 0;
	private ImageView image_user_circle;

	private SysInitInfo sysInitInfo;
	/**
	 * Source of the unread counts that onResume scans to decide the badge.
	 */
	private FirPagDBClient firPagDBClient;

	// 抬起位置超过屏幕宽度3/4时打开侧边栏
	private View.OnTouchListener paneTouchListener = new View.OnTouchListener() {

		// Decides only on release: the pane opens when the release point is past three quarters of
		// the screen width, otherwise canSlide is called. With a width of 1080, 1080 / 4 * 3 =
		// 810, so a release at 900 opens the pane and one at 700 does not. Returning false leaves
		// the event to other handlers.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int down_X = 0;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				down_X = (int) event.getRawX();
				break;
			case MotionEvent.ACTION_UP:
				int xt_width = XtomWindowSize.getWidth(mContext);
				int up_X = (int) event.getRawX();
				if (up_X > xt_width / 2 && up_X > xt_width / 4 * 3) {
					slidingPaneLayout.openPane();
				} else {
					slidingPaneLayout.canSlide();
				}
				Log.v("Window", down_X + "---" + up_X);
				break;
			default:
				break;
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sidar);
		super.onCreate(savedInstanceState);

		// Shows the map fragment first and closes the pane.
		toogleFragment(MapFragment.class, true);
		loadingAvatar();
		ShareSDK.initSDK(this);
		startPush();
		BDAutoUpdateSDK.uiUpdateAction(this, null);
		setAutoLogin();
		// Obtained here so that onResume, which runs after onCreate, can read the counts.
		firPagDBClient = FirPagDBClient.get(mContext);

		initChat();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The badge becomes visible at the first count that is not "0", and the loop stops there
		// so a later "0" row cannot hide it again. A null or all-"0" list hides it.
		user_nick_name.setText(user.getNickname());
		ArrayList<FirPagCount> new_counts = firPagDBClient.select();
		if (new_counts != null) {
			for (int i = 0; i < new_counts.size(); i++) {
				if (!"0".equals(new_counts.get(i).getcount())) {
					notcieRed.setVisibility(View.VISIBLE);
					break;
				} else {
					notcieRed.setVisibility(View.GONE);
				}
			}
		} else {
			notcieRed.setVisibility(View.GONE);
		}
		// Sends a SELF_GET request; its success handler copies the new avatar fields and reloads
		// the image.
		getUserInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen resets the exit counter, so a later back press again needs two
		// presses.
		exitCount = 0;
		Log.v("onpause", "onpause");
	}

	@Override
	protected void onDestroy() {
		// Push is stopped here, which also unregisters the push receiver, before the activity is
		// torn down.
		ShareSDK.stopSDK(this);
		stopPush();
		Intent intent = new Intent(mContext, LocationService.class);
		startService(intent);
		
		Intent intentsetvice= new Intent();
		intentsetvice.setAction("com.welvatro.ttdc.SERVICE_STOP");
		startService(intentsetvice);
		super.onDestroy();
	}

	@Override
	protected void getExras() {
		// The shared user from the application; onResume, setListener and onClick use it without a
		// null check, while initChat tests it.
		user = BasicApplication.getInstance().getUser();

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
		// Dispatches on the request type. A logout success clears the session. For SELF_GET only
		// the first returned user is read, and only its two avatar fields are copied into the
		// shared user object.
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LOGINOUT:
			cancellationSuccess();
			break;
		case SELF_GET:
			HemaArrayResult<User> uResult = (HemaArrayResult) baseResult;
			User new_user = uResult.getObjects().get(0);
			user.setAvatar(new_user.getAvatar());
			user.setAvatarbig(new_user.getAvatarbig());
			loadingAvatar();
			break;
		default:
			break;
		}

	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		// Shows the server's own message, whatever the request type.
		showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		// Fixed messages for a failed logout or refresh; any other request type fails silently.
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LOGINOUT:
			showTextDialog("退出登录失败");
			break;
		case SELF_GET:
			showTextDialog("刷新失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		slidingPaneLayout = (MySlidingPaneLayout) findViewById(R.id.drawer_layout);
		slidingPaneLayout.setSliderFadeColor(getResources().getColor(
				R.color.white));
		slidingPaneLayout.setOverhangSize(50);
		image_User_avatar = (MyCircleImagView) findViewById(R.id.user_center_avatar);
		image_user_circle = (ImageView) findViewById(R.id.user_center_circle);
		user_nick_name = (TextView) findViewById(R.id.user_center_nickname);
		notcieRed = (Button) findViewById(R.id.notice_num);
		layout_myorder = (LinearLayout) findViewById(R.id.user_center_line_myorder);
		layout_myinfo = (LinearLayout) findViewById(R.id.user_center_line_myinfo);
		layout_news = (LinearLayout) findViewById(R.id.user_center_line_mynews);
		layout_setting = (LinearLayout) findViewById(R.id.user_center_line_setting);
		layout_rc = (LinearLayout) findViewById(R.id.user_center_line_rcertification);
		layout_blacList = (LinearLayout) findViewById(R.id.user_center_line_blackList);
		layout_myorder = (LinearLayout) findViewById(R.id.user_center_line_myorder);
	}

	@Override
	protected void setListener() {
		// The left_in animation is attached before the pane is looked up again. The same id gives
		// back the same view, so the animation stays on it, and the transparent fade colour
		// replaces the white set in findView.
		slidingPaneLayout.setAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.left_in));
		slidingPaneLayout = (MySlidingPaneLayout) findViewById(R.id.drawer_layout);
		slidingPaneLayout.setSliderFadeColor(getResources().getColor(
				R.color.transparent));
		slidingPaneLayout.setOverhangSize(50);
		// A linear interpolator keeps the circle around the avatar rotating at a constant speed.
		Animation mAnimation = AnimationUtils
				.loadAnimation(this, R.anim.cirl_animal);
		mAnimation.setInterpolator(new LinearInterpolator());
		image_user_circle.startAnimation(mAnimation);
		user_nick_name.setText(user.getNickname());
		image_User_avatar.setOnClickListener(this);
		layout_myorder.setOnClickListener(this);
		layout_myinfo.setOnClickListener(this);
		layout_news.setOnClickListener(this);
		layout_setting.setOnClickListener(this);
		layout_blacList.setOnClickListener(this);
		layout_rc.setOnClickListener(this);

	}

	/**
	 * Each fragment is tagged with its class name, so the manager holds at most one instance per
	 * class. An existing one is reused; otherwise one is created through the no-argument
	 * constructor and added to content_frame. Every other fragment is hidden and the chosen one
	 * shown, so the frame shows one at a time, and the pane closes when isClose is true.
	 */
	public void toogleFragment(Class<? extends Fragment> c, boolean isClose) {
		FragmentManager manager = getSupportFragmentManager();
		String tag = c.getName();
		FragmentTransaction transaction = manager.beginTransaction();
		Fragment fragment = manager.findFragmentByTag(tag);
		if (fragment == null) {
			try {
				fragment = c.newInstance();
				transaction.add(R.id.content_frame, fragment, tag);
			} catch (Exception e) {
			}
		}
		List<Fragment> fragments = manager.getFragments();
		if (fragments != null) {
			for (Fragment fm : fragments) {
				if (!fm.equals(fragment)) {
					transaction.hide(fm);
				}
			}
		}
		transaction.show(fragment);
		transaction.commit();
		if (isClose) {
			closeSidebar();
		}
	}

	public void openSidebar() {
		slidingPaneLayout.openPane();
	}

	public void closeSidebar() {
		slidingPaneLayout.closePane();
	}

	@Override
	public void onClick(View v) {
		// Every entry resets the exit counter before opening its screen; the news entry also hides
		// the badge.
		switch (v.getId()) {
		case R.id.user_center_avatar:
			exitCount = 0;
			Intent in_avatar = new Intent(mContext, EditProfileActivity.class);
			startActivity(in_avatar);
			break;
		case R.id.user_center_line_myorder:
			exitCount = 0;
			Intent itent = new Intent(this, MyorderActivity.class);
			itent.putExtra("ORDERID", "15");
			startActivity(itent);
			break;
		case R.id.user_center_line_myinfo:
			exitCount = 0;
			Intent in = new Intent(mContext, EditProfileActivity.class);
			startActivity(in);
			break;
		case R.id.user_center_line_mynews:
			exitCount = 0;
			notcieRed.setVisibility(View.GONE);
			Intent intent_notice = new Intent(this, NoticeActivity.class);
			startActivity(intent_notice);
			break;
		case R.id.user_center_line_blackList:
			exitCount = 0;
			Intent intent_black = new Intent(this, BlackListActivity.class);
			startActivity(intent_black);
			break;
		case R.id.user_center_line_setting:
			exitCount = 0;
			Intent intent = new Intent(this, SetActivity.class);
			startActivity(intent);
			break;
		case R.id.user_center_line_rcertification:
			exitCount = 0;
			// The certification screen depends on the user's sex value: "男" opens OwnerActivity,
			// and any other value, including null, opens MMActivity. Both get JUDGEAUDITSTATE "2".
			if ("男".equals(user.getSex())) {
				Intent intent_Owner = new Intent(mContext, OwnerActivity.class);
				intent_Owner.putExtra("JUDGEAUDITSTATE", "2");
				startActivity(intent_Owner);
			} else {
				Intent intent_Mm = new Intent(mContext, MMActivity.class);
				intent_Mm.putExtra("JUDGEAUDITSTATE", "2");
				startActivity(intent_Mm);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs from onCreate and after each SELF_GET success. A malformed avatar URL is only logged,
	 * and the current image stays.
	 */
	public void loadingAvatar() {
		try {
			URL url = new URL(user.getAvatar());
			AvatarImageTask task = new AvatarImageTask(image_User_avatar, url,
					mContext, null);
			imageWorker.loadImage(task);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press raises the counter to 1 and shows a warning; the next one finishes
		// every activity. super is never called and false is returned, so the default back
		// handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (exitCount == 0) {
				exitCount++;
				Toast.makeText(mContext, "再按一次退出程序！", 1000).show();
			} else {
				XtomActivityManager.finishAll();
			}
		}
		return false;
	}

	private void startPush() {
		// Uses the application's user, not the field. When push is not yet bound, startWork begins
		// binding with the api_key metadata value, and the later connect broadcast triggers
		// saveDevice. When already bound, the device is saved at once. The receiver is registered
		// in both cases.
		User user = getApplicationContext().getUser();
		if (user == null) {
			log_i("未登录，无需启动推送服务");
			return;
		} else {
			if (!PushUtils.hasBind(getApplicationContext())) {
				PushManager.startWork(getApplicationContext(),
						0,
						PushUtils.getMetaValue(this, "api_key"));
			} else {
				saveDevice();
			}
			registerPushReceiver();
		}
	}

	private void stopPush() {
		// Clearing the bind flag makes the next startPush bind again instead of only saving the
		// device.
		PushManager.stopWork(getApplicationContext());
		PushUtils.setBind(mContext, false);
		unregisterPushReceiver();
	}

	private void registerPushReceiver() {
		// The null check keeps repeated calls from registering a second receiver; the one filter
		// covers both the connect and the message action.
		if (pushReceiver == null) {
			pushReceiver = new PushReceiver();
			IntentFilter mFilter = new IntentFilter(
					"com.welvatro.push.connect");
			mFilter.addAction("com.welvatro.push.msg");
			registerReceiver(pushReceiver, mFilter);
		}

	}

	private void unregisterPushReceiver() {
		if (pushReceiver != null)
			unregisterReceiver(pushReceiver);
	}

	public void saveDevice() {
		User user = getApplicationContext().getUser();
		// Registers this device for push with the server, sending the user's token, the push user
		// id, "2" and the channel id.
		getNetWorker().deviceSave(user.getToken(),
				PushUtils.getUserId(mContext), "2",
				PushUtils.getChannelId(mContext));
	}

	private void showNoticePoint() {
		// Both this screen's badge and the map fragment's static badge are updated together.
		notcieRed.setVisibility(View.VISIBLE);
		MapFragment.notcieRed.setVisibility(View.VISIBLE);
	}

	private void hideNoticePoint() {
		notcieRed.setVisibility(View.GONE);
		MapFragment.notcieRed.setVisibility(View.GONE);
	}

	private void setAutoLogin() {
		XtomSharedPreferencesUtil.save(this, "USERLOGINNAME",
				user.getMobile());
		XtomSharedPreferencesUtil.save(this, "AUTOLOGIN", "true");
	}

	private void initChat() {
		// The static ChatConfig values and both listeners are set before chat.init(). The server
		// port arrives as a string, and a non-numeric value makes parseInt throw
		// NumberFormatException. The chat password is read from the LOGINCODE preference.
		if (user != null) {
			SysInitInfo initInfo = getApplicationContext()
					.getSysInitInfo();
			ChatConfig.SERVER_IP = initInfo.getSys_chat_ip();
			String sys_chat_port = initInfo.getSys_chat_port();
			int port = Integer.parseInt(sys_chat_port);
			ChatConfig.SERVER_PORT = port;
			ChatConfig.LOGIN_CID = user.getId();
			ChatConfig.LOGIN_PWD = XtomSharedPreferencesUtil.get(mContext,
					"LOGINCODE");
			ChatConfig.noticeringid = R.raw.noticering;
			ChatConnectionListener
					.setOnOtherLoginListener(new OtherLoginListener());
			ChatReceiver.setOnNewMessageListener(new NewMessageListener());
			ChatReceiver.setMediaNoticeEnable(true);
			ChatConnectionListener.setShowOtherLoginDialog(true);
			HemaChat chat = HemaChat.getInstance(mContext);
			chat.init();
		} else {
			log_i("未登录，无需启动聊天服务");
		}
	}

	private void cancellationSuccess() {
		// Clears the user table, the application user, four login preferences and the third-party
		// flag, then finishes all activities and opens the login screen.
		UserDBHelper dbHelper = new UserDBHelper(mContext);
		dbHelper.clear();
		BasicApplication.getInstance().setUser(null);
		XtomSharedPreferencesUtil.save(mContext, "USERLOGINNAME", "");
		XtomSharedPreferencesUtil.save(mContext, "LOGINCODE", "");
		XtomSharedPreferencesUtil.save(mContext, "AUTOLOGIN", "");
		XtomSharedPreferencesUtil.save(mContext, "LOGINUSER", "");
		HemaUtil.setThirdSave(mContext, false);
		XtomActivityManager.finishAll();
		Intent it = new Intent(mContext, LoginActivity.class);
		startActivity(it);
	}

	/**
	 * 内部类：图片加载器（下载并将头像处理成圆角）
	 */
	private class AvatarImageTask extends XtomImageTask {

		public AvatarImageTask(ImageView imageView, URL url, Object object,
		XtomImageTask.Size size) {
			super(imageView, url, object, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			// Rounds the downloaded bitmap's corners with radius 15 before handing it to the base
			// task.
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15f));
		}
	}

	/**
	 * 聊天异地登录监听器
	 */
	private class OtherLoginListener implements
			ChatConnectionListener.OnOtherLoginListener {

		@Override
		public void onCancel() {
			// Sends a logout request; on success callBackForServerSuccess runs
			// cancellationSuccess.
			getNetWorker().clientLoginout(user.getToken());
		}

		@Override
		public void onRelogin() {
			// Closes only this screen and opens login, without clearing the stored login data.
			finish();
			Intent it = new Intent(mContext, LoginActivity.class);
			startActivity(it);
		}
	}

	/**
	 * 聊天消息监听器
	 */
	private class NewMessageListener implements
			ChatReceiver.OnNewMessageListener {

		@Override
		public void notice(Message message) {
			sendNotice(message);
		}
	}

	// 聊天发送通知
	public void sendNotice(Message message) {
		log_i("聊天，发送通知");
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this.getApplicationContext());
		// The body is kept for type "1" or any unknown type; "2", "3" and "4" are replaced by
		// image, voice and video labels. The sender name is then put in front, so a missing name
		// property yields the text "null：…".
		String content = message.getBody();
		String dxpacktype = get(message, "dxpacktype");
		if (!"1".equals(dxpacktype)) {
			if ("4".equals(dxpacktype))
				content = "[视频]";
			else if ("3".equals(dxpacktype))
				content = "[语音]";
			else if ("2".equals(dxpacktype))
				content = "[图片]";
		}
		String nickname = get(message, "dxclientname");
		content = nickname + "：" + content;
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle(getString(R.string.app_name));
		builder.setContentText(content).setTicker(content);
		Intent it = new Intent(this.getApplicationContext(),
				NoticeActivity.class);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent. Notification id 0 means each
		// new message replaces the previous notification, and a tap opens NoticeActivity.
		PendingIntent pi = PendingIntent.getActivity(
				this.getApplicationContext(), 0, it,
				PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(pi);
		Notification notification = builder.build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		nm.notify(0, notification);
	}

	private String get(Message message, String name) {
		// Returns null when the property is absent, otherwise its string form.
		Object obj = message.getProperty(name);
		if (obj == null)
			return null;
		else
			return obj.toString();
	}

	/**
	 * 接收前台推送广播
	 */
	private class PushReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleEvent(intent);
		}

		private void handleEvent(Intent intent) {
			String action = intent.getAction();
			// A connect broadcast means binding has finished, so the device is saved. A message
			// broadcast shows or hides both badges according to the stored unread flag. Any other
			// action is ignored.
			if ("com.welvatro.push.connect".equals(action)) {
				saveDevice();
				return;
			}
			if ("com.welvatro.push.msg".equals(action)) {
				boolean unread = PushUtils.getmsgreadflag(
						getApplicationContext(), "0");
				if (unread) {
					showNoticePoint();
					log_i("有未读推送");
				} else {
					log_i("无未读推送");
					hideNoticePoint();
				}
				return;
			}
		}
	}

	// 获取个人账户信息
	public void getUserInfo() {
		// The result arrives in callBackForServerSuccess as SELF_GET; a failure shows the
		// refresh-failed message.
		getNetWorker().getUserSelfInfo(user.getToken());
	}

}
