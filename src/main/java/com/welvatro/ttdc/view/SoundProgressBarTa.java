/*
 * Uses the same arrangement as the chat_sound_my variant but with the chat_sound frames. set shows
 * frame 3 and installs a Handler on the constructing thread's looper that maps codes 1–3 to those
 * drawables. It then calls super.set, which builds the runnable that posts the codes.
 */
package com.welvatro.ttdc.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.welvatro.ttdc.R;

public class SoundProgressBarTa extends SoundProgressBar {
    public SoundProgressBarTa(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        set();
    }

    public SoundProgressBarTa(Context context, AttributeSet attrs) {
        super(context, attrs);
        set();
    }

    public SoundProgressBarTa(Context context) {
        super(context);
        set();
    }

    /**
     * The base constructor already dispatches here, so each constructor runs set a second time,
     * replacing the handler and runnable built by the first call.
     */
    @Override
    void set() {
        setImageResource(R.drawable.chat_sound_3);
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        setImageResource(R.drawable.chat_sound_1);
                        break;

                    case 2:
                        setImageResource(R.drawable.chat_sound_2);
                        break;

                    case 3:
                        setImageResource(R.drawable.chat_sound_3);
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }

        };
        super.set();
    }

}
