/*
 * Settings screen that wires each row to an action: sharing the app through the one-key share
 * panel, opening the feedback, about and terms pages, clearing caches in the background, and
 * logging out. Logout goes from a confirm dialog to a CLIENT_LOGINOUT request. The network
 * callbacks show and hide a progress dialog around that request. Success, server refusal and
 * network failure all end in cancellationSuccess, which wipes the local session and restarts at
 * the login screen. The update dialog and the upgrade helper are built lazily and reused.
 */
package com.welvatro.ttdc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.chat.FirPagDBClient;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog.OnButtonListener;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.basic.BasicActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.basic.BasicHttpInformation;
import com.welvatro.ttdc.basic.BasicUpGrade;
import com.welvatro.ttdc.basic.BasicUtil;
import com.welvatro.ttdc.db.UserDBHelper;
import com.welvatro.ttdc.model.SysInitInfo;
import com.welvatro.ttdc.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import xtom.frame.XtomActivityManager;
import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 设置页面
 */
public class SetActivity extends BasicActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private Button titleRight;
	private HemaButtonDialog updateDialog;
	/**
	 * Passed to BasicUpGrade when the user confirms an upgrade in the update dialog.
	 */
	private SysInitInfo sysInitInfo;
	private View jcgxView;
	private Button exit_butt;
	private View setting_fwtk;
	private View setting_qchc;
	private View setting_gywm;
	private View setting_yjfk;
	private View setting_rjfx;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_set);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 分享图标
	 */
	private String initImagePath() {
		// Returns the path of a PNG copy of the launcher icon in the app cache, used as the share
		// image. The file is written only when it does not exist yet, so repeated calls reuse it.
		// Any error is printed and yields null instead of a path.
		String imagePath = null;
		try {
			String cachePath_internal = XtomFileUtil
					.getCacheDir(SetActivity.this)
					+ "images/";
			File dirFile = new File(cachePath_internal);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			imagePath = cachePath_internal + "icon.png";
			File file = new File(imagePath);
			// The empty file is created first, then the decoded icon is compressed into it as a
			// PNG at full quality.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			imagePath = null;
		}
		log_i("imagePath=" + imagePath);
		return imagePath;
	}
	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		setting_rjfx = findViewById(R.id.setting_rjfx);
		setting_yjfk = findViewById(R.id.setting_yjfk);
		setting_gywm = findViewById(R.id.setting_gywm);
		setting_qchc = findViewById(R.id.setting_qchc);
		setting_fwtk = findViewById(R.id.setting_fwtk);
		jcgxView = findViewById(R.id.jcgx);
		exit_butt = (Button) findViewById(R.id.setting_button_exit);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// Only the logout request gets a progress dialog here; other requests pass without one.
		BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_LOGINOUT:
			showProgressDialog("正在注销");
			break;

		default:
			break;
		}
	}
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		// Closes the progress dialog that callBeforeDataBack opened for the logout request.
		BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_LOGINOUT:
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
		case CLIENT_LOGINOUT:
			// The server accepted the logout, so the local session data is cleared.
			cancellationSuccess();
			break;
		default:
			break;
		}
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		titleText.setText("设置");
		titleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SetActivity.this.finish();
			}
		});
		titleRight.setVisibility(View.GONE);
		setting_rjfx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShare();
			}
		});
		setting_yjfk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,ContactUsActivity.class);
				startActivity(it);
			}
		});
		jcgxView.setVisibility(View.GONE);
		setting_gywm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,AboutActivity.class);
				// Opens the same AboutActivity as the terms row; only the WEBPAGE and TITLENAME
				// extras differ.
				it.putExtra("WEBPAGE", "aboutus");
				it.putExtra("TITLENAME", "关于我们");
				startActivity(it);
			}
		});
		setting_qchc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task is created on each click, because an AsyncTask instance can be
				// executed only once.
				new ClearTask().execute();
			}
		});
		setting_fwtk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,AboutActivity.class);
				it.putExtra("WEBPAGE", "protocal");
				it.putExtra("TITLENAME", "服务条款");
				startActivity(it);
			}
		});
		exit_butt.setOnClickListener(new ExitListener());
	}
	
	/**
	 * Asks for confirmation before the logout request is sent; cancelling does nothing.
	 */
	private class ExitListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			showLogoutDialog();
		}
		private void showLogoutDialog() {
			BasicUtil basicUtil = new BasicUtil() {

				@Override
				public void negativeMethod() {
				}

				@Override
				public void positiveMethod() {
					cancleDialog();
					BasicApplication application = BasicApplication
							.getInstance();
					User user = application.getUser();
					// The current user's token names the session to end. The reply comes back
					// through the CLIENT_LOGINOUT cases of the callbacks in this class.
					getNetWorker().clientLoginout(user.getToken());
				}
			};
			// POSITIVE_BUTT_COLOR is static, so this green stays set for any later BasicUtil
			// dialog as well.
			BasicUtil.POSITIVE_BUTT_COLOR = "#2ecc71";
			basicUtil.showPosiNegativeDialog(mContext, "确定退出吗？");
		}
	}
	
	public void showUpdateDialog(String curr, String server) {
		// The dialog is built on the first call only, so the version numbers in its text come from
		// that call; later calls show the same dialog again.
		if (updateDialog == null) {
			updateDialog = new HemaButtonDialog(mContext);
			updateDialog.setText("当前客户端版本是" + curr + ",服务器最新版本是" + server + ",确定要升级吗？");
			updateDialog.setLeftButtonText("取消");
			updateDialog.setRightButtonText("升级");
			updateDialog.setButtonListener(new ButtonListener());
		}
		updateDialog.show();
	}

	/**
	 * The && short-circuits, so the base method is not called at all for the logout request; for
	 * every other request its result is returned unchanged.
	 */
	@Override
	public boolean onAutoLoginFailed(HemaNetWorker netWorker, HemaNetTask netTask,
			int failedType, HemaBaseResult baseResult) {
		// A logout refused for an expired token goes on to callBackForServerFailed.
		return netTask.getHttpInformation() != BasicHttpInformation.CLIENT_LOGINOUT
				&& super.onAutoLoginFailed(netWorker, netTask, failedType, baseResult);
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case INIT:
			// An INIT failure shows the server's message in a dialog.
			showTextDialog(baseResult.getMsg());
			break;
		case CLIENT_LOGINOUT:
			// A logout the server refuses still clears the local session, as a network failure
			// does, and says why.
			cancellationSuccess();
			XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LOGINOUT:
			// A network failure during logout still clears the local session and returns to login,
			// the same as a success. This screen is closed then, so the failure shows as a toast.
			cancellationSuccess();
			log_i("退出登录失败");
			XtomToastUtil.showShortToast(mContext, "退出登录失败");
			break;
		default:
			break;
		}
	}
	
	/**
	 * 注销成功
	 */
	private void cancellationSuccess() {
		// 清除数据库的用户信息
		UserDBHelper dbHelper = new UserDBHelper(mContext);
		// The session is wiped from every local store in turn: the user table, the application's
		// user, the saved login name, login code and auto-login flag (each saved as empty), the
		// third-party login flag and the chat records.
		dbHelper.clear();

		BasicApplication.getInstance().setUser(null);
		XtomSharedPreferencesUtil.save(mContext, "USERLOGINNAME", "");
		XtomSharedPreferencesUtil.save(mContext, "LOGINCODE", "");
		XtomSharedPreferencesUtil.save(mContext, "AUTOLOGIN", "");
		HemaUtil.setThirdSave(mContext, false); // 取消三方登录方式
		
		// 清空聊天记录
		FirPagDBClient firPagDBClient = FirPagDBClient
				.get(mContext);
		firPagDBClient.clearTalk();
		
		// finishAll runs before LoginActivity is started, so the new login screen is not among the
		// activities it finishes.
		XtomActivityManager.finishAll();
		Intent it = new Intent(mContext, LoginActivity.class);
		startActivity(it);
	}
	/**
	 * Deletes the image and voice caches on a background thread, with a progress dialog before and
	 * a completion dialog after, both on the main thread.
	 */
	private class ClearTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// 清除图片缓存
			XtomImageCache.getInstance(mContext).deleteCache();
			// 清除声音缓存
			XtomVoicePlayer ringPlayer = XtomVoicePlayer
					.getInstance(mContext);
			ringPlayer.deleteCache();
			// The shared voice player is released after its cache is deleted.
			ringPlayer.release();
			return null;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在清除缓存");
		}

		@Override
		protected void onPostExecute(Void result) {
			cancelProgressDialog();
			showTextDialog("清除完成");
		}
	}

	private class ButtonListener implements OnButtonListener {

		/**
		 * Created on the first upgrade confirmation and reused for later ones.
		 */
		private BasicUpGrade upGrade;

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			if (upGrade == null) {
				upGrade = new BasicUpGrade(mContext);
			}
			upGrade.upGrade(sysInitInfo);
		}
	}
	/**
	 * 分享应用
	 */
	public void showShare() {
			// Builds and shows the share panel with a title, a link to the share page for id 0,
			// the invite text from the init info and the cached icon. The custom 其他 entry skips
			// the share SDK and opens ShareActivity with the same id.
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			oks.setTitle("美女专属免费搭车平台—特特搭车");// 标题
			SysInitInfo initInfo = getApplicationContext().getSysInitInfo();
			String sys_plugins = initInfo.getSys_plugins();
			// The link is sys_plugins followed by /share/sdk.php?id=0. The same link serves as the
			// title link and as the shared content link.
			String path =  sys_plugins + "/share/sdk.php?id=" + "0";
			oks.setTitleUrl(path);// 标题点击跳转链接
			String text = getApplicationContext().getSysInitInfo().getMsg_invite();// 分享内容
			oks.setText(text);
			oks.setImagePath(initImagePath());
			// The second initImagePath call finds the file the first call wrote, so the icon is
			// encoded at most once.
			oks.setFilePath(initImagePath());
			oks.setUrl(path);
			oks.setComment("");

			oks.setTheme(OnekeyShareTheme.CLASSIC);
			oks.setDialogMode();

			// Each share outcome (error, completion or cancel) only shows a toast.
			oks.setCallback(new PlatformActionListener() {
				@Override
				public void onError(Platform platform, int action, Throwable t) {
					XtomToastUtil.showShortToast(mContext, "分享失败");
				}

				@Override
				public void onComplete(
						Platform platform,
						int action,
						HashMap<String, Object> data) {
					XtomToastUtil.showShortToast(mContext, "分享成功");
				}

				@Override
				public void onCancel(Platform platform, int action) {
					XtomToastUtil.showShortToast(mContext, "分享取消");
				}
			});
			Bitmap enableLogo = BitmapFactory.decodeResource(
					getResources(), R.drawable.logo_other);
			String label = "其他";
			OnClickListener listener = new OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent(mContext, ShareActivity.class);
					it.putExtra("id", "0");
					startActivity(it);
				}
			};
			oks.setCustomerLogo(enableLogo, null, label, listener);
			oks.show(mContext);
		}

}
