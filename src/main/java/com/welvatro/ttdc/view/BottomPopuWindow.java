/*
 * Builds a full-width popup from bottom_popu_window whose action buttons all report to one
 * caller-supplied click listener, while the cancel button and a release above the content both
 * dismiss it. The constructor does everything in order: inflate, look up views, set labels and
 * visibility, wire listeners, then install the content and window settings. The arrys argument
 * supplies the two action labels, and the bottom_yl_layout row is shown only when isShowYlButt is
 * true.
 */
package com.welvatro.ttdc.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welvatro.ttdc.R;

public class BottomPopuWindow extends PopupWindow {

    private View mMenuView;
    private LinearLayout yl_layout;
    private Button btn_yl_butt, btn_take_first, btn_take_second, btn_cancel;
    String[] arrys = new String[10];


    @SuppressWarnings("deprecation")
    public BottomPopuWindow(Activity context, OnClickListener itemsOnClick, String[] arrys, boolean isShowYlButt) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.bottom_popu_window, null);
        yl_layout = (LinearLayout) mMenuView.findViewById(R.id.bottom_yl_layout);
        btn_yl_butt = (Button) mMenuView.findViewById(R.id.btn_take_yl);

        if (isShowYlButt) {
            yl_layout.setVisibility(View.VISIBLE);
        } else {
            yl_layout.setVisibility(View.GONE);
        }

        btn_take_first = (Button) mMenuView.findViewById(R.id.btn_take_first);
        // arrys needs at least two entries, or reading arrys[1] throws
        // ArrayIndexOutOfBoundsException.
        btn_take_first.setText(arrys[0]);
        btn_take_second = (Button) mMenuView.findViewById(R.id.btn_take_second);
        btn_take_second.setText(arrys[1]);

        // Calling equals on the literal keeps a null label from throwing, and an empty or null
        // second label hides its button.
        if ("".equals(arrys[1]) || arrys[1] == null) {
            btn_take_second.setVisibility(View.GONE);
        }

        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // All three action buttons share one listener, so it has to tell them apart by view id
        // (btn_take_yl, btn_take_first, btn_take_second).
        btn_yl_butt.setOnClickListener(itemsOnClick);
        btn_take_first.setOnClickListener(itemsOnClick);
        btn_take_second.setOnClickListener(itemsOnClick);

        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Dismiss when the touch is released above the popup content
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Compares the release y, in mMenuView's coordinates, with pop_layout's top: with
                // a top of 400, a release at y 250 dismisses and one at y 500 does not. Returning
                // true consumes every touch reaching the root view.
                int height = mMenuView.findViewById(R.id.pop_layout)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

}
