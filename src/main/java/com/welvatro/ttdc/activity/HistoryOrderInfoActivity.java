/*
 * Shows the details of a past booking: the counterpart's avatar and nickname, message and call
 * buttons, and, depending on the current user's sex, either the order time and route or the car
 * number and type. Start-up is a chain of two requests. onCreate asks for the black list, and its
 * success stores the list and calls init, which asks for the counterpart's user info. The
 * user-info success then fills the views and installs the message and call listeners, which read
 * the stored black list, contact data and order time. Both requests show a progress dialog, and
 * only failures of the user-info request are reported to the user.
 */
package com.welvatro.ttdc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.basic.BasicActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.basic.BasicHttpInformation;
import com.welvatro.ttdc.basic.BasicUtil;
import com.welvatro.ttdc.chat.ChatPrivateActivity;
import com.welvatro.ttdc.model.BlackListModel;
import com.welvatro.ttdc.model.User;
import com.welvatro.ttdc.model.UserInfoModel;
import com.welvatro.ttdc.view.MyCircleImagView;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.util.XtomImageUtil;

public class HistoryOrderInfoActivity extends BasicActivity {
    private TextView titleText;
    private ImageButton titleLeft;
    private Button titleRight;
    private Intent intent;
    private User user;
    /**
     * Route endpoints and order time come from the launching intent; ordertime must be in
     * yyyy-MM-dd HH:mm:ss form for the call button's twelve-hour check to take effect.
     */
    private String startLocationStr,endLocationStr,ordertime;
    private LinearLayout carLayout,hiscarLayout,hismmLayout;
    private MyCircleImagView carAvatar;
    private TextView carNick,setcarNum,setcarStyle,orderDate,endLocation,startLocation;
    private ImageView smsImage,calImage;
    /**
     * Counterpart's mobile number, set when the user info arrives and dialled by the call dialog.
     */
    private String carHhoneNumber;
    private SimpleDateFormat sdf;
    /**
     * Filled by the BLACK_LIST response before the user-info request is sent, so the message
     * button, which is wired only after user info arrives, sees the loaded list.
     */
    private ArrayList<BlackListModel> blackList;
    private UserInfoModel userInfo;

