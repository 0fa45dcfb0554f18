/*
 * Shows another user's profile and, when the viewer's sex is "男", a preview of that user's video.
 * A CLIENT_GET request for the profile is sent on create; its success fills the views through
 * setMessage and then sends an IMG_LIST request, whose reply becomes the album grid. In the video
 * case, a background thread extracts a thumbnail and passes it to the main thread through
 * VideoHandler, and tapping the preview opens PlayActivity with the video URL. The inline player
 * code keeps its state in mPlayer, isPlayed and playCompleted, which the lifecycle methods read
 * before they touch the player. The title buttons open a complaint screen or close the page, and a
 * separate button adds the user to the blacklist.
 */
package com.welvatro.ttdc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.adapter.LoadAlbumAdapter;
import com.welvatro.ttdc.basic.BasicActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.basic.BasicHttpInformation;
import com.welvatro.ttdc.model.AlbumLoadModel;
import com.welvatro.ttdc.model.AlbumModel;
import com.welvatro.ttdc.model.User;
import com.welvatro.ttdc.model.UserInfoModel;
import com.welvatro.ttdc.videoplayer.ControlView;
import com.welvatro.ttdc.videoplayer.PlayActivity;
import com.welvatro.ttdc.videoplayer.Player;
import com.welvatro.ttdc.videoplayer.PlayerLayout;
import com.welvatro.ttdc.videoplayer.SurfaceView;
import com.welvatro.ttdc.view.MyCircleImagView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;

public class LookUserInofActivity extends BasicActivity{
	private TextView titleText;
	private ImageButton titleLeft;
	private Button titleRight;

	private MyCircleImagView avatar;
	private ImageView circleImage;
	private TextView textNick;
	private TextView textFirst;
	private TextView textSetFirst;
	private TextView textSecond;
	private TextView textSetSecond;
	private TextView textThird;
	private TextView textSetThird;

	private RelativeLayout thirdLayout;
	private ImageView video_pic;
	private LinearLayout albumLayout;
	private LinearLayout video_Linelayout;
	private GridView albumGrid;
	private View rootView;

	private FrameLayout video_pic_frame;
	/**
	 * URL of the profile's video, copied from userInfo on CLIENT_GET success; playNext reads it on
	 * a worker thread and shows the no-file dialog when it is empty.
	 */
	private String pathExra;
	/**
	 * Set in surfaceCreated once the first playback is requested, so later surface recreations do
	 * not reload the video; onResume uses it to restart the player.
	 */
	private boolean isPlayed;
	private PlayerLayout playerLayout;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Player mPlayer;
	private ControlView controlView;
	private View progressView;
	private TextView progressTextView;

	private String titleName;
	private TextView videoText;
	private String type;
	private String firstStr;
	private String secondStr;
	private String thirdStr;

	/**
	 * Static, so every instance shares the value from the latest getExras: 0 when the viewer's sex
	 * is "男", 1 otherwise. Only 0 enables the video section and the player calls in the lifecycle
	 * methods.
	 */
	private static int JUDGE_USER = 0;


	/**
	 * This is public static; getExras sets it to null and it stays null until this screen's
	 * CLIENT_GET response. onResume checks it for null because it can run before that response
	 * arrives.
	 */
	public static UserInfoModel userInfo;
	private String userInfoId;

	private ArrayList<AlbumModel> lists = new ArrayList<AlbumModel>();
	/**
	 * Album entries handed to the grid adapter and to LookAlbumActivity; each IMG_LIST reply
	 * clears it before refilling, so replies never pile up.
	 */
	private ArrayList<AlbumLoadModel> imagesLists = new ArrayList<AlbumLoadModel>();

	private Button addBlckButt;
	/**
	 * Becomes true only after onCompletion. It makes initVideoView replay through the existing
	 * player instead of building a new one.
	 */
	private Boolean playCompleted = false;
	private TimeThread timeThread;
	private String userAvatar;
	private User user;
	/**
	 * Static hand-off slot between TimeThread, which writes the thumbnail, and VideoHandler, which
	 * shows it on the main thread and then clears it.
	 */
	private static Bitmap videoBitmap = null;
	private VideoHandler videoHandler;
	private Intent intent; 

