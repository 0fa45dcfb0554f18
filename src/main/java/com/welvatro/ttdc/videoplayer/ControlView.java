/*
 * Builds the playback control bar in code and passes every button press and seek-bar release to
 * one ControlListener. The bar is a detached view until the first show() puts it into the
 * activity's content frame, pinned to the bottom over everything else; hide only makes it GONE.
 * The play button's action depends on the playing flag, which the owner sets through showPlayState
 * and showPauseState. The tracking flag keeps the owner's progress updates from moving the bar
 * under the user's finger.
 */
package com.welvatro.ttdc.videoplayer;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The playback controls: a bar over the bottom of the activity's window with the video name,
 * last / rewind / play-pause / fast-forward / next buttons, the played time, a seek bar (percent)
 * and the total time. It is added to the window on the first show().
 */
public class ControlView {
	private Activity activity;
	private LinearLayout rootView;
	private TextView nameText;
	private Button playButton;
	private TextView currentText;
	private TextView allText;
	private SeekBar seekBar;
	private ControlListener controlListener;
	private boolean playing;
	private boolean tracking;

	public ControlView(Activity activity) {
		this.activity = activity;
		rootView = new LinearLayout(activity);
		rootView.setOrientation(LinearLayout.VERTICAL);
		// Black with alpha 0x99, about 60% opaque, so the video shows through.
		rootView.setBackgroundColor(0x99000000);
		// These paddings are in pixels, not dp.
		rootView.setPadding(16, 8, 16, 8);
		rootView.setVisibility(View.GONE);
		// Touches on the bar stay on the bar.
		rootView.setClickable(true);

		nameText = newText();
		rootView.addView(nameText);

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setGravity(Gravity.CENTER);
		buttons.addView(newButton("|<", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (controlListener != null)
					controlListener.onLast();
			}
		}));
		buttons.addView(newButton("<<", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (controlListener != null)
					controlListener.onKuaitui();
			}
		}));
		// Kept in a field so that showPlayState and showPauseState can change its label.
		playButton = newButton("播放", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (controlListener == null)
					return;
				// playing holds only what the owner last reported. If the owner misses a state
				// change, one tap sends the wrong action and the next tap corrects it.
				if (playing)
					controlListener.onPause();
				else
					controlListener.onPlay();
			}
		});
		buttons.addView(playButton);
		buttons.addView(newButton(">>", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (controlListener != null)
					controlListener.onKuaijin();
			}
		}));
		buttons.addView(newButton(">|", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (controlListener != null)
					controlListener.onNext();
			}
		}));
		rootView.addView(buttons);

		LinearLayout progress = new LinearLayout(activity);
		progress.setGravity(Gravity.CENTER_VERTICAL);
		currentText = newText();
		currentText.setText("00:00:00");
		progress.addView(currentText);
		seekBar = new SeekBar(activity);
		// A maximum of 100 makes the progress a percent. The player converts a position with
		// position*100/duration and converts back with duration*percent/100.
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// From this point setProgress calls are ignored until the finger lifts.
				tracking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The listener hears only the release, so a drag seeks once, not at every step.
				tracking = false;
				if (controlListener != null)
					controlListener.onProgress(seekBar.getProgress());
			}
		});
		// A width of 0 with weight 1 lets the bar take whatever space the two time labels leave.
		progress.addView(seekBar, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		allText = newText();
		allText.setText("00:00:00");
		progress.addView(allText);
		rootView.addView(progress);
	}

	private TextView newText() {
		TextView text = new TextView(activity);
		text.setTextColor(Color.WHITE);
		return text;
	}

	private Button newButton(String text, View.OnClickListener listener) {
		Button button = new Button(activity);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}

	public void show() {
		// A null parent means the bar is not attached yet. Adding it a second time would throw
		// IllegalStateException, because a view can have only one parent.
		if (rootView.getParent() == null) {
			ViewGroup content = (ViewGroup) activity
					.findViewById(android.R.id.content);
			content.addView(rootView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		rootView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		rootView.setVisibility(View.GONE);
	}

	public boolean isShowing() {
		// Showing means attached and visible; after hide the bar stays attached but GONE.
		return rootView.getParent() != null
				&& rootView.getVisibility() == View.VISIBLE;
	}

	/** The buttons call this listener; null turns them off. */
	public void setControlListener(ControlListener controlListener) {
		this.controlListener = controlListener;
	}

	public void setName(String name) {
		nameText.setText(name);
	}

	/** Playing: the button pauses. */
	public void showPlayState() {
		playing = true;
		playButton.setText("暂停");
	}

	/** Paused: the button plays. */
	public void showPauseState() {
		playing = false;
		playButton.setText("播放");
	}

	public void setAllTime(String time) {
		allText.setText(time);
	}

	public void setCurrentTime(String time) {
		currentText.setText(time);
	}

	/** Percent 0-100; left alone while the user drags the bar. */
	public void setProgress(int progress) {
		if (!tracking)
			seekBar.setProgress(progress);
	}

	public interface ControlListener {
		void onProgress(int progress);

		void onPlay();

		void onPause();

		void onKuaijin();

		void onKuaitui();

		void onNext();

		void onLast();
	}
}
