/*
 * Animates a three-frame indicator on an ImageView: start launches a worker thread that sends
 * frame codes 1, 2, 3, 1, … to mHandler once a second until stop clears isRun, then sends 3 as the
 * resting frame. Subclasses must assign mHandler in their set override before calling super.set,
 * because the base class never assigns it and the worker dereferences it.
 */
package com.welvatro.ttdc.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SoundProgressBar extends ImageView {
    /**
     * volatile so the worker thread sees the false written by stop.
     */
    private volatile boolean isRun;
    private Thread mThread;
    private Runnable mRunnable;
    Handler mHandler;

    public SoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        set();
    }

    public SoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        set();
    }

    public SoundProgressBar(Context context) {
        super(context);
        set();
    }

    void set() {
        mRunnable = new Runnable() {
            private int i = 1;

            @Override
            public void run() {
                // Cycle frames 1..3 once a second while running
                while (isRun) {
                    Message mess = mHandler.obtainMessage();
                    mess.what = i;
                    mHandler.sendMessage(mess);

                    if (i < 3) {
                        i++;
                    } else {
                        i = 1;
                    }

                    try {
                        // stop does not interrupt the thread, so the loop ends at its next check,
                        // up to a second after stop.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }

                }
                i = 1;
                Message mess = mHandler.obtainMessage();
                mess.what = 3;
                mHandler.sendMessage(mess);
            }
        };
    }

    public void start() {
        isRun = true;
        mThread = new Thread(mRunnable);
        mThread.start();
    }

    public void stop() {
        isRun = false;
    }

}
