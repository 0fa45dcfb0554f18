/*
 * Shows the user's orders in a list, one row per MyOrdersModel, and shows an empty view when the
 * list is null or empty. For each row, getView copies the order's contact fields into the shared
 * userInfo field. setData then fills in the date, the places and the other party's details, and
 * binds handlers for cancelling, chatting, calling and opening the other party's profile. Which
 * party a row shows depends on the sex of the user read once in the constructor: a user whose sex
 * is "男" sees the MM side, and anyone else sees the driver side. setData writes the label fields
 * title, type, carStr, numStr and hobby, and lookUserMethod reads them later when a row is tapped.
 */
package com.welvatro.ttdc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.activity.LookUserInofActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.basic.BasicNetWorker;
import com.welvatro.ttdc.basic.BasicUtil;
import com.welvatro.ttdc.chat.ChatPrivateActivity;
import com.welvatro.ttdc.model.MyOrdersModel;
import com.welvatro.ttdc.model.User;
import com.welvatro.ttdc.model.UserInfoModel;
import com.welvatro.ttdc.view.MyCircleImagView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.exception.DataParseException;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.util.XtomImageUtil;

/**
 * @Classname NowOrderAdapter
 */
public class NowOrderAdapter extends HemaAdapter {
    /**
     * This is the caller's own list object. The cancel handler removes entries from it in place,
     * so the caller sees those removals too.
     */
    private ArrayList<MyOrdersModel> orderLists;
    private Activity activity;
    private String orderId;
    private BasicNetWorker netWorker;
    /**
     * The logged-in user is read once at construction. Its sex picks each row's layout, and its
     * token is sent with the cancel request.
     */
    private User user;
    /**
     * Rebuilt from each order in getView and read by setData for that same row. It is null until
     * the first row is built.
     */
    private UserInfoModel userInfo;
    /**
     * Written by setData from the user's sex and passed as extras by lookUserMethod. Because every
     * row reads the same stored user, every row that reaches these lines writes the same values.
     */
    private String type, carStr, numStr, hobby;
    private String title;

    /**
     * netWorker is cast to BasicNetWorker without a check, so any other HemaNetWorker type throws
     * ClassCastException here.
     */
    public NowOrderAdapter(Activity mContext, ArrayList<MyOrdersModel> list, HemaNetWorker netWorker) {
        super(mContext);
        this.orderLists = list;
        this.activity = mContext;
        this.imageWorker = new XtomImageWorker(mContext);
        this.netWorker = (BasicNetWorker) netWorker;
        user = BasicApplication.getInstance().getUser();
        userInfo = null;
    }

    @Override
    public int getCount() {
        // Returns 1 for a null or empty list so the list asks for exactly one row, which getView
        // answers with the empty view. For example, 0 orders gives 1 and 5 orders gives 5.
        int count = orderLists == null ? 0 : orderLists.size();
        return count == 0 ? 1 : orderLists.size();
    }

