/*
 * Plays a local video file whose path arrives in the VIDEOPATH extra, with a MediaController for
 * playback control, and closes itself when playback ends or any key is pressed. If the file does
 * not exist, nothing is set up and the screen stays empty until a key press.
 */
package com.welvatro.ttdc.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welvatro.ttdc.R;

import java.io.File;

public class MMViewoPlayActivity extends Activity {
    private String video_path;
    private VideoView mm_video_paly;
    private MediaController mm_video_controler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mm_video_play);
        super.onCreate(savedInstanceState);
        video_path = this.getIntent().getStringExtra("VIDEOPATH");
        mm_video_paly = (VideoView) this.findViewById(R.id.mm_video_paly);
        mm_video_controler = new MediaController(this);
        // The VIDEOPATH extra must be present, since File throws a NullPointerException for a null
        // path.
        File file = new File(video_path);
        if (file.exists()) {
            mm_video_paly.setVideoPath(file.getAbsolutePath());
            mm_video_paly.setMediaController(mm_video_controler);
            mm_video_controler.setMediaPlayer(mm_video_paly);
            mm_video_paly.requestFocus();
            mm_video_paly.start();
            // 播放完成回调
            mm_video_paly
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            finish();
                        }
                    });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, closes the screen.
        finish();
        return false;
    }
}
