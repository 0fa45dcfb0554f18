/*
 * Shows a camera preview on a SurfaceView and records it with MediaRecorder when the button is
 * pressed; the same button stops it. The camera opens when the surface is created and is released
 * when the surface goes away or the screen pauses. A recording borrows the camera by unlocking it
 * for the recorder, and releaseRecorder locks it back. A non-null recorder is the recording state,
 * checked by both the button and onPause.
 */
package com.welvatro.ttdc.recordVieo;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.welvatro.ttdc.R;
import com.welvatro.ttdc.basic.BasicActivity;

import java.io.File;

import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;

/**
 * Records a video with the camera into the temp folder. Stopping returns RESULT_OK with the file
 * path in "MMTEMPVIDEOPATH"; leaving while recording deletes the unfinished file.
 */
public class RecordActivity extends BasicActivity {
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Button recordButton;
	private Camera camera;
	private MediaRecorder recorder;
	private String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_record);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		// A recording in progress at pause is abandoned. The recorder is released while the camera
		// is still open, so the camera can be locked back before releaseCamera frees it.
		if (recorder != null) {
			releaseRecorder();
			new File(videoPath).delete();
			recordButton.setText("录制");
		}
		releaseCamera();
		super.onPause();
	}

	@Override
	protected void findView() {
		surfaceView = (SurfaceView) findViewById(R.id.record_surfaceview);
		recordButton = (Button) findViewById(R.id.record_button);
	}

	@Override
	protected void setListener() {
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				openCamera();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				releaseCamera();
			}
		});
		recordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (recorder == null) {
					startRecord();
				} else {
					stopRecord();
				}
			}
		});
	}

	private void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// Preview and file both use 90 degrees, set here and as the recorder's orientation
			// hint, so change them together.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			// If the open fails, camera is left null, so the next surfaceCreated tries again.
			releaseCamera();
			showTextDialog("无法打开摄像头");
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startRecord() {
		videoPath = XtomFileUtil.getTempFileDir(this)
				+ XtomBaseUtil.getFileName() + ".mp4";
		recorder = new MediaRecorder();
		try {
			// Without an open camera, the recorder is left to open one itself through
			// VideoSource.CAMERA.
			if (camera != null) {
				camera.unlock();
				recorder.setCamera(camera);
			}
			// These calls follow the order MediaRecorder requires: sources, then output format,
			// then encoders and file, then prepare and start. Any other order throws
			// IllegalStateException, which the catch below turns into the failure dialog.
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOrientationHint(90);
			recorder.setOutputFile(videoPath);
			recorder.setPreviewDisplay(surfaceHolder.getSurface());
			recorder.prepare();
			recorder.start();
			recordButton.setText("停止");
		} catch (Exception e) {
			// A failure undoes everything: the recorder is released and the camera relocked, the
			// partial file is removed, and recorder is null again so the next press starts afresh.
			releaseRecorder();
			new File(videoPath).delete();
			showTextDialog("录制失败");
		}
	}

	private void stopRecord() {
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// Stopping right after the start leaves no valid file.
			releaseRecorder();
			new File(videoPath).delete();
			recordButton.setText("录制");
			showTextDialog("录制时间太短");
			return;
		}
		// On success the camera is locked back but keeps previewing until finish brings the screen
		// through onPause. By then recorder is null, so onPause only releases the camera.
		releaseRecorder();
		Intent data = new Intent();
		data.putExtra("MMTEMPVIDEOPATH", videoPath);
		setResult(RESULT_OK, data);
		finish();
	}

	private void releaseRecorder() {
		// reset returns the recorder to idle before release. The camera is locked only after that,
		// because startRecord unlocked it for this recorder.
		recorder.reset();
		recorder.release();
		recorder = null;
		if (camera != null) {
			camera.lock();
		}
	}
}