	private LoadAlbumAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_look_user_info);
		super.onCreate(savedInstanceState);
		// getExras is the only place that assigns user, so it must already have run by this point
		// or this call fails on null.
		if("男".equals(user.getSex())){
			showProgressDialog("陛下臣正在玩命加载");
		}else{
			showProgressDialog("娘娘奴才正在玩命加载");
		}

		// Sends CLIENT_GET; the dialog shown above stays open until that request fails or the
		// IMG_LIST reply that follows it arrives.
		initUserDate();
	}
	
	@Override
	protected void getExras() {
		intent = getIntent();
		titleName = intent.getStringExtra("TITLENAME");
		type = intent.getStringExtra("TYPE");
		firstStr = intent.getStringExtra("FIRSTSTR");
		secondStr = intent.getStringExtra("SECONDSTR");
		thirdStr = intent.getStringExtra("THIRDSTR");
		userInfoId = intent.getStringExtra("USERINFOID");
		// Cleared so that onResume and later code never see the profile from an earlier instance
		// of this screen before the new reply arrives.
		userInfo = null;
		user = BasicApplication.getInstance().getUser();
		if("男".equals(user.getSex())){
			JUDGE_USER = 0;
		}else{
			JUDGE_USER = 1;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(userInfo!=null){
			// The reported flag "1" selects the already-reported label; without a profile the
			// button shows the default label.
			if("1".equals(userInfo.getReported())){
				titleRight.setText("已投诉");
			}else{
				titleRight.setText("投诉");
			}
		}else{
			titleRight.setText("投诉");
		}

		if(JUDGE_USER == 0){
			// Restarts playback only when a surface has already started it; without this, mPlayer
			// would be null here.
			if(isPlayed){
				mPlayer.start();
			}
		}
	}

	public void initUserDate(){
		getNetWorker().getUserInfo(user.getToken(), type, userInfoId);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// Only IMG_LIST shows a dialog here. The dialog for the first user-info request is shown
		// in onCreate and closed by its failure callbacks, or by IMG_LIST's reply after success.
		BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case IMG_LIST:
			if("男".equals(user.getSex())){
				showProgressDialog("陛下臣正在玩命加载");
			}else{
				showProgressDialog("娘娘奴才正在玩命加载");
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
		case IMG_LIST:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_GET:
			@SuppressWarnings("unchecked")
			HemaArrayResult<UserInfoModel> userResult = (HemaArrayResult<UserInfoModel>) baseResult;
			// Takes the first object as the profile; pathExra must be set before setMessage,
			// because the video path and the thumbnail thread both rely on the profile.
			userInfo = userResult.getObjects().get(0);
			pathExra = userInfo.getUrl();
			setMessage();
			// The album request is sent only after the profile arrives because it needs the
			// profile's id rather than the id from the intent.
			getNetWorker().getAlbum(user.getToken(), "11", userInfo.getId());
			break;
		case IMG_LIST:
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<AlbumModel> bResult = (HemaPageArrayResult<AlbumModel>) baseResult;
			ArrayList<AlbumModel> audits = bResult.getObjects();
			cancelProgressDialog();
			if((imagesLists.size() != 0)){
				imagesLists.clear();
			}
			// Each AlbumModel becomes an AlbumLoadModel with the same id, the small image URL and
			// the large image URL.
			for(int i =0 ; i< audits.size() ; i++){
				AlbumLoadModel albumLoadModel = new AlbumLoadModel();
				albumLoadModel.setId(audits.get(i).getId());
				albumLoadModel.setUrl(audits.get(i).getImgurl());
				albumLoadModel.setBigUrl(audits.get(i).getImgurlbig());
				imagesLists.add(albumLoadModel);
			}
			// A new adapter is built for every reply and bound to the grid, replacing the previous
			// one.
			adapter = new LoadAlbumAdapter(mContext, imagesLists, rootView, 1, 2, user.getToken());
			albumGrid.setAdapter(adapter);
			break;
		case BLACK_SAVE:
			showTextDialog("添加成功");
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
		case CLIENT_GET:
			// No break: a failed CLIENT_GET closes the dialog shown in onCreate and then falls
			// through to show the server message like IMG_LIST, whose dialog callAfterDataBack
			// closes.
			cancelProgressDialog();
		case IMG_LIST:
			showTextDialog(baseResult.getMsg());
			break;
		case BLACK_SAVE:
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
		case CLIENT_GET:
			// Falls through as in the server-failure case, so the profile dialog is closed and the
			// same load-failure message is shown.
			cancelProgressDialog();
		case IMG_LIST:
			showTextDialog("哎呀数据加载失败了再来一次呗");
			break;
		case BLACK_SAVE:
			showTextDialog("添加失败请重试"); 
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		// Every field looked up here is later used by onResume and setMessage without a null
		// check.
		titleText = (TextView) this.findViewById(R.id.text_title);
		titleLeft = (ImageButton) this.findViewById(R.id.button_title_left);
		titleRight= (Button) this.findViewById(R.id.button_title_right);
		avatar = (MyCircleImagView) this.findViewById(R.id.look_info_avatar);
		circleImage = (ImageView) this.findViewById(R.id.look_info_circle);
		textNick = (TextView) this.findViewById(R.id.look_info_nick);
		textFirst = (TextView) this.findViewById(R.id.look_info_frist);
		textSetFirst = (TextView) this.findViewById(R.id.look_info_setfrist);
		textSecond = (TextView) this.findViewById(R.id.look_info_second);
		textSetSecond = (TextView) this.findViewById(R.id.look_info_setsecond);
		textThird = (TextView) this.findViewById(R.id.look_info_third);
		textSetThird = (TextView) this.findViewById(R.id.look_info_setthird);

		thirdLayout = (RelativeLayout) this.findViewById(R.id.look_info_third_layout);
		albumLayout = (LinearLayout) this.findViewById(R.id.look_info_album_layout);
		albumGrid = (GridView) this.findViewById(R.id.look_album_gridview);
		rootView = this.findViewById(R.id.lodd_album_rootview);
		video_Linelayout = (LinearLayout) this.findViewById(R.id.look_info_video_layout);
		video_pic_frame = (FrameLayout) this.findViewById(R.id.look_info_video_framelayout);
		video_pic = (ImageView) this.findViewById(R.id.look_info_user_video_pic);
		playerLayout = (PlayerLayout) this.findViewById(R.id.playerlayout);
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceview);
		progressView = findViewById(R.id.progress);
		progressTextView = (TextView) findViewById(R.id.progress_text);

		videoText = (TextView) this.findViewById(R.id.look_info_video_text);
		addBlckButt = (Button) this.findViewById(R.id.add_blacklist_butt);
	}

	@Override
	protected void setListener() {
	}

	/**
	 * Runs only from the CLIENT_GET success callback, so userInfo is non-null in every listener
	 * installed here; before then, the title buttons and the album row have no click handlers.
	 */
	public void setMessage(){
		titleText.setText(titleName);
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A complaint can be filed only when the profile is not already flagged "1";
				// otherwise a notice is shown instead.
				if(!"1".equals(userInfo.getReported())){
					Intent intent = new Intent(mContext,ComplaintActivity.class);
					intent.putExtra("userId", userInfo.getId());
					intent.putExtra("token", user.getToken());
					startActivity(intent);
				}else{
					showTextDialog("用户已被投诉我们会抓紧处理");
				}
			}
		});

		Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.cirl_animal);
		mAnimation.setInterpolator(new LinearInterpolator());//匀速增长
		circleImage.startAnimation(mAnimation);
		textFirst.setText(firstStr);

		textSecond.setText(secondStr);
		//显示头像
		XtomImageWorker imageWorker = new XtomImageWorker(mContext);
		URL url_avatar;
		// A malformed avatar URL is logged and skipped, leaving the avatar view unloaded while the
		// rest of the page still fills in.
		try {
			url_avatar = new URL(userInfo.getAvatar());
			XtomImageTask task = new AvatarImageTask(avatar, url_avatar, mContext, null);
			imageWorker.loadImage(task);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		textNick.setText(userInfo.getNickname());

		// Type "1" fills three rows (car type, plate, hobby). Type "2" hides the third row and
		// shows age and hobby. Any other type leaves the value fields as the layout sets them.
		switch (type) {
		case "1":
			textThird.setText(thirdStr);
			textSetFirst.setText(userInfo.getCartype());//用户车型
			textSetSecond.setText(userInfo.getCarnumber());//用户车牌号
			textSetThird.setText(userInfo.getHobby());//用户爱好
			break;
		case "2":
			thirdLayout.setVisibility(View.GONE);
			textSetFirst.setText(userInfo.getAge());//用户年龄
			textSetSecond.setText(userInfo.getHobby());//用户爱好
			break;
		default:
			break;
		}
		//设置相册并进入能看的界面
		albumLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(mContext,LookAlbumActivity.class);
				in.putExtra("SHOWADAPTERSTATE", "1");
				Bundle bundle = new Bundle();
				// Passes the list as it stands at click time, which is empty if the IMG_LIST reply
				// has not arrived yet.
				bundle.putSerializable("LOADLISTANDDELETE", imagesLists);
				in.putExtras(bundle);
				startActivityForResult(in, 1);
			}
		});

		if(JUDGE_USER == 0){
			video_Linelayout.setVisibility(View.VISIBLE);
			videoText.setVisibility(View.VISIBLE);
			// The handler must exist before the thread starts, because createVideoThumbnail ends
			// by sending message 1 through it.
			videoHandler = new VideoHandler(this);
			timeThread = new TimeThread(userInfo.getUrl());
			timeThread.start();
			video_pic_frame.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PlayActivity.class);
					intent.putExtra("path",  userInfo.getUrl());
					startActivity(intent);
				}
			});
			// A touch on the player layout restarts the surface view's timer, whose expiry
			// (onTimeAfter) hides the controls.
			playerLayout.setQkLayoutListener(new PlayerLayout.QKLayoutListener() {
				@Override
				public void onTouchDown(PlayerLayout v) {
					surfaceView.resetTimeRunable();
				}
			});
		}
		addBlckButt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addBlackList();
			}
		});
	}

	@Override
	protected void onStop() {
		// playCompleted becomes true only in onCompletion, so the player is paused and released here
		// only after one full playback has finished.
		if(JUDGE_USER == 0 && playCompleted){
			mPlayer.pause();
		}
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		if(JUDGE_USER == 0 && playCompleted){
			mPlayer.release();
		}
		super.onDestroy();
	}



	/**
	 * The first call builds the player and registers surface callbacks, and playback then starts
	 * from surfaceCreated. After a completed playback, it replays through the existing player
	 * instead.
	 */
	public void initVideoView(){
		video_pic_frame.setVisibility(View.GONE);
		playerLayout.setVisibility(View.VISIBLE);
		if (!playCompleted) {
			controlView = new ControlView(this);
			mPlayer = new Player(this);
			mPlayer.setPlayerLitener(new PlayLitener());
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.addCallback(new SurfaceCallBack());
			surfaceView.setSurfaceListener(new SurfaceListener());
		}else{
			playNext(false);
		}
	}

	/**
	 * 播放下一个
	 * 
	 * @param fromUser
	 *            是否是用户触发
	 */
	public void playNext(boolean fromUser) {
		// There is only one video, so a user request for the next one just shows a toast; a
		// non-user call loads pathExra on a new thread.
		if (fromUser) {
			XtomToastUtil.showLongToast(mContext, "没有下一个了哦，亲");
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (isNull(pathExra))
						showNoFileDialog();
					else{
						mPlayer.resetNoDecrypt(pathExra);
					}
				}
			}).start();
		}
	}

	private void showNoFileDialog() {
		// Posting to a view moves the dialog and visibility changes onto the main thread, since
		// playNext calls this from a worker thread.
		progressView.post(new Runnable() {

			@Override
			public void run() {
				showTextDialog("出错了爪爪没找到视频文件");
				video_pic_frame.setVisibility(View.VISIBLE);
				playerLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 播放上一个
	 */
	public void playLast() {
		XtomToastUtil.showLongToast(mContext, "没有上一个了哦，亲");
	}



	private class PlayLitener implements Player.PlayerLitener {
		/**
		 * Holds the last setSize result; onStart and onPlaying retry setSize only while it is
		 * false.
		 */
		private boolean isPreparedFitSuccess;

		@Override
		public void onReset(Player player) {
			progressView.setVisibility(View.VISIBLE);
			controlView.hide();
			controlView.setControlListener(null);
		}

		@Override
		public void onDecrypting(Player player) {
			progressTextView.setText("正在解密  " + player.getDecryptPercent() + "%");
		}

		@Override
		public void onLoading(Player player) {
			progressTextView.setText("正在缓冲  " + player.getLoadPercent() + "%");
		}

		@Override
		public void onPrepared(Player player) {
			// The control listener is attached only once the player is prepared, and onReset
			// detaches it again, so control taps never reach a player that is still loading.
			isPreparedFitSuccess = setSize(1);
			player.start();
			controlView.setControlListener(new ControlListener());
			progressView.setVisibility(View.GONE);
			controlView.setName("MM视频");
		}

		@Override
		public void onStart(Player player) {
			if (!isPreparedFitSuccess) {
				isPreparedFitSuccess = setSize(1);
			}
			controlView.showPlayState();
			setPlayState(player, false);
		}

		@Override
		public void onPause(Player player) {
			setPlayState(player, false);
			controlView.showPauseState();
		}

		@Override
		public void onPlaying(Player player) {
			if (!isPreparedFitSuccess) {
				isPreparedFitSuccess = setSize(1);
			}
			setPlayState(player, false);
		}

		/**
		 * Progress is a percentage computed in float; for example, curr 30000 and dura 120000 give
		 * 25. The controls are updated only while they are showing.
		 */
		private void setPlayState(Player player, boolean isCompelete) {
			long curr = player.getCurrentPosition();
			long dura = player.getDuration();
			String currText = getTimeText(curr);
			String duraText = getTimeText(dura);
			int progress = (int) ((float) curr / dura * 100);
			if (controlView.isShowing()) {
				controlView.setAllTime(duraText);
				controlView.setCurrentTime(currText);
				controlView.setProgress(progress);
			}
		}

		/**
		 * Partial seconds round up, and hours are not wrapped. For example, 3725500 ms gives s =
		 * 3726, which splits into 6 s, 62 min (2 after wrapping) and 1 h, so the result is
		 * "01:02:06".
		 */
		private String getTimeText(long time) {

			long s = time / 1000;
			if (time % 1000 != 0)
				s += 1;
			long rs = s % 60;
			String sText;
			if (rs < 10)
				sText = "0" + rs;
			else
				sText = rs + "";
			long m = s / 60;
			long rm = m % 60;
			String mText;
			if (rm < 10)
				mText = "0" + rm;
			else
				mText = rm + "";
			long h = m / 60;
			String hText;
			if (h < 10)
				hText = "0" + h;
			else
				hText = h + "";

			return hText + ":" + mText + ":" + sText;
		}

		@Override
		public void onCompletion(Player player) {
			controlView.show();
			controlView.showPauseState();
			setPlayState(player, true);
			
			// Swaps back to the thumbnail frame, and the flag set below lets onStop and onDestroy
			// pause and release the player.
			video_pic_frame.setVisibility(View.VISIBLE);
			playerLayout.setVisibility(View.GONE);
			playCompleted = true;
		}

		@Override
		public void onError(Player player) {

			// isDestroyed comes from the base class; returning early keeps a dialog from being
			// shown on a destroyed activity.
			if (isDestroyed)
				return;
			showTextDialog("哎呀出错了检查检查网络试试");
			video_pic_frame.setVisibility(View.VISIBLE);
			playerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Forwards control actions straight to mPlayer; next and previous only show toasts, because
	 * there is a single video.
	 */
	private class ControlListener implements ControlView.ControlListener {
		@Override
		public void onProgress(int progress) {
			mPlayer.seekTo(progress);
		}

		@Override
		public void onPlay() {
			mPlayer.start();
		}

		@Override
		public void onPause() {
			mPlayer.pause();
		}

		@Override
		public void onKuaijin() {
			mPlayer.kuaijin();
		}

		@Override
		public void onKuaitui() {
			mPlayer.kuaitui();
		}

		@Override
		public void onNext() {
			playNext(true);
		}

		@Override
		public void onLast() {
			playLast();
		}
	}
	
	/**
	 * Returns true for any input without resizing, and type is not read.
	 */
	private boolean setSize(int type) {
		return true;
	}

	private class SurfaceCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			log_i("surfaceDestroyed");
			// The display is going away, so playback is paused; surfaceCreated attaches the new
			// holder when the surface returns.
			mPlayer.pause();
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mPlayer.setDisplay(holder);
			if (!isPlayed) {
				playNext(false);
				isPlayed = true;
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			log_i("surfaceChanged");
		}
	}

	private class SurfaceListener implements SurfaceView.SurfaceListener {
		@Override
		public void onClick(SurfaceView v) {
			if (controlView.isShowing()) {
				controlView.hide();
			} else {
				controlView.show();
			}
		}

		@Override
		public void onDoubleClick(SurfaceView v) {
			// Calls setSize(1) only when the surface view reports type 2.
			if (surfaceView.getType() == 2) {
				setSize(1);
			}
		}

		@Override
		public void onLongPress(SurfaceView v) {
			log_i("onLongPress");
		}

		@Override
		public void onTimeAfter(SurfaceView v) {
			controlView.hide();
		}
	}

	/**
	 * Static handler that holds the activity in a field. Message 1 moves videoBitmap into the
	 * preview image and hides the preview text.
	 */
	private static class VideoHandler extends Handler{
		LookUserInofActivity  activity;
		public VideoHandler(LookUserInofActivity activity){
			this.activity = activity;
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				activity.video_pic.setImageBitmap(videoBitmap);
				activity.videoText.setVisibility(View.GONE);
				// Cleared so that the static field does not keep the bitmap after it is shown.
				videoBitmap = null;
				break;

			default:
				break;
			}
		}
	}

	@SuppressLint("NewApi")
	private void createVideoThumbnail(String url) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try { 
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { 
				// On API 14 and up, the overload with a header map is used so the retriever
				// accepts a network URL.
				retriever.setDataSource(url, new HashMap<String, String>()); 
			} else { 
				retriever.setDataSource(url); 
			} 
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) { 
		} catch (RuntimeException ex) { 
		} finally { 
			try { 
				retriever.release(); 
			} catch (RuntimeException ex) { 
			} 
		} 
		if (bitmap != null) { 
			// Scales and crops the frame to 320×200, recycling the full-size frame.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 320, 200, 
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		videoBitmap = bitmap;
		// Sent even when extraction failed, in which case the handler sets a null bitmap and still
		// hides the preview text.
		videoHandler.sendEmptyMessage(1);
	}

	private class TimeThread extends Thread{
		private String videoUrl;
		public TimeThread(String videoUrl){
			this.videoUrl = videoUrl;
		}

		@Override
		public void run() {

			createVideoThumbnail(videoUrl);
		}
	}

	private class AvatarImageTask extends XtomImageTask{
		public AvatarImageTask(ImageView imageView, URL url, Object context,
				XtomImageTask.Size size) {
			super(imageView, url, context, size);
		}
		@Override
		public void setBitmap(Bitmap bitmap) {
			// Rounds the avatar's corners with radius 15 before the base task shows it.
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15));
		}
	}

	private void addBlackList(){
		// Uses the id from the intent rather than the loaded profile's id, so it works even before
		// CLIENT_GET returns; the reply arrives as BLACK_SAVE.
		getNetWorker().addBlackList(user.getToken(), "1", userInfoId);
	}
}