    @Override
    public boolean isEmpty() {
        // Reports the real emptiness, unlike getCount. getView relies on it to choose the empty
        // view.
        int count = orderLists == null ? 0 : orderLists.size();
        return count == 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The single placeholder row lands here, so orderLists.get is never called on an empty
        // list.
        if (isEmpty()) {
            return getEmptyView(parent);
        }
        NHolder nholder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_paper_my_order_left, null);
            nholder = new NHolder();
            findView(convertView, nholder);
            // The holder is stored under R.id.TAG_VIEWHOLDER so that a recycled row skips the
            // findViewById lookups.
            convertView.setTag(R.id.TAG_VIEWHOLDER, nholder);
        } else {
            nholder = (NHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
        }
        final MyOrdersModel order = orderLists.get(position);
        try {
            // Copies the order's nickname, avatar, mobile, car, age and hobby into a fresh model
            // for setData. If the constructor or a setter throws DataParseException, userInfo
            // keeps whatever it held before.
            userInfo = new UserInfoModel(null);
            userInfo.setNickname(order.getNickname());
            userInfo.setAvatar(order.getAvatar());
            userInfo.setMobile(order.getMobile());
            userInfo.setCartype(order.getCartype());
            userInfo.setCarnumber(order.getCarnumber());
            userInfo.setAge(order.getAge());
            userInfo.setHobby(order.getHobby());
        } catch (DataParseException e) {
            e.printStackTrace();
        }
        setData(position, nholder, order);
        return convertView;
    }

    /**
     * 设置数据
     *
     * @param position
     * @param nholder
     * @param order
     */
    private void setData(final int position, NHolder nholder, final MyOrdersModel order) {
        // findView hides this layout when a row is inflated, so every bound row shows it here.
        nholder.mmOrderLayout.setVisibility(View.VISIBLE);
        nholder.mmOrderDate.setText(order.getOdderdate());
        nholder.mmOrderStartLocation.setText(order.getFrom());
        nholder.mmOrderEndLocation.setText(order.getTo());
        orderId = order.getId();
        //取消
        nholder.mmCancleOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button of this dialog sends the cancel and drops the row; the
                // negative button does nothing beyond the base behaviour.
                BasicUtil basictutil = new BasicUtil() {
                    @Override
                    public void negativeMethod() {
                        super.negativeMethod();
                    }

                    @Override
                    public void positiveMethod() {
                        super.positiveMethod();
                        //取消订单请求
                        netWorker.mmCancleOrder(user.getToken(), order.getId());
                        orderLists.remove(order);
                        notifyDataSetChanged();
                    }

                };
                // This colour is a static field shared by every BasicUtil dialog, so it is set
                // again before each show.
                BasicUtil.POSITIVE_BUTT_COLOR = "#2ecc71";
                basictutil.showPosiNegativeDialog(mContext, "确定取消订单吗");
            }

        });
        // With no user info, a row gets only its date, places and cancel listener; the avatar, the
        // panels and the other listeners are left as they were.
        if (userInfo == null) {
            return;
        }

        try {
            // This local worker shadows the imageWorker field of the same name.
            XtomImageWorker imageWorker = new XtomImageWorker(mContext);
            // An avatar string that is not a valid URL is caught here. The avatar is then not
            // loaded, and the default image replaces any earlier one of a recycled view.
            URL url = new URL(userInfo.getAvatar());
            // AvatarImageTask rounds the bitmap's corners before it reaches the circular avatar
            // view.
            XtomImageTask task = new AvatarImageTask(nholder.carAvatar, url, mContext, null);
            imageWorker.loadImage(task);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            nholder.carAvatar.setImageResource(R.drawable.img_default_avatar);
        }
        nholder.carNick.setText(userInfo.getNickname());
        // For a "男" user the cancel block is always hidden, and the panel shows the MM's age in
        // the first value slot and her hobby in the second.
        if ("男".equals(user.getSex())) {// 男用户查看MM信息,隐藏取消，显示信息栏
            nholder.mmCancleLayout.setVisibility(View.GONE);
            nholder.carLayout.setVisibility(View.VISIBLE);
            title = "MM信息";
            type = "2";//1是车主，2是MM
            carStr = "年龄";
            numStr = "兴趣爱好";
            hobby = "";
            nholder.textFirst.setText("年龄");
            nholder.textSecond.setText("兴趣爱好");
            nholder.setTextFirst.setText(userInfo.getAge());
            nholder.setTextSecond.setText(userInfo.getHobby());
            nholder.carNick.setTextColor(Color.parseColor("#f96d6c"));
        } else {
            // For example, a driver id of "0" shows the cancel block instead of the contact panel,
            // while any other id, such as "17", shows the panel.
            if (!"0".equals(order.getDriver_id())) {//有司机，有大按钮，不然显示取消订单
                nholder.mmCancleLayout.setVisibility(View.GONE);
                nholder.carLayout.setVisibility(View.VISIBLE);
            } else {
                nholder.mmCancleLayout.setVisibility(View.VISIBLE);
                nholder.carLayout.setVisibility(View.GONE);
            }
            title = "车主信息";
            type = "1";
            carStr = "车型";
            numStr = "车牌号";
            hobby = "兴趣爱好";
            // The car number fills the first value slot and the car type the second. This branch
            // sets no label text.
            nholder.setTextFirst.setText(userInfo.getCarnumber());
            nholder.setTextSecond.setText(userInfo.getCartype());
            nholder.carNick.setTextColor(Color.parseColor("#2ecc71"));
        }
        // All three areas open the same profile screen for this row's position.
        nholder.lookUserLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lookUserMethod(position);

            }
        });
        nholder.lookfirstLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lookUserMethod(position);

            }
        });
        nholder.lookSecondLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lookUserMethod(position);

            }
        });
        nholder.smsImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chat target is the MM's id for a "男" user and the driver's id otherwise. The
                // row is read again from orderLists by position when the icon is tapped.
                Intent intent = new Intent(mContext, ChatPrivateActivity.class);
                if ("男".equals(user.getSex())) {
                    intent.putExtra("to_client_id", orderLists.get(position).getMm_id());
                } else {
                    intent.putExtra("to_client_id", orderLists.get(position).getDriver_id());
                }
                intent.putExtra("to_nickname", orderLists.get(position).getNickname());
                intent.putExtra("to_avatar", orderLists.get(position).getAvatar());
                mContext.startActivity(intent);

            }
        });
        nholder.calImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog shows the number, and confirming dials it directly with ACTION_CALL,
                // which Android allows only with the CALL_PHONE permission.
                BasicUtil basictutil = new BasicUtil() {
                    @Override
                    public void negativeMethod() {
                        super.negativeMethod();
                    }

                    @Override
                    public void positiveMethod() {
                        super.positiveMethod();
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                                .parse("tel:" + orderLists.get(position).getMobile()));
                        mContext.startActivity(intent);
                    }

                };
                BasicUtil.POSITIVE_BUTT_COLOR = "#2ecc71";
                basictutil.showPosiNegativeDialog(mContext, orderLists.get(position).getMobile());
            }

        });
    }

    /**
     * Passes the label extras left by the last setData together with the id of the row at
     * position: the MM's id for a "男" user, else the driver's. It then finishes the host activity,
     * so returning from the profile does not land back on this list.
     */
    public void lookUserMethod(final int position) {
        Intent in = new Intent(mContext, LookUserInofActivity.class);
        in.putExtra("TITLENAME", title);
        in.putExtra("TYPE", type);
        in.putExtra("FIRSTSTR", carStr);
        in.putExtra("SECONDSTR", numStr);
        in.putExtra("THIRDSTR", hobby);
        if ("男".equals(user.getSex())) {
            in.putExtra("USERINFOID", orderLists.get(position).getMm_id());
        } else {
            in.putExtra("USERINFOID", orderLists.get(position).getDriver_id());
        }
        mContext.startActivity(in);
        activity.finish();

    }

    /**
     * 绑定订单条目的控件
     *
     * @param view
     * @param nholder
     */
    public void findView(View view, NHolder nholder) {
        // The message text, the order layout and the contact panel all start hidden, and setData
        // shows what each row needs.
        nholder.mmOrderMsg = (TextView) view.findViewById(R.id.my_order_text_msg);
        nholder.mmOrderMsg.setVisibility(View.GONE);
        nholder.mmOrderDate = (TextView) view.findViewById(R.id.my_order_date);
        nholder.mmOrderStartLocation = (TextView) view.findViewById(R.id.my_order_start_location);
        nholder.mmOrderEndLocation = (TextView) view.findViewById(R.id.my_order_end_location);
        nholder.mmCancleOrder = (Button) view.findViewById(R.id.my_order_cancle_order);
        nholder.mmOrderLayout = (LinearLayout) view.findViewById(R.id.my_order_mm_layout);
        nholder.mmOrderLayout.setVisibility(View.GONE);
        nholder.mmCancleLayout = (LinearLayout) view.findViewById(R.id.my_order_cancle_layout);

        nholder.carLayout = (LinearLayout) view.findViewById(R.id.my_order_car_layout);
        nholder.carLayout.setVisibility(View.GONE);
        nholder.carAvatar = (MyCircleImagView) view.findViewById(R.id.my_order_car_avatar);
        nholder.lookUserLayout = (RelativeLayout) view.findViewById(R.id.order_look_user_yaout);
        nholder.lookfirstLayout = (RelativeLayout) view.findViewById(R.id.order_user_message_first_layout);
        nholder.lookSecondLayout = (RelativeLayout) view.findViewById(R.id.order_user_message_second_layout);
        nholder.carNick = (TextView) view.findViewById(R.id.my_order_user_nick);
        nholder.smsImage = (ImageView) view.findViewById(R.id.my_order_car_sms);
        nholder.calImage = (ImageView) view.findViewById(R.id.my_order_car_call);
        nholder.textFirst = (TextView) view.findViewById(R.id.my_order_car_num);
        nholder.setTextFirst = (TextView) view.findViewById(R.id.my_order_set_car_num);
        nholder.textSecond = (TextView) view.findViewById(R.id.my_order_car_style);
        nholder.setTextSecond = (TextView) view.findViewById(R.id.my_order_set_car_style);
    }

    /**
     * Views of one order row, filled in by findView and kept on the row under R.id.TAG_VIEWHOLDER.
     */
    public class NHolder {
        private LinearLayout carLayout;
        private LinearLayout mmCancleLayout;
        private LinearLayout mmOrderLayout;
        private TextView mmOrderMsg, mmOrderStartLocation, mmOrderEndLocation, mmOrderDate;
        private ImageView smsImage, calImage;
        private Button mmCancleOrder;
        private TextView carNick;
        private MyCircleImagView carAvatar;
        private TextView textFirst, textSecond, setTextFirst, setTextSecond;
        private RelativeLayout lookUserLayout, lookfirstLayout, lookSecondLayout;
    }

    /**
     * Created in the constructor; setData loads avatars through a worker of its own.
     */
    public XtomImageWorker imageWorker;

    private class AvatarImageTask extends XtomImageTask {

        public AvatarImageTask(ImageView view, URL url, Object object, XtomImageTask.Size size) {
            super(view, url, object, size);
        }

        @Override
        public void setBitmap(Bitmap bitmap) {
            // Rounds the loaded bitmap's corners with a radius of 15 before the base class sets it
            // on the view.
            bitmap = XtomImageUtil.getRoundedCornerBitmap(bitmap, 15f);
            super.setBitmap(bitmap);
        }
    }

}
