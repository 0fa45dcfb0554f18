/*
 * Shows the user's message lists in a two-page ViewPager whose pages are built from server data.
 * onCreate picks a type code from the logged-in user's sex and requests page "0" of the black
 * list. The network callbacks show and hide a progress dialog, report failures in a dialog, and on
 * success build the adapter. The radio buttons and the pager keep each other in step: a radio
 * click moves the pager, and each page change recolours the buttons and sets the static
 * MyNoticAdapter.noticeType.
 */
package com.welvatro.ttdc.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.adapter.MyNoticAdapter;
import com.welvatro.ttdc.basic.BasicActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.basic.BasicHttpInformation;
import com.welvatro.ttdc.model.BlackListModel;
import com.welvatro.ttdc.model.User;
import com.welvatro.ttdc.view.BottomPopuWindow;

import java.util.ArrayList;

public class NoticeActivity extends BasicActivity {
	
	private TextView titleText;
	private Button titleRight;
	private ImageButton titleLeft;
	private RadioGroup typeRadioGroup;
	public static String noticeId;
	private ViewPager viewPager;
	HemaNetWorker netWorker;
	private ArrayList<BlackListModel> blackList;
	private MyNoticAdapter noticeAdapter;
	private User user;
	/**
	 * Type code sent with the black-list request: "2" or "1", chosen in onCreate from the user's
	 * sex.
	 */
	private String typeState;
	private BottomPopuWindow bottom_popuwindow;
	private NoticeActivity activity;
	  @Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_notice);
		super.onCreate(savedInstanceState);
		this.activity = this;
		user = BasicApplication.getInstance().getUser();
		// Any sex value other than the compared literal, including null, falls to "1".
		if ("男".equals(user.getSex())) {
			typeState = "2";
		} else {
			typeState = "1";
		}
		// Every black-list request goes through this method; the first one asks for page "0".
		getBlackList("0");
		
	}
	   @Override
	protected void onResume() {
		super.onResume();
	}
	   /**
		 * 访问给网络获取黑名单
		 */
		private void getBlackList(String page) {
			// The reply is routed by its BLACK_LIST tag to callBeforeDataBack, callAfterDataBack
			// and the success or failure callbacks below.
			getNetWorker().getBlackList(user.getToken(), typeState,page);
		}
		private void initData(){
			
			// Depends on findView having already set viewPager and titleRight. Each successful
			// response builds a new adapter over the current blackList and replaces the old one.
			noticeAdapter = new MyNoticAdapter(activity, getParams(),titleRight,blackList);
			viewPager.setAdapter(noticeAdapter);
			
			
		}
		/**
		 * List order gives page order. Page 0 gets type "3" and page 1 gets "1", the same codes
		 * onPageSelected writes to noticeType.
		 */
		private ArrayList<MyNoticAdapter.Params> getParams() {
			ArrayList<MyNoticAdapter.Params> list = new ArrayList<MyNoticAdapter.Params>();
				list.add(new MyNoticAdapter.Params("3","0"));
				list.add(new MyNoticAdapter.Params("1","0"));
			return list;
		}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case BLACK_LIST:
			// Paired with cancelProgressDialog in callAfterDataBack, so the dialog stays up only
			// while the request is in flight.
			this.showProgressDialog("加载中请稍候！");
			break;

		default:
			break;
		}
	}
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case BLACK_LIST:
			this.cancelProgressDialog();
			break;

		default:
			break;
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case BLACK_LIST:
			String page = netTask.getParams().get(
					"page");
			HemaPageArrayResult<BlackListModel> bResult = (HemaPageArrayResult<BlackListModel>) baseResult;
			// The list is replaced, not appended, so only the latest response's objects reach the
			// adapter.
			blackList = null;
			blackList = bResult.getObjects();
			initData();
			break;

		default:
			break;
		}
	}
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case BLACK_LIST:
			// Shows the server's own message. callBackForGetDataFailed covers requests that got no
			// usable reply.
			showTextDialog(baseResult.getMsg());
			break;

		default:
			break;
		}
	}
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case BLACK_LIST:
			showTextDialog("加载失败请重试！");
			break;

		default:
			break;
		}
	}
	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		typeRadioGroup = (RadioGroup) findViewById(R.id.message_radiogroup);
		viewPager = (ViewPager) findViewById(R.id.message_viewpager);
	}

	@Override
	protected void getExras() {
		
	}

	@Override
	protected void setListener() {
		titleText.setText("消息管理");
		titleLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		titleRight.setBackgroundResource(R.drawable.notice_right_butt);
		FrameLayout.LayoutParams buttonParams = (FrameLayout.LayoutParams) titleRight.getLayoutParams();
		// LayoutParams sizes are raw pixels (83 by 26, with a 28 px right margin), so the button's
		// size changes with screen density.
		buttonParams.width = 83;
		buttonParams.height = 26;
		buttonParams.rightMargin = 28;
		((RadioButton)typeRadioGroup.findViewById(R.id.message_radio_butt_first)).setTextColor(Color.parseColor("#ffffff"));
		((RadioButton)typeRadioGroup.findViewById(R.id.message_radio_butt_second)).setTextColor(Color.parseColor("#2ecc71"));
		// Matches page 0, which the pager shows first, so noticeType is correct before any page
		// change.
		MyNoticAdapter.noticeType = "3";
		((RadioButton)typeRadioGroup.findViewById(R.id.message_radio_butt_first)).setOnClickListener(new RadioBttonListener());
		((RadioButton)typeRadioGroup.findViewById(R.id.message_radio_butt_second)).setOnClickListener(new RadioBttonListener());
		// The limit of 100 is far above the two pages, so neither page is destroyed while swiping.
		viewPager.setOffscreenPageLimit(100);
		viewPager.setOnPageChangeListener(new PageChangeListener());

	}
	private class PageChangeListener implements OnPageChangeListener{

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int choosePage) {
			// Page 0 highlights the first button in white and sets type "3". Page 1 reverses the
			// colours and sets "1". Other indices change nothing.
			switch (choosePage) {
			case 0:
				typeRadioGroup.check(R.id.message_radio_butt_first);
				((RadioButton)typeRadioGroup.findViewById(R.id.message_radio_butt_first)).setTextColor(Color.parseColor("#ffffff"));
				((RadioButton)typeRadioGroup.findViewById(R.id.message_radio_butt_second)).setTextColor(Color.parseColor("#2ecc71"));
				MyNoticAdapter.noticeType = "3";
				break;
			case 1:
				typeRadioGroup.check(R.id.message_radio_butt_second);
				((RadioButton)typeRadioGroup.findViewById(R.id.message_radio_butt_first)).setTextColor(Color.parseColor("#2ecc71"));
				((RadioButton)typeRadioGroup.findViewById(R.id.message_radio_butt_second)).setTextColor(Color.parseColor("#ffffff"));
				MyNoticAdapter.noticeType = "1";
				break;

			default:
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		
	}

	private class RadioBttonListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.message_radio_butt_first:
				// setCurrentItem fires onPageSelected when the page changes, and that callback
				// does the checking and recolouring.
				viewPager.setCurrentItem(0);
				break;
			case R.id.message_radio_butt_second:
				viewPager.setCurrentItem(1);
				break;


			default:
				break;
			}
		}

	};
	private OnClickListener operatePopuOnClick = new OnClickListener() {
		public void onClick(View v) {
			// The popup is dismissed on any click in it, so bottom_popuwindow must already have
			// been created by showOperatePopu.
			bottom_popuwindow.dismiss();
			switch (v.getId()) {


			default:
				break;

			}

		}
	};
	public void showOperatePopu() {
		// A new popup is built on each call with two option labels, then anchored to the bottom
		// centre of the window holding titleText.
		bottom_popuwindow = new BottomPopuWindow(mContext,
				operatePopuOnClick, new String[] { "清空", "全部设为已读"}, false);// 底部弹出菜单
		bottom_popuwindow.showAtLocation(titleText, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);

	}
}