    /**
     * Labels and type code chosen by init from the user's sex and forwarded unchanged as extras by
     * lookUserMethod.
     */
    private String title;
    private String type;
    private String carStr;
    private String numStr;
    private String hobby;
    /**
     * Id of the user whose info is fetched, read from the LOOKUSERID extra.
     */
    private String lookUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set first so that findViewById calls made during or after
        // super.onCreate find this layout's views.
        setContentView(R.layout.activity_history_order_info);
        super.onCreate(savedInstanceState);
        // Starts the request chain; getBlackList reads user and the two his* layouts, which
        // getExras and findView assign, so those must have run by this point.
        getBlackList();
    }

    @Override
    protected void getExras()
    {
        // Reads the booking data passed by the launching screen and the logged-in user held by the
        // application.
        intent=getIntent();
        ordertime=intent.getStringExtra("ORDERDATE");
        startLocationStr=intent.getStringExtra("STARTLOCTION");
        endLocationStr=intent.getStringExtra("ENDLOCATION");
        lookUserId=intent.getStringExtra("LOOKUSERID");
        user= BasicApplication.getInstance().getUser();
    }
    @Override
    protected void callBeforeDataBack(HemaNetTask netTask)
    {
        BasicHttpInformation information=(BasicHttpInformation) netTask.getHttpInformation();
        // Both requests show the same loading dialog; other request types are ignored.
        switch(information)
        {
            case CLIENT_GET:
                showProgressDialog("正在加载中");
                break;
            case BLACK_LIST:
                showProgressDialog("正在加载中");
                break;
        }
    }
    @Override
    protected void callAfterDataBack(HemaNetTask netTask)
    {
        BasicHttpInformation information=(BasicHttpInformation) netTask.getHttpInformation();
        // Closes the dialog opened in callBeforeDataBack for the same request.
        switch(information)
        {
            case CLIENT_GET:
                cancelProgressDialog();
                break;
            case BLACK_LIST:
                cancelProgressDialog();
                break;
        }
    }
    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,HemaBaseResult baseResult)
    {
        BasicHttpInformation information=(BasicHttpInformation) netTask.getHttpInformation();
        switch(information)
        {
            case CLIENT_GET:
                // The contact block is hidden by findView and becomes visible only once user info
                // has arrived.
                carLayout.setVisibility(View.VISIBLE);
                HemaArrayResult<UserInfoModel> userInfoResult=(HemaArrayResult<UserInfoModel>) baseResult;
                // Only the first object of the response is used, so the response must carry at
                // least one.
                userInfo=userInfoResult.getObjects().get(0);
                try
                {
                    // A malformed avatar URL is only logged; the nickname, listeners and details
                    // below are still set.
                    XtomImageWorker imageWorker=new XtomImageWorker(mContext);
                    URL url=new URL(userInfo.getAvatar());
                    XtomImageTask task=new AvatarImageTask(carAvatar,url,mContext,null);
                    imageWorker.loadImage(task);
                } catch (MalformedURLException e)
                {
                    e.printStackTrace();
                }
                carNick.setText(userInfo.getNickname());

                smsImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Passed as "true" whenever the chat opens, because the black-listed case
                        // returns before the intent is built.
                        String isShowSend = "true";
                        // Scans the black list for the counterpart's id; the first match shows the
                        // dialog and returns, so no chat is opened. With an empty list the chat
                        // opens directly.
                        for (int i = 0; i < blackList.size(); i++) {
                            // 不是黑名单
                            if (!userInfo.getId().equals(
                                    blackList.get(i).getBlack_id())) {

                            }
                            // 是黑名单
                            else {
                                BasicUtil basicUtil = new BasicUtil() {

                                    @Override
                                    public void negativeMethod() {
                                        super.negativeMethod();
                                    }

                                    @Override
                                    public void positiveMethod() {
                                        super.positiveMethod();
                                        // The positive button of the black-list dialog opens the
                                        // black list screen.
                                        Intent intent_black = new Intent(
                                                mContext,
                                                BlackListActivity.class);
                                        startActivity(intent_black);
                                    }
                                };
                                // The button text is a static shared by all BasicUtil dialogs, so
                                // it is set just for this dialog and put back to "确定" right after
                                // it is shown; the colour is left as set.
                                BasicUtil.POSITIVE_BUTT_COLOR = "#2ecc71";
                                BasicUtil.POSITIVE_BUTT_TEXT = "打开黑名单";
                                basicUtil.showPosiNegativeDialog(mContext,
                                        "您已将对方加入黑名单不能\n再给对方发消息");
                                BasicUtil.POSITIVE_BUTT_TEXT = "确定";
                                return;
                            }
                        }
                        Intent intent = new Intent(
                                mContext, ChatPrivateActivity.class);
                        intent.putExtra("to_client_id",
                                userInfo.getId());
                        intent.putExtra("to_nickname", userInfo
                                .getNickname());
                        intent.putExtra("to_avatar", userInfo.getAvatar());
                        intent.putExtra("ISSHOWSEND", isShowSend);
                        mContext.startActivity(intent);
                    }
                });
                carHhoneNumber = userInfo.getMobile();
                calImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Elapsed hours are truncated by integer division. An order placed 12 h 59
                        // min ago gives 46,740,000 ms, which divides down to 12 and still allows
                        // the call. At 13 h 0 min the result is 13 and the call is blocked.
                        Date date = new Date();
                        sdf = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        try {
                            // hours elapsed since the order time
                            long elapsedHours = (date.getTime() - sdf.parse(
                                    ordertime).getTime())
                                    / 1000
                                    / 60
                                    / 60;
                            int hours = (int) elapsedHours;
                            if (hours > 12) {
                                BasicUtil basicUtil = new BasicUtil();
                                BasicUtil.POSITIVE_BUTT_COLOR = "#2ecc71";
                                basicUtil.showPosiNegativeDialog(mContext, "已超过12小时无法拨打电话");
                                return;
                            }
                        } catch (java.text.ParseException e) {
                            // An unparsable order time is only logged, so the check is skipped and
                            // the call dialog below still opens.
                            e.printStackTrace();
                        }

                        // The dialog shows the number. Only the positive button places the call,
                        // through ACTION_CALL, which dials without further input and needs the
                        // CALL_PHONE permission.
                        BasicUtil basicUtil = new BasicUtil() {

                            @Override
                            public void negativeMethod() {
                                super.negativeMethod();
                            }

                            @Override
                            public void positiveMethod() {
                                super.positiveMethod();
                                Intent intent = new Intent(
                                        Intent.ACTION_CALL, Uri
                                        .parse("tel:"
                                                + carHhoneNumber));
                                mContext.startActivity(intent);
                            }
                        };

                        BasicUtil.POSITIVE_BUTT_COLOR = "#2ecc71";
                        basicUtil.showPosiNegativeDialog(
                                mContext, carHhoneNumber);
                    }
                });
                // The details filled here match the layout made visible by getBlackList: order
                // date and route for "男", car number and type otherwise.
                if("男".equals(user.getSex())){
                    orderDate.setText(ordertime);
                    startLocation.setText(startLocationStr);
                    endLocation.setText(endLocationStr);
                }else{
                    setcarNum.setText(userInfo.getCarnumber());
                    setcarStyle.setText(userInfo.getCartype());
                }

                break;
            case BLACK_LIST:
                // Stores the list and only then requests the user info, which keeps the two
                // requests in order.
                HemaPageArrayResult<BlackListModel> bResult = (HemaPageArrayResult<BlackListModel>) baseResult;
                blackList = bResult.getObjects();

                init();
                break;
        }
    }
    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,HemaBaseResult baseResult)
    {
        BasicHttpInformation information=(BasicHttpInformation) netTask.getHttpInformation();
        // Only the user-info request is reported. A BLACK_LIST failure has no case here, and since
        // init runs only from the BLACK_LIST success branch, the user info is then not requested.
        switch(information)
        {
            case CLIENT_GET:
                showTextDialog(baseResult.getMsg());
                break;
        }
    }
    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask,final int failedType)
    {
        // Transport failures of the user-info request get a fixed message; failedType is not
        // consulted.
        BasicHttpInformation information=(BasicHttpInformation) netTask.getHttpInformation();
        switch(information)
        {
            case CLIENT_GET:
                showTextDialog("获取订单信息失败");
                break;
        }
    }

    @Override
    protected void findView()
    {
        titleText=(TextView) findViewById(R.id.text_title);
        titleLeft=(ImageButton) findViewById(R.id.button_title_left);
        titleRight=(Button) findViewById(R.id.button_title_right);
        carLayout=(LinearLayout) findViewById(R.id.my_order_car_layout);
        // Hidden until the user-info response arrives.
        carLayout.setVisibility(View.GONE);
        carAvatar=(MyCircleImagView) findViewById(R.id.my_order_car_avatar);
        carNick=(TextView) findViewById(R.id.my_order_user_nick);
        smsImage=(ImageView) findViewById(R.id.my_order_car_sms);
        calImage=(ImageView) findViewById(R.id.my_order_car_call);
        setcarNum=(TextView) findViewById(R.id.my_order_set_car_num);
        setcarStyle=(TextView) findViewById(R.id.my_order_set_car_style);
        hiscarLayout=(LinearLayout) findViewById(R.id.his_car_layout);
        hismmLayout=(LinearLayout) findViewById(R.id.his_mm_layout);
        orderDate=(TextView) findViewById(R.id.my_his_order_date);
        startLocation=(TextView) findViewById(R.id.my_his_order_start_location);
        endLocation=(TextView) findViewById(R.id.my_his_order_end_location);
    }
    @Override
    protected void setListener()
    {
        titleText.setText("预约详情");
        titleLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // The right title button is not used on this screen.
        titleRight.setVisibility(View.GONE);
        // Opens the counterpart's profile with the values init stored.
        carAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lookUserMethod();
            }
        });

    }

    /**
     * Picks labels and the type code by the current user's sex and requests the counterpart's info
     * with the same code, so the "1" or "2" sent matches the TYPE extra later forwarded. Called
     * from the BLACK_LIST success handler.
     */
    public void init(){
        if("男".equals(user.getSex())){
            title= "MM信息";
            type="2";
            carStr="年龄";
            numStr="兴趣爱好";
            hobby="";
            getNetWorker().getUserInfo(user.getToken(), "2",
                    lookUserId);
        }else{
            title= "车主信息";
            type="1";
            carStr="车型";
            numStr="车牌号";
            hobby="兴趣爱好";
            getNetWorker().getUserInfo(user.getToken(), "1",
                    lookUserId);
        }
    }
    // shows the layout matching the user's sex and loads the black list
    private void getBlackList(){
        // Uses the same sex test and type codes as init, so the visible layout, the black-list
        // request and the user-info request agree.
        if("男".equals(user.getSex())){
            hiscarLayout.setVisibility(View.GONE);
            hismmLayout.setVisibility(View.VISIBLE);
            getNetWorker().getBlackList(user.getToken(), "2",
                    "0");
        }else{
            hiscarLayout.setVisibility(View.VISIBLE);
            hismmLayout.setVisibility(View.GONE);
            getNetWorker().getBlackList(user.getToken(), "1",
                    "0");
        }
    }
    public void lookUserMethod(){
        // If clicked before init has run, the label and type extras are null; lookUserId comes
        // from the intent either way.
        Intent in = new Intent(mContext, LookUserInofActivity.class);
        in.putExtra("TITLENAME", title);
        in.putExtra("TYPE", type);
        in.putExtra("FIRSTSTR", carStr);
        in.putExtra("SECONDSTR", numStr);
        in.putExtra("THIRDSTR", hobby);
        in.putExtra("USERINFOID", lookUserId);
        startActivity(in);
    }
    /**
     * Rounds the loaded avatar's corners with a radius of 15 before passing the bitmap on to the
     * base setBitmap.
     */
    private class AvatarImageTask extends XtomImageTask {

        public AvatarImageTask(ImageView imageView,URL url,Object context,Size size)
        {
            super(imageView, url, context, size);
        }

        @Override
        public void setBitmap(Bitmap bitmap)
        {
            super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15f));
        }
    }

}
