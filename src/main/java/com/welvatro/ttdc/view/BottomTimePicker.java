/*
 * Shows a bottom popup with three wheels for day, hour and ten-minute slot, preselected to the
 * third slot after the current ten-minute block, so 14:05 gives 14:30 and 14:45 gives 15:10.
 * Choices live in static fields that each wheel's change listener updates, so every instance
 * shares them and the caller's confirm listener can read them. The constructor inflates the
 * layout, wires the pickers through findView and then setView, and sets up cancel, confirm and
 * dismissal on a release above the content.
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
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.PopupWindow;

import com.welvatro.ttdc.R;

import java.util.Calendar;

public class BottomTimePicker extends PopupWindow {

    Activity context;
    private View mMenuView;
    private Button btn_negative, btn_positive;
    /**
     * Selected indices kept between popups: day is 0 or 1, hour is 0–23, and minute is an index
     * into minu_str, so minute 3 means :30. Each wheel's listener writes its index here.
     */
    public static int day = 0, hour = 12, minute = 3;

    /**
     * Labels for day index 0 and 1, where index 1 is the day chosen when the preselected slot
     * passes midnight.
     */
    private String[] day_str = new String[]{"今天", "明天"};
    private String[] hour_str;
    /**
     * Six labels, one per ten minutes, so the label index times ten gives the minute.
     */
    private String[] minu_str = new String[]{"00 分", "10 分", "20 分", "30 分",
            "40 分", "50 分"};

    private NumberPicker picker_left, picker_middle, picker_right;

    @SuppressWarnings("deprecation")
    public BottomTimePicker(final Activity context,
                            OnClickListener itemsOnClick) {
        super(context);

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.bottom_time_picker, null);

        // findView must run first because setView configures the pickers it looks up.
        findView();
        setView();

        btn_negative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Confirm runs only the caller's listener, and nothing here dismisses the popup on that
        // tap.
        btn_positive.setOnClickListener(itemsOnClick);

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
                // A release above pop_layout's top dismisses the popup, and every touch on the
                // root view is consumed.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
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

    @SuppressLint("NewApi")
    private void findView() {

        picker_left = (NumberPicker) mMenuView
                .findViewById(R.id.number_picker_left);

        picker_middle = (NumberPicker) mMenuView
                .findViewById(R.id.number_picker_middle);

        picker_right = (NumberPicker) mMenuView
                .findViewById(R.id.number_picker_right);

        ((EditText) picker_left.getChildAt(0)).setFocusable(false);
        ((EditText) picker_middle.getChildAt(0)).setFocusable(false);
        ((EditText) picker_right.getChildAt(0)).setFocusable(false);

        // The first child of each picker, cast to EditText above, was made unfocusable so values
        // can't be typed in. Wrapping lets a wheel roll from its last value to its first, such as
        // hour 23 to 00.
        picker_left.setWrapSelectorWheel(true);
        picker_middle.setWrapSelectorWheel(true);
        picker_right.setWrapSelectorWheel(true);

        btn_negative = (Button) mMenuView.findViewById(R.id.time_picker_negative);
        btn_positive = (Button) mMenuView.findViewById(R.id.time_picker_positive);
    }

    @SuppressLint("NewApi")
    private void setView() {
        picker_left.setDisplayedValues(day_str);
        picker_left.setMinValue(0);
        picker_left.setMaxValue(day_str.length - 1);
        // day keeps its previous selection (from 23:30 on it moves to tomorrow below), while hour
        // and minute are recomputed from the clock below.
        picker_left.setValue(day);
        picker_left.setOnValueChangedListener(new OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                day = newVal;
            }
        });

        // One Calendar snapshot feeds every read below, so the hour comparisons in the slot logic
        // always match and only the current minute picks the branch.
        Calendar calendar = Calendar.getInstance();
        int now_minite = calendar.get(Calendar.MINUTE);

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Twenty-four zero-padded labels whose index equals the hour.
        hour_str = getStringArray(24, "点");
        picker_middle.setDisplayedValues(hour_str);
        picker_middle.setMinValue(0);
        picker_middle.setMaxValue(hour_str.length - 1);
        picker_middle.setValue(hour);
        picker_middle.setOnValueChangedListener(new OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                hour = newVal;
            }
        });

        // Preselect a slot at least half an hour ahead of now
        if (hour == calendar.get(Calendar.HOUR_OF_DAY) && now_minite < 30) {
            // Minutes 0–29 keep the current hour: 14:05 gives index 3 (:30), 14:15 gives 4 (:40),
            // and 14:25 gives 5 (:50).
            if (now_minite >= 0 && now_minite < 10) {
                minute = 3;
            } else if (10 <= now_minite && now_minite < 20) {
                minute = 4;
            } else if (20 <= now_minite && now_minite < 30) {
                minute = 5;
            }

        } else if (hour == calendar.get(Calendar.HOUR_OF_DAY) && now_minite >= 30) {
            // Examples: 14:35 moves to 15:00 (index 0), and 14:55 moves to 15:20 (index 2). From
            // 23:30 on, the slot falls in tomorrow's first hour.
            hour = calendar.get(Calendar.HOUR_OF_DAY) + 1;
            // setValue does not fire the change listener, so day is assigned directly as well as
            // being shown on the left wheel.
            if (hour == 24) {
                hour = 0;
                day = 1;
                picker_left.setValue(day);
            }
            // The middle wheel was set to the current hour above and has to move to the next one.
            picker_middle.setValue(hour);

            if (30 <= now_minite && now_minite < 40) {
                minute = 0;
            } else if (40 <= now_minite && now_minite < 50) {
                minute = 1;
            } else if (50 <= now_minite && now_minite < 60) {
                minute = 2;
            }
        }

        picker_right.setDisplayedValues(minu_str);
        picker_right.setMinValue(0);
        picker_right.setMaxValue(minu_str.length - 1);
        // Every minute 0–59 falls in one branch above, so minute always holds a freshly computed
        // index here, not the previous popup's.
        picker_right.setValue(minute);
        picker_right.setOnValueChangedListener(new OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                minute = newVal;
            }
        });
    }

    /**
     * Returns num labels of the form index, space, unit, zero-padding indices below ten:
     * getStringArray(3, "h") gives "00 h", "01 h", "02 h". A num of 0 yields an empty array, and a
     * negative num throws NegativeArraySizeException.
     */
    public String[] getStringArray(int num, String unit) {
        String[] new_arry = new String[num];

        for (int i = 0; i < num; i++) {
            if (i < 10) {
                new_arry[i] = "0" + i + " " + unit;
            } else {
                new_arry[i] = i + " " + unit;
            }
        }
        return new_arry;
    }
}
