/*
 * Lets the user pick one of two identities by tapping a button. Each tap stores the choice locally
 * and sends it to the server, and the matching next screen opens only when the server confirms the
 * save. The token read in onCreate goes with every save request. STRARSTATE carries which button
 * was tapped from the click handler to the success callback. Server errors and request failures
 * for the save call are shown as dialogs, and responses to other request types are ignored.
 */
package com.welvatro.ttdc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.basic.BasicActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.basic.BasicHttpInformation;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 用于选择用户身份
 */
public class ChooseIdentityActivity extends BasicActivity {
    private TextView titleText;
    private ImageButton titleLeft;
    private Button titleRight;
    private ImageButton owners_butt;   //车主选择
    private ImageButton passenger_butt;  // 顺风车选择
    private FrameLayout button_layout;
    //用于标签临时token
    private String tempToken;
    /**
     * Which option was tapped last: 0 for the owners button, 1 for the passenger button. It is
     * read when the save succeeds to pick the next screen.
     */
    private int STRARSTATE = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_identity);
        super.onCreate(savedInstanceState);
        // Token of the current user, read once here and reused by every save request the two
        // buttons issue.
        tempToken = BasicApplication.getInstance().getUser().getToken();
    }


    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {

    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {

    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
        Intent intent = null;
        switch (information) {
            case SEX_SAVE:
                // A tap on the owners button leaves 0 here and leads to OwnerActivity. Any other
                // value, set by the passenger button, leads to MMActivity. Both pass "0" as
                // JUDGEAUDITSTATE.
                if (STRARSTATE == 0) {
                    intent = new Intent(this, OwnerActivity.class);
                    intent.putExtra("JUDGEAUDITSTATE", "0");
                    startActivity(intent);
                } else {
                    intent = new Intent(this, MMActivity.class);
                    intent.putExtra("JUDGEAUDITSTATE", "0");
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case SEX_SAVE:
                showTextDialog(baseResult.getMsg());
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case SEX_SAVE:
                // failedType is added to the message so the failure code reaches the user.
                showProgressDialog("未知错误！错误代码：" + failedType, true);
                break;
        }
    }

    @Override
    protected void findView() {
        titleText = (TextView) findViewById(R.id.text_title);
        titleLeft = (ImageButton) findViewById(R.id.button_title_left);
        titleRight = (Button) findViewById(R.id.button_title_right);
        owners_butt = (ImageButton) findViewById(R.id.choose_owners);
        passenger_butt = (ImageButton) findViewById(R.id.choose_passenger);
        button_layout = (FrameLayout) findViewById(R.id.choose_body);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        titleText.setText("选择身份");
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleRight.setVisibility(View.GONE);

        owners_butt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state and the stored preference are set before the request goes out, so the
                // preference holds "男" even if the server call then fails. The next screen opens
                // only on success.
                STRARSTATE = 0;
                button_layout.setBackgroundResource(R.drawable.choose_sex_car_press);
                XtomSharedPreferencesUtil.save(mContext, "USERSEX", "男");
                getNetWorker().saveSex(tempToken,"男");
            }
        });
        passenger_butt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the owners button, but with state 1 and value "女", so success opens
                // MMActivity.
                STRARSTATE = 1;
                button_layout.setBackgroundResource(R.drawable.choose_sex_mm_press);
                XtomSharedPreferencesUtil.save(mContext, "USERSEX", "女");
                getNetWorker().saveSex(tempToken,"女");
            }
        });
    }
}
