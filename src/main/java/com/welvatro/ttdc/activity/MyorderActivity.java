/*
 * Shows the user's bookings as two ViewPager pages, one per type, with a RadioGroup above acting
 * as tabs. A radio click moves the pager, and a page change checks the matching radio and replaces
 * that page's entry in the static MyOrderAdapter.paramsList, so tabs and pages stay in step both
 * ways. Page 0 uses type "1" and page 1 type "2", each built with the current user's sex.
 */
package com.welvatro.ttdc.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.adapter.MyOrderAdapter;
import com.welvatro.ttdc.adapter.MyOrderAdapter.Params;
import com.welvatro.ttdc.basic.BasicActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.model.User;

import java.util.ArrayList;

/**
 * ClassName: MyorderActivity <br/> Function: 我的预约. <br/>
 */

public class MyorderActivity extends BasicActivity {
    private MyorderActivity activity;
    private User user;
    // 控件
    private ImageButton titleLeft;
    private TextView titleText;
    private Button titleRight;
    private RadioGroup typeRadioGroup;
    private ViewPager viewPager;
    /**
     * Static, so other classes can reach the adapter, which is replaced by the one built in
     * initData each time an instance is created.
     */
    public static MyOrderAdapter orderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_order);
        super.onCreate(savedInstanceState);
        activity = this;
        // initData reads viewPager and user, so it must run after super.onCreate, by which time
        // findView and getExras have to have assigned them.
        initData();
    }

    private void initData() {
        orderAdapter= new MyOrderAdapter(activity, getParams());
        viewPager.setAdapter(orderAdapter);
    }

    /**
     * List order fixes page order: index 0 is type "1" and index 1 is type "2", matching the radio
     * buttons and the indices used in onPageSelected.
     */
    private ArrayList<Params> getParams() {
        ArrayList<Params> list = new ArrayList<Params>();
        list.add(new Params("1", user.getSex(), true));
        list.add(new Params("2", user.getSex(), true));
        return list;
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
    }

    @Override
    protected void findView() {
        titleText = (TextView) findViewById(R.id.text_title);
        titleLeft = (ImageButton) findViewById(R.id.button_title_left);
        titleRight = (Button) findViewById(R.id.button_title_right);

        // The radio buttons are looked up inside this group in setListener, and the group is
        // checked from the pager callback so the highlighted tab follows swipes.
        typeRadioGroup = (RadioGroup) findViewById(R.id.my_order_radiogroup);
        viewPager = (ViewPager) findViewById(R.id.my_order_viewpager);
    }

    @Override
    protected void getExras() {
        user = BasicApplication.getInstance().getUser();
    }

    @Override
    protected void setListener() {
        titleText.setText("我的预约");
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleRight.setVisibility(View.GONE);

        // 设置点击事件
        typeRadioGroup.findViewById(R.id.my_order_radio_butt_first)
                .setOnClickListener(new RadioBttonListener());
        typeRadioGroup.findViewById(R.id.my_order_radio_butt_second)
                .setOnClickListener(new RadioBttonListener());
        // Any limit of 1 or more keeps both pages alive, so neither page is torn down and rebuilt
        // when switching.
        viewPager.setOffscreenPageLimit(100);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    // radiogroup的点击事件,当被点击时,需要切换显示内容并且切换pagerview的内容
    private class RadioBttonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Ids other than the two buttons fall through without moving the pager.
            switch (v.getId()) {
                case R.id.my_order_radio_butt_first:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.my_order_radio_butt_second:
                    viewPager.setCurrentItem(1);
                    break;
                default:
                    break;
            }
        }
    }

    // pagerview的页面切换事件,切换时同步选中对应的radio
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Positions past 1 do nothing, since the adapter is built with only two Params.
            switch (position) {
                case 0:
                    typeRadioGroup.check(R.id.my_order_radio_butt_first);
                    // Replaces the entry at index 0 with a new Params of type "1", using the
                    // user's sex as it is now.
                    MyOrderAdapter.paramsList.set(0, new Params(
                            "1", user.getSex(), true));
                    break;
                case 1:
                    typeRadioGroup.check(R.id.my_order_radio_butt_second);
                    MyOrderAdapter.paramsList.set(1, new Params(
                            "2", user.getSex(), true));
                    break;
                default:
                    break;
            }
        }
    }
}
