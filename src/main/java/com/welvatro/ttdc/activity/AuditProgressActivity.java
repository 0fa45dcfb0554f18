/*
 * Shows a paged list of audit records fetched from the server and lets the user pull to refresh,
 * load more, re-apply or log in again. onCreate requests page "0", and server replies arrive in
 * the callBackFor methods. Those methods merge the results into auditBeans and call freshData to
 * bind the list. StartListener holds the current page number, which the failure callbacks roll
 * back after a failed load-more. The title's back button starts a fresh login, whose result
 * decides whether to open SidarActivity or just close this screen.
 */
package com.welvatro.ttdc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.adapter.AproveAuditAdapter;
import com.welvatro.ttdc.basic.BasicActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.basic.BasicHttpInformation;
import com.welvatro.ttdc.model.AproveAuditBean;
import com.welvatro.ttdc.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class AuditProgressActivity extends BasicActivity {
	private TextView titleText;
	private ImageButton titleLeft;
	private Button titleRight;
	private TextView serviceText;
	private Button auditAgain;
	private LinearLayout bottom_layout;
	private XtomRefreshLoadmoreLayout loadlayout;
	private XtomListView listView;
	private AproveAuditAdapter aproveAuditAdapter;
	private ProgressBar progressBar;
	/**
	 * Shared with the adapter created in freshData, so it is cleared and appended in place rather
	 * than replaced.
	 */
	private ArrayList<AproveAuditBean> auditBeans = new ArrayList<AproveAuditBean>();
	private AproveAuditBean aproveBean;
	private int page = 0;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the view fields are used only after that
		// call returns.
		setContentView(R.layout.activity_audit_progress);
		super.onCreate(savedInstanceState);
		progressBar.setVisibility(View.GONE);
		loadlayout.setVisibility(View.VISIBLE);
		user = BasicApplication.getInstance().getUser();
		// Loads the first page directly; StartListener's counter also starts at 0, so the first
		// load-more asks for page 1.
		getAuditMessage("0");
	}

	private void getAuditMessage(String page) {
		getNetWorker().applyAudit(user.getToken(), page);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
		switch (information) {

			default:
				break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
		switch (information) {
			// Swaps the progress bar for the list once an audit-list reply is back.
			case APPLY_LIST:
				progressBar.setVisibility(View.GONE);
				loadlayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	@SuppressWarnings({ "unchecked", "unused" })
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
		switch (information) {

			case CLIENT_LOGIN:
				HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
				// This local user shadows the field, so only the application's copy is updated
				// here and the field keeps its old value.
				User user = uResult.getObjects().get(0);
				BasicApplication.getInstance().setUser(user);
				XtomSharedPreferencesUtil.save(mContext, "FIRSTINTER", "true");
				String level = user.getLevel();
				// Level "0" only closes this screen; the break leaves the switch, so SidarActivity
				// is not opened.
				if ("0".equals(level)) {
					finish();
					break;
				}
				Intent intent_car = new Intent(mContext, SidarActivity.class);
				startActivity(intent_car);
				finish();
				break;
			case APPLY_LIST:
				// The page sent with the request tells whether this reply is a refresh ("0") or a
				// load-more.
				String page = netTask.getParams().get("page");
				HemaPageArrayResult<AproveAuditBean> bResult = (HemaPageArrayResult<AproveAuditBean>) baseResult;
				ArrayList<AproveAuditBean> audits = bResult.getObjects();
				// Status "2" shows the bottom bar for re-applying
				if (audits.size() > 0 && "2".equals(audits.get(0).getStatus()))
					bottom_layout.setVisibility(View.VISIBLE);
				// A refresh replaces the list and allows load-more only when a full page came
				// back. For example, with a system page size of 10, a reply of 7 records disables
				// load-more and a reply of 10 enables it.
				if ("0".equals(page)) {
					loadlayout.refreshSuccess();
					auditBeans.clear();
					auditBeans.addAll(audits);
					BasicApplication application = BasicApplication
							.getInstance();
					int sysPagesize = application.getSysInitInfo()
							.getSys_pagesize();
					if (auditBeans.size() < sysPagesize)
						loadlayout.setLoadmoreable(false);
					else
						loadlayout.setLoadmoreable(true);
				} else {
					loadlayout.loadmoreSuccess();
					// An empty load-more page is treated as the end: load-more is switched off and
					// a toast is shown.
					if (audits.size() > 0)
						auditBeans.addAll(audits);
					else {
						loadlayout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(this, "已经到最后啦");
					}
				}
				freshData();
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
			case CLIENT_LOGIN:
				finish();
				break;
			case APPLY_LIST:
				String page = netTask.getParams().get("page");
				// A failed refresh still binds the list, so the adapter gets attached even when no
				// data arrived.
				if ("0".equals(page)) {
					loadlayout.refreshFailed();
					freshData();
				} else {
					loadlayout.loadmoreFailed();
					((StartListener) loadlayout.getOnStartListener()).currentPage--;
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
		switch (information) {
			// A failed login closes the screen, the same as a server-reported login failure.
			case CLIENT_LOGIN:
				finish();
				break;
			case APPLY_LIST:
				String page = netTask.getParams().get("page");
				if ("0".equals(page)) {
					loadlayout.refreshFailed();
					freshData();
				} else {
					loadlayout.loadmoreFailed();
					((StartListener) loadlayout.getOnStartListener()).currentPage--;
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void findView() {
		titleText = (TextView) this.findViewById(R.id.text_title);
		titleLeft = (ImageButton) this.findViewById(R.id.button_title_left);
		titleRight = (Button) this.findViewById(R.id.button_title_right);
		serviceText = (TextView) this
				.findViewById(R.id.info_aprove_again_service_text);
		auditAgain = (Button) this.findViewById(R.id.info_aprove_again_butt);
		bottom_layout = (LinearLayout) this
				.findViewById(R.id.audit_bottom_layout);
		loadlayout = (XtomRefreshLoadmoreLayout) this
				.findViewById(R.id.info_aprove_refresh_Loadmore_Layout);
		progressBar = (ProgressBar) this
				.findViewById(R.id.info_aprove_progressbar);
		listView = (XtomListView) this.findViewById(R.id.info_aprove_listview);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		titleText.setText("认证进度");
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Log in again; the login result decides where to go next
				getNetWorker().clientLogin(user.getMobile(),
						XtomSharedPreferencesUtil.get(mContext, "LOGINCODE"),
						"2");
			}
		});
		titleRight.setVisibility(View.GONE);
		auditAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The saved USERSEX value picks OwnerActivity or MMActivity; both get the same two
				// audit extras, and this screen closes afterwards.
				if ("男".equals(XtomSharedPreferencesUtil
						.get(mContext, "USERSEX"))) {
					Intent intent_Owner = new Intent(mContext,
							OwnerActivity.class);
					intent_Owner.putExtra("JUDGEAUDITSTATE", "2");
					intent_Owner.putExtra("JUDGEAUDITTYPE", "1");
					startActivity(intent_Owner);
				} else {
					Intent intent_Mm = new Intent(mContext, MMActivity.class);
					intent_Mm.putExtra("JUDGEAUDITSTATE", "2");
					intent_Mm.putExtra("JUDGEAUDITTYPE", "1");
					startActivity(intent_Mm);
				}
				finish();
			}
		});
		serviceText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ContactUsActivity.class);
				startActivity(it);
			}
		});
		// Stays hidden until a reply arrives whose first record has status "2".
		bottom_layout.setVisibility(View.GONE);
		loadlayout.setOnStartListener(new StartListener());
	}

	/**
	 * Builds the adapter over auditBeans on the first call; later calls only notify it that the
	 * list changed.
	 */
	private void freshData() {
		if (aproveAuditAdapter == null) {
			aproveAuditAdapter = new AproveAuditAdapter(this, auditBeans);
			aproveAuditAdapter.setEmptyString("没有符合条件的数据");
			listView.setAdapter(aproveAuditAdapter);
		} else {
			aproveAuditAdapter.setEmptyString("没有符合条件的数据");
			aproveAuditAdapter.notifyDataSetChanged();
		}
	}

	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
		/**
		 * Boxed counter raised by onStartLoadmore and decremented from the outer activity's
		 * failure callbacks.
		 */
		private Integer currentPage = 0;

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// A refresh always restarts from page 0.
			currentPage = 0;
			getAuditMessage(currentPage.toString());
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			currentPage += 1;
			getAuditMessage(currentPage.toString());
		}
	}
}
