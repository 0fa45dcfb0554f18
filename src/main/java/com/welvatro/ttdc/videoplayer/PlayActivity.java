/*
 * Plays the video at the "path" extra full screen and joins three parts: a Player that reports its
 * state, a ControlView the user drives, and the package's SurfaceView, which reports taps and a
 * timeout. Loading waits for the first surface, because the player needs a display. It runs on a
 * new thread and reports back through the listener on the main thread. The controls do nothing
 * until onPrepared gives them a listener, and every reset cuts them off again. Pausing the screen
 * pauses playback, and destroying it releases the player.
 */
package com.welvatro.ttdc.videoplayer;

import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvatro.ttdc.R;
import com.welvatro.ttdc.basic.BasicActivity;

import xtom.frame.util.XtomToastUtil;

/**
 * Plays the video at the "path" extra full screen, with the controls shown on a tap.
 */
public class PlayActivity extends BasicActivity {
	private PlayerLayout playerLayout;
	private SurfaceView surfaceView;
	private View progressView;
	private TextView progressTextView;
	private Player mPlayer;
	private ControlView controlView;
	private String path;
	private boolean isPlayed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_play);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		// mPlayer is created in setListener, which must have run before the first pause or
		// destroy.
		mPlayer.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mPlayer.release();
		super.onDestroy();
	}

	@Override
	protected void findView() {
		playerLayout = (PlayerLayout) findViewById(R.id.playerlayout);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		progressView = findViewById(R.id.progress);
		progressTextView = (TextView) findViewById(R.id.progress_text);
	}

	@Override
	protected void getExras() {
		path = mIntent.getStringExtra("path");
	}

	@Override
	protected void setListener() {
		controlView = new ControlView(this);
		mPlayer = new Player(this);
		mPlayer.setPlayerLitener(new PlayLitener());
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// PUSH_BUFFERS is the surface type that older Android versions need for MediaPlayer
		// output; newer versions ignore it.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(new SurfaceCallBack());
		surfaceView.setSurfaceListener(new SurfaceListener());
		playerLayout.setQkLayoutListener(new PlayerLayout.QKLayoutListener() {

			@Override
			public void onTouchDown(PlayerLayout v) {
				// Any touch on the layout calls the surface's resetTimeRunable; the surface's
				// onTimeAfter is what hides the controls.
				surfaceView.resetTimeRunable();
			}
		});
	}

	/** Loads the video off the UI thread; the player reports back on the main thread. */
	private void play() {
		// Without a path the player is never loaded, so the controls never get a listener and stay
		// inert.
		if (isNull(path)) {
			showTextDialog("出错了爪爪没找到视频文件");
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				mPlayer.resetNoDecrypt(path);
			}
		}).start();
	}

	/** Milliseconds as hh:mm:ss, a started second counting as a whole one. */
	private String getTimeText(long time) {
		// Example: 61500 ms gives s = 62 and "00:01:02"; 0 gives "00:00:00".
		long s = (time + 999) / 1000;
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	private void showPlayState(Player player) {
		// Labels update only while the bar is visible. show() does not refresh them, so they catch
		// up at the next onPlaying, up to a second later.
		if (controlView.isShowing()) {
			long curr = player.getCurrentPosition();
			long dura = player.getDuration();
			controlView.setCurrentTime(getTimeText(curr));
			controlView.setAllTime(getTimeText(dura));
			// A duration of 0, before the video is prepared, would divide by zero. Example: 30000
			// of 120000 ms gives 25.
			controlView.setProgress(dura == 0 ? 0 : (int) (curr * 100 / dura));
		}
	}

	private class PlayLitener implements Player.PlayerLitener {

		@Override
		public void onReset(Player player) {
			// A reset shows the loading view and removes the controls' listener, so no button
			// reaches a player that is not prepared.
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
			// player.start calls onStart right here, which sets the button to pause before the
			// buttons are switched on.
			player.start();
			controlView.setControlListener(new ControlListener());
			progressView.setVisibility(View.GONE);
			controlView.setName("MM视频");
		}

		@Override
		public void onStart(Player player) {
			controlView.showPlayState();
			showPlayState(player);
		}

		@Override
		public void onPause(Player player) {
			controlView.showPauseState();
			showPlayState(player);
		}

		@Override
		public void onPlaying(Player player) {
			showPlayState(player);
		}

		@Override
		public void onCompletion(Player player) {
			// At the end the controls come up showing play. Tapping it calls start, which
			// MediaPlayer plays from the beginning after a completion.
			controlView.show();
			controlView.showPauseState();
			showPlayState(player);
		}

		@Override
		public void onError(Player player) {
			// An error that arrives after the screen is destroyed shows no dialog.
			if (isDestroyed)
				return;
			progressView.setVisibility(View.GONE);
			showTextDialog("哎呀出错了检查检查网络试试");
		}
	}

	private class ControlListener implements ControlView.ControlListener {

		@Override
		public void onProgress(int progress) {
			// progress is the bar's percent, which Player.seekTo scales by the duration.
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
			XtomToastUtil.showLongToast(mContext, "没有下一个了哦，亲");
		}

		@Override
		public void onLast() {
			XtomToastUtil.showLongToast(mContext, "没有上一个了哦，亲");
		}
	}

	private class SurfaceCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Each new surface is given to the player, because the previous one is invalid after
			// surfaceDestroyed.
			mPlayer.setDisplay(holder);
			// The video is loaded once, on the first surface; later surfaces only rebind it.
			if (!isPlayed) {
				isPlayed = true;
				play();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Playback stops with the surface, as when the screen goes to the background, and
			// resumes only when the user taps play.
			mPlayer.pause();
		}
	}

	private class SurfaceListener implements SurfaceView.SurfaceListener {

		@Override
		public void onClick(SurfaceView v) {
			// Each tap on the video toggles the controls.
			if (controlView.isShowing()) {
				controlView.hide();
			} else {
				controlView.show();
			}
		}

		@Override
		public void onDoubleClick(SurfaceView v) {
		}

		@Override
		public void onLongPress(SurfaceView v) {
		}

		@Override
		public void onTimeAfter(SurfaceView v) {
			// The surface's timeout hides the controls without changing playback.
			controlView.hide();
		}
	}
}
