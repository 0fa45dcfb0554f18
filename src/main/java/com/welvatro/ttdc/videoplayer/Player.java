/*
 * Wraps one MediaPlayer and turns its life into listener calls. resetNoDecrypt loads and prepares
 * a source, and only after that is prepared true; every control method does nothing before then.
 * While the video plays, a runnable reposts itself every 1000 ms on the main handler and stops by
 * itself once playback stops. start, pause, reset, completion, error and release also remove it.
 * After release the object is finished: released blocks any further load or display.
 */
package com.welvatro.ttdc.videoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * Plays one video (a URL or a local file) through MediaPlayer and reports its state to a
 * PlayerLitener on the main thread; while playing, onPlaying comes once a second.
 */
public class Player {
	/**
	 * One step for both kuaijin and kuaitui, in milliseconds, so changing it changes both.
	 */
	private static final int STEP = 10000;
	private MediaPlayer mediaPlayer;
	private PlayerLitener litener;
	/**
	 * Bound to the main looper, so posted listener calls run on the UI thread even when
	 * resetNoDecrypt runs on a worker thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * volatile because resetNoDecrypt writes these on a worker thread while the main thread reads
	 * them.
	 */
	private volatile boolean prepared;
	private volatile boolean released;

	private Runnable playingRunnable = new Runnable() {

		@Override
		public void run() {
			// This check also ends the loop: once playback is paused or finished, the runnable
			// does not post itself again.
			if (prepared && mediaPlayer.isPlaying()) {
				if (litener != null)
					litener.onPlaying(Player.this);
				handler.postDelayed(this, 1000);
			}
		}
	};

	public Player(Context context) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.removeCallbacks(playingRunnable);
				if (litener != null)
					litener.onCompletion(Player.this);
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Clearing prepared makes every control method a no-op until the next successful
				// load.
				prepared = false;
				handler.removeCallbacks(playingRunnable);
				if (litener != null)
					litener.onError(Player.this);
				// Returning true marks the error as handled, so MediaPlayer does not also call
				// onCompletion.
				return true;
			}
		});
	}

	public void setPlayerLitener(PlayerLitener litener) {
		this.litener = litener;
	}

	public void setDisplay(SurfaceHolder holder) {
		if (!released)
			mediaPlayer.setDisplay(holder);
	}

	/**
	 * Loads the video at path, blocking until it is prepared: call it off the UI thread. The
	 * listener hears onReset, onLoading, then onPrepared (or onError) on the main thread.
	 */
	public void resetNoDecrypt(String path) {
		if (released)
			return;
		prepared = false;
		handler.removeCallbacks(playingRunnable);
		post(new Runnable() {

			@Override
			public void run() {
				litener.onReset(Player.this);
			}
		});
		try {
			// reset returns the MediaPlayer to idle, the only state that accepts setDataSource,
			// whatever it was doing before.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			post(new Runnable() {

				@Override
				public void run() {
					litener.onLoading(Player.this);
				}
			});
			// prepare blocks this thread until the source is ready; for a URL that includes
			// network buffering.
			mediaPlayer.prepare();
			// prepared is set before onPrepared is posted, so the listener can start playback from
			// inside that callback.
			prepared = true;
			post(new Runnable() {

				@Override
				public void run() {
					litener.onPrepared(Player.this);
				}
			});
		} catch (Exception e) {
			// A failure in reset, setDataSource or prepare ends here, and prepared stays false.
			post(new Runnable() {

				@Override
				public void run() {
					litener.onError(Player.this);
				}
			});
		}
	}

	private void post(Runnable runnable) {
		// With no listener nothing is posted, and the load runs silently.
		if (litener != null)
			handler.post(runnable);
	}

	public void start() {
		if (!prepared)
			return;
		mediaPlayer.start();
		// onStart is called directly on the caller's thread, not posted.
		if (litener != null)
			litener.onStart(this);
		handler.removeCallbacks(playingRunnable);
		handler.postDelayed(playingRunnable, 1000);
	}

	public void pause() {
		if (!prepared)
			return;
		handler.removeCallbacks(playingRunnable);
		// Only a playing MediaPlayer is paused, but the listener hears onPause either way.
		if (mediaPlayer.isPlaying())
			mediaPlayer.pause();
		if (litener != null)
			litener.onPause(this);
	}

	public void release() {
		handler.removeCallbacks(playingRunnable);
		// Clearing prepared turns every control method into a no-op, so none of them touches the
		// released MediaPlayer.
		prepared = false;
		released = true;
		mediaPlayer.release();
	}

	/** Jumps to percent (0-100) of the duration. */
	public void seekTo(int percent) {
		if (prepared)
			mediaPlayer.seekTo((int) ((long) getDuration() * percent / 100));
	}

	/** Ten seconds forward. */
	public void kuaijin() {
		if (prepared)
			mediaPlayer.seekTo(Math.min(getCurrentPosition() + STEP,
					getDuration()));
	}

	/** Ten seconds back. */
	public void kuaitui() {
		if (prepared)
			mediaPlayer.seekTo(Math.max(getCurrentPosition() - STEP, 0));
	}

	/** Videos are not encrypted, so nothing is left to decrypt. */
	public int getDecryptPercent() {
		return 100;
	}

	/** prepare() loads until playback can start, so the load is complete once prepared. */
	public int getLoadPercent() {
		return prepared ? 100 : 0;
	}

	/** Milliseconds played. */
	public int getCurrentPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	/** Milliseconds in all. */
	public int getDuration() {
		return prepared ? mediaPlayer.getDuration() : 0;
	}

	public interface PlayerLitener {
		void onReset(Player player);

		void onDecrypting(Player player);

		void onLoading(Player player);

		void onPrepared(Player player);

		void onStart(Player player);

		void onPause(Player player);

		void onPlaying(Player player);

		void onCompletion(Player player);

		void onError(Player player);
	}
}
