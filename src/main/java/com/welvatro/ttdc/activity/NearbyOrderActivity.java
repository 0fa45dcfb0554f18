/*
 * Shows a paged list of nearby ride orders around the location saved in shared preferences and
 * lets the user grab one. onCreate requests the first page, and the network callbacks, split by
 * BOLG_LIST and BOLG_GET, replace or extend nearByList and redraw it through freshData. The
 * refresh/load-more layout drives paging through StartListener, whose page counter is stepped back
 * when a load-more fails. rushOrder stores the chosen order and row before sending the grab
 * request, so the BOLG_GET success dialog can open that order or drop that row.
 */
package com.welvatro.ttdc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.adapter.NearByOrderAdapter;
import com.welvatro.ttdc.basic.BasicActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.basic.BasicHttpInformation;
import com.welvatro.ttdc.basic.BasicUtil;
import com.welvatro.ttdc.model.NearByOrderModel;
import com.welvatro.ttdc.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class NearbyOrderActivity extends BasicActivity {
	private int page = 0;
	private String longtitude;// 经度
	private String latitude;// 纬度

	private ImageButton titleLeft;
	private Button titleRight;
	private TextView titleText;

	private XtomRefreshLoadmoreLayout loadlayout;
	private ProgressBar progressBar;
	private NearByOrderAdapter adapter;
	private XtomListView listView;
	private User user;
	private String orderId;
	private int removePosition;
	private ArrayList<NearByOrderModel> nearByList = new ArrayList<NearByOrderModel>();
	/**
	 * Set at the end of onCreate and handed to the adapter when freshData first builds it, which
	 * only happens from a network callback.
	 */
	private Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// progressBar and loadlayout are used right after super.onCreate without being looked up
		// here, so the layout must be set before it for the base class to bind them.
		setContentView(R.layout.list_view_refresh_hava_top);
		super.onCreate(savedInstanceState);
		progressBar.setVisibility(View.GONE);
		loadlayout.setVisibility(View.VISIBLE);
		user = BasicApplication.getInstance().getUser();
		// Page "0" is what the BOLG_LIST handlers treat as a refresh that replaces the list.
		getNearByCar("0");
		activity=this;
	}

	// 获取列表数据

	private void getNearByCar(String page) {
		getNetWorker().getNearByCar(user.getToken(), longtitude, latitude, page);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		// Only the list request shows a progress dialog; the grab request runs without one.
		switch (information) {
		case BOLG_LIST:
			showProgressDialog("玩命加载中");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {

		case BOLG_LIST:

		{
			cancelProgressDialog();
			progressBar.setVisibility(View.GONE);
			loadlayout.setVisibility(View.VISIBLE);
		}

			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case BOLG_LIST:
			// The page is read back from the request's own params, so each reply is handled by the
			// page it answered, not by the listener's current counter.
			String page = netTask.getParams().get("page");
			HemaPageArrayResult<NearByOrderModel> bResult = (HemaPageArrayResult<NearByOrderModel>) baseResult;
			ArrayList<NearByOrderModel> lists = bResult.getObjects();
			if ("0".equals(page)) {
				loadlayout.refreshSuccess();
				nearByList.clear();
				nearByList.addAll(lists);
				int sysPagesize = BasicApplication.getInstance().getSysInitInfo().getSys_pagesize();
				// With a page size of 10, a first page of 7 rows turns load-more off; exactly 10
				// leaves it on, and a later empty page turns it off below.
				if (nearByList.size() < sysPagesize) {
					loadlayout.setLoadmoreable(false);
				} else {
					loadlayout.setLoadmoreable(true);
				}

			} else {
				loadlayout.loadmoreSuccess();
				// A later page that is null or empty ends paging and tells the user the end was
				// reached.
				if (lists != null && lists.size() > 0) {
					nearByList.addAll(lists);
				} else {
					loadlayout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(this, "已经到最后啦");
				}

			}

			freshData();
			break;
			case BOLG_GET:
                // The dialog's negative choice removes the grabbed row at removePosition; the
                // positive one opens MyorderActivity with the stored order id and closes this
                // screen.
                BasicUtil basicUtil=new BasicUtil(){
                    @Override
                    public void negativeMethod() {
                        super.negativeMethod();
                        nearByList.remove(removePosition);
                        adapter.notifyDataSetChanged();

                    }

                    @Override
                    public void positiveMethod() {
                        super.positiveMethod();
                        Intent itent=new Intent(mContext,MyorderActivity.class);
                        itent.putExtra("ORDERID",orderId);
                        startActivity(itent);
                        finish();

                    }
                };
                // Assigned through the class, so the color also applies to dialogs shown through
                // BasicUtil afterwards.
                BasicUtil.POSITIVE_BUTT_COLOR="#2ecc71";
                basicUtil.showPosiNegativeDialog(mContext,"抢单成功要查看订单信息吗");

				break;
		}
	}

	/**
	 * The adapter is built once and keeps nearByList itself, so later changes to that list only
	 * need a notify to appear.
	 */
	private void freshData() {
		if (adapter == null) {
			adapter = new NearByOrderAdapter(this, nearByList,activity);
			adapter.setEmptyString("没有符合条件的数据");
			listView.setAdapter(adapter);
		} else {
			adapter.setEmptyString("没有符合条件的数据");
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case BOLG_LIST:
			String page = netTask.getParams().get("page");
			// A failed first page still calls freshData so the empty-state text can show.
			if ("0".equals(page)) {
				loadlayout.refreshFailed();
				freshData();
			} else {
				// Stepping the counter back makes the next load-more ask for the same page again:
				// if page 2 fails, the counter returns to 1 and the retry requests 2.
				loadlayout.loadmoreFailed();
				((StartListener) loadlayout.getOnStartListener()).currentPage--;

			}

			break;
			case BOLG_GET:
				showTextDialog(baseResult.getMsg());
				break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case BOLG_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				loadlayout.refreshFailed();
				freshData();
			} else {
				loadlayout.loadmoreFailed();
				((StartListener) loadlayout.getOnStartListener()).currentPage--;

			}
			break;
			case BOLG_GET:

				// On a network failure for the grab request a fixed message says the order was
				// already taken.
				showTextDialog("订单已被抢");
				break;
		}
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		loadlayout = (XtomRefreshLoadmoreLayout) findViewById(R.id.info_aprove_refresh_Loadmore_Layout);
		progressBar = (ProgressBar) findViewById(R.id.info_aprove_progressbar);
		listView = (XtomListView) findViewById(R.id.info_aprove_listview);
		// The failure handlers cast getOnStartListener back to StartListener, so this must stay
		// the layout's listener.
		loadlayout.setOnStartListener(new StartListener());
	}

	@Override
	protected void getExras() {
		// Coordinates come from shared preferences, not from the launching intent.
		longtitude = XtomSharedPreferencesUtil.get(mContext, "longtitude");
		latitude = XtomSharedPreferencesUtil.get(mContext, "latitude");
	}

	@Override
	protected void setListener() {
		titleText.setText("附近搭车");
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setVisibility(View.GONE);
	}

	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
		/**
		 * Starts at 0 to match the first page requested in onCreate.
		 */
		private Integer currentPage = 0;

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			currentPage = 0;
			getNearByCar(currentPage.toString());

		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// Load-more advances the counter before sending, so failures roll it back in the
			// callbacks above.
			currentPage = currentPage + 1;
			getNearByCar(currentPage.toString());
		}
	}
	/**
	 * Records the order id and its position in nearByList, so that the BOLG_GET reply can open
	 * that order or remove that row. position must be a current index into nearByList.
	 */
	public void rushOrder(String id,int position){
		orderId=id;
		removePosition=position;
		getNetWorker().rushOrder(user.getToken(),id);

	}

}
