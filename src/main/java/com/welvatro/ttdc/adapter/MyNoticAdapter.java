/*
 * Drives a ViewPager of notice lists, with one pull-to-refresh list inflated per page. Pages whose
 * keytype is "3" are built from the local chat database by refreshData and rebuilt whenever
 * ChatFresh reports a change. Other pages ask the server for notices one page number at a time
 * through their own BasicNetWorker, whose OnTaskExecuteListener fills that page's list. A page's
 * first load starts when setPrimaryItem first sees it. The title button's popup either updates the
 * local database or sends an operate request, using fields that point at page 0's view and at the
 * most recently inflated page's worker and list.
 */
package com.welvatro.ttdc.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.welvatro.hm_FrameWork.HemaActivity;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.chat.ChatFresh;
import com.welvatro.hm_FrameWork.chat.FirPagCount;
import com.welvatro.hm_FrameWork.chat.FirPagDBClient;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.activity.SidarActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.basic.BasicHttpInformation;
import com.welvatro.ttdc.basic.BasicNetTaskExecuteListener;
import com.welvatro.ttdc.basic.BasicNetWorker;
import com.welvatro.ttdc.fragment.MapFragment;
import com.welvatro.ttdc.model.BlackListModel;
import com.welvatro.ttdc.model.NoticeModel;
import com.welvatro.ttdc.model.User;
import com.welvatro.ttdc.view.BottomPopuWindow;

import java.util.ArrayList;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MyNoticAdapter extends PagerAdapter implements ChatFresh.ChatFreshListener {
	private Activity activity;
	private ArrayList<Params> paramsList;
	private User user;
	private Button titleRight;
	/**
	 * View of page 0, set in setPrimaryItem. refreshData reads its widgets, so page 0 must have
	 * become primary before any local refresh or ChatFresh callback runs.
	 */
	private View nowView;

	/**
	 * Shared by every instance. "3" makes the title popup act on the local chat database; any
	 * other value sends the operation to the server. NoticeActivity sets it to the page shown.
	 */
	public static String noticeType = "3";
	public static int choosePosition;
	/**
	 * Created lazily by refreshData. The popup's local-database branches use it too, so they rely
	 * on refreshData having run first.
	 */
	private FirPagDBClient firPagDBClient;
	private ArrayList<FirPagCount> counts;
	private HemaNetWorker netWorker;
	/**
	 * The list behind leftnoticeAdapter. It is cleared and refilled rather than replaced, so the
	 * adapter keeps seeing the same instance.
	 */
	private ArrayList<NoticeModel> newNotices;

	/**
	 * Static, but assigned through the constructor, so every instance uses the list passed to the
	 * latest constructor. refreshData leaves out senders on it and deletes their rows.
	 */
	private static ArrayList<BlackListModel> blackList;
	/**
	 * Zero means refreshData replaces the local list. A higher value marks a load-more.
	 */
	private int newpage;

	private NoticeAdapter leftnoticeAdapter;

	public MyNoticAdapter(Activity activity, ArrayList<Params> paramsList,
			Button titleRight, ArrayList<BlackListModel> blackList) {
		super();
		this.activity = activity;
		this.paramsList = paramsList;
		user = BasicApplication.getInstance().getUser();
		this.titleRight = titleRight;
		this.blackList = blackList;
		counts = new ArrayList<FirPagCount>();
		newNotices = new ArrayList<NoticeModel>();
		newpage = 0;
		// After this registration, every ChatFresh notification calls chatFresh, which rebuilds
		// the local list from the database.
		ChatFresh.addChatFreshListener(this);
	}

	@Override
	public int getCount() {
		// A null page list yields zero pages instead of failing.
		return paramsList == null ? 0 : paramsList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {

	}

	/**
	 * Fires the page's own start listener, the same path a pull gesture takes, so the first load
	 * goes through the normal refresh flow. The per-Params flag limits this to the first time each
	 * page is primary.
	 */
	public void setPrimaryItem(ViewGroup container, int position,
			Object object) {
		Params params = paramsList.get(position);
		if (position == 0) {
			nowView = (View) object;
		}
		if (params.isFirstSetPrimary) {
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) ((View) object)
					.findViewById(R.id.xt_list_view_Loadmore_Layout);
			layout.getOnStartListener().onStartRefresh(layout);
			params.isFirstSetPrimary = false;
		}

		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Reuses the container's child at this index if one exists. Otherwise it inflates a new
		// page, giving it its own worker and listener. Assigning the netWorker field leaves it
		// holding the last inflated page's worker.
		View view = container.getChildAt(position);
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(
					R.layout.list_view_refresh_progress, null);
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view
					.findViewById(R.id.xt_list_view_Loadmore_Layout);
			Params params = paramsList.get(position);
			netWorker = new BasicNetWorker(activity);
			netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(
					activity, view, params));
			layout.setOnStartListener(new OnStartListener(params, netWorker,
					view));

			container.addView(view);
			// Rebinds the title button on each inflation, so the popup follows whichever page was
			// inflated last.
			operateMethod(netWorker);
		}
		return view;
	}

	public void operateMethod(final HemaNetWorker netWorker) {
		titleRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showOperatePopu(netWorker);
			}
		});
	}

	private BottomPopuWindow bottom_popuwindow;
	private ArrayList<NoticeModel> notices;

	/**
	 * The argument is passed along but not used. The popup handler reads the netWorker and notices
	 * fields instead.
	 */
	public void showOperatePopu(HemaNetWorker netWorker) {
		bottom_popuwindow = new BottomPopuWindow(activity,
				operatePopuOnClick, new String[] { "清空", "全部设为已读" },
				false);
		bottom_popuwindow.showAtLocation(titleRight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * The first button clears and the second marks all as read. The local branch changes the
	 * database and then mirrors the change in newNotices so the list updates without a reload. The
	 * server branch sends operate type "4" or "2", the same codes onServerSuccess matches. It
	 * sends nothing when the shared notices list is empty.
	 */
	private OnClickListener operatePopuOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bottom_popuwindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_first:// 清空
				if ("3".equals(noticeType)) {
					firPagDBClient.clearTalk();
					newNotices.clear();
					leftnoticeAdapter.notifyDataSetChanged();
				} else {

					if (notices.size() != 0) {
						// 给服务器
						((BasicNetWorker) netWorker).operateNoticeMessage(
								user.getToken(), "0", noticeType, "0", "4");
					}

				}

				break;
			case R.id.btn_take_second:// 全部设为已读
				if ("3".equals(noticeType)) {
					firPagDBClient.updateCount0();
					if(newNotices!=null){
						for (int i = 0; i < newNotices.size(); i++) {
							newNotices.get(i).setWcount("0");
						}
					}
					leftnoticeAdapter.notifyDataSetChanged();
				} else {
					if (notices.size() != 0) {
						// 给服务器
						((BasicNetWorker) netWorker).operateNoticeMessage(user
								.getToken(), "0", noticeType, "0", "2");
					}
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void chatFresh() {
		// Resetting newpage makes refreshData treat this as a fresh load and replace the list.
		newpage = 0;
		refreshData();

	}

	/**
	 * Reads every database row at once and maps each to a NoticeModel with keytype "3". Packet
	 * type "1" keeps the text, "2" and "3" get fixed labels, and other types leave the content
	 * unset. Rows for the current user's own id are skipped, and rows from blacklisted senders are
	 * dropped. Paging is then emulated by comparing row counts.
	 */
	public void refreshData() {
		ArrayList<NoticeModel> clients = null;
		XtomRefreshLoadmoreLayout nowlayout = (XtomRefreshLoadmoreLayout) nowView
				.findViewById(R.id.xt_list_view_Loadmore_Layout);
		ProgressBar nowprogressBar = (ProgressBar) nowView
				.findViewById(R.id.xt_listview_progress_bar);
		XtomListView nowlistView = (XtomListView) nowlayout
				.findViewById(R.id.xt_list_view_refresh);
		try {
			if (firPagDBClient == null) {
				firPagDBClient = FirPagDBClient.get(activity);
			}
			nowlayout.setVisibility(View.VISIBLE);
			nowprogressBar.setVisibility(View.GONE);

			ArrayList<FirPagCount> new_counts = null;
			new_counts = firPagDBClient.select();
			clients = new ArrayList<NoticeModel>();
			if (new_counts != null) {
				for (int i = 0; i < new_counts.size(); i++) {

					if (user.getId().equals(new_counts.get(i).getdxclientid())) {
						continue;
					}
					// Any row with a nonzero unread count turns on the red dot held statically by
					// both screens.
					if (!"0".equals(new_counts.get(i).getcount())) {
						SidarActivity.notcieRed.setVisibility(View.VISIBLE);
						MapFragment.notcieRed.setVisibility(View.VISIBLE);
					}

					com.welvatro.ttdc.model.NoticeModel noticeModle = new com.welvatro.ttdc.model.NoticeModel(
							null);
					noticeModle.setAvatar(new_counts.get(i).getdxclientavatar());
					noticeModle.setFrom_id(new_counts.get(i).getdxclientid());
					noticeModle
							.setNickname(new_counts.get(i).getdxclientname());
					switch (new_counts.get(i).getdxpacktype()) {
					case "1":
						noticeModle.setContent(new_counts.get(i).getcontent());
						break;
					case "2":
						noticeModle.setContent("图片");
						break;
					case "3":
						noticeModle.setContent("语音");
						break;
					default:
						break;
					}
					noticeModle.setRegdate(new_counts.get(i).gettime());
					noticeModle.setWcount(new_counts.get(i).getcount());

					noticeModle.setKeytype("3");
					// The loop stops at the first match. With an empty blacklist, isAdd stays
					// true. For example, with blacklist [A, B] and sender B, the first pass sets
					// true and the second sets false and breaks.
					boolean isAdd = true;
					for (int j = 0; j < blackList.size(); j++) {
						if (new_counts.get(i).getdxclientid()
								.equals(blackList.get(j).getBlack_id())) {

							isAdd = false;
							// Only the client id is set on this row; it is the value passed to
							// delete.
							FirPagCount temp = new FirPagCount(null, null,
									null, new_counts.get(i).getdxclientid(),
									null, null, null, null, null, null, null,
									null, null);
							firPagDBClient.delete(temp);
							break;
						} else {
							isAdd = true;
						}
					}

					// 判断是否在黑名单
					if (isAdd) {
						clients.add(noticeModle);
					}

				}
			}

		} catch (DataParseException e) {
			e.printStackTrace();
		}
		// Enables load-more only when the row count reaches the system page size. For example,
		// with a page size of 10, seven rows disable it and ten rows enable it.
		if (newpage == 0) {
			nowlayout.refreshSuccess();
			newNotices.clear();
			newNotices.addAll(clients);
			int sysPagesize = BasicApplication.getInstance().getSysInitInfo()
					.getSys_pagesize();

			if (clients.size() < sysPagesize) {
				nowlayout.setLoadmoreable(false);
			} else {
				nowlayout.setLoadmoreable(true);
			}

		} else {
			nowlayout.loadmoreSuccess();
			// The database gives every row at once, so a load-more shows more only when rows were
			// added since the last rebuild.
			if (clients.size() > newNotices.size()) {
				newNotices.clear();
				newNotices.addAll(clients);
			} else {
				// 不加载
				nowlayout.setLoadmoreable(false);
				XtomToastUtil.showShortToast(activity, "已经到最后啦");
			}
		}

		// The adapter is created once and bound to page 0's list. Later calls only notify it,
		// because newNotices stays the same instance.
		if (leftnoticeAdapter == null) {
			leftnoticeAdapter = new NoticeAdapter(activity, newNotices,
					netWorker, noticeType);
			leftnoticeAdapter.setEmptyString("没有符合条件的数据");
			nowlistView.setAdapter(leftnoticeAdapter);
		} else {
			leftnoticeAdapter.setEmptyString("没有符合条件的数据");
			leftnoticeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Created once per page. Keytype "3" goes to refreshData with the shared newpage counter.
	 * Other keytypes call the server with this listener's own page counter, sent as a string.
	 */
	private class OnStartListener implements
	XtomRefreshLoadmoreLayout.OnStartListener {
		private Params params;
		private BasicNetWorker netWorker;
		private View view;

		private OnStartListener(Params params, HemaNetWorker netWorker,
				View view) {
			super();
			this.params = params;
			this.netWorker = (BasicNetWorker) netWorker;
			this.view = view;
		}

		/**
		 * Raised before each server load-more and lowered again by the failure handlers, so a
		 * retry asks for the same page. For example, 0 becomes 1, "1" is sent, the request fails,
		 * and the counter returns to 0.
		 */
		private Integer current_page = 0;

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			if ("3".equals(params.keytype)) {
				newpage = 0;
				refreshData();
			} else {
				current_page = 0;
				netWorker.getNoticeMessage(user.getToken(), params.keytype,
						current_page.toString());
			}
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			if ("3".equals(params.keytype)) {
				newpage++;
				refreshData();
			} else {
				current_page++;
				netWorker.getNoticeMessage(user.getToken(), params.keytype,
						current_page.toString());
			}
		}
	}

	/**
	 * Created once per page and bound to that page's widgets, its own notices list and its own
	 * adapter. Each callback dispatches on the request's BasicHttpInformation.
	 */
	private class OnTaskExecuteListener extends BasicNetTaskExecuteListener {
		private XtomRefreshLoadmoreLayout layout;
		private ProgressBar progressBar;
		private XtomListView listView;

		private OnTaskExecuteListener(Context mContext, View view,
				Params params) {
			super(mContext);
			layout = (XtomRefreshLoadmoreLayout) view
					.findViewById(R.id.xt_list_view_Loadmore_Layout);
			progressBar = (ProgressBar) view
					.findViewById(R.id.xt_listview_progress_bar);
			listView = (XtomListView) layout
					.findViewById(R.id.xt_list_view_refresh);
			// The notices field assigned here is the outer class's, reached through
			// MyNoticAdapter.this.
			this.params = params;
			// Each page keeps its own list, adapter and worker. The shared notices field, which the
			// title popup reads, holds the list of the most recently inflated page.
			notices = new ArrayList<NoticeModel>();
			MyNoticAdapter.this.notices = notices;
			this.netWorker = MyNoticAdapter.this.netWorker;
		}

		private Params params;
		private ArrayList<NoticeModel> notices;
		private NoticeAdapter noticeAdapter;
		private HemaNetWorker netWorker;

		@Override
		public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			BasicHttpInformation information = (BasicHttpInformation) netTask
					.getHttpInformation();
			switch (information) {

			case NOTICE_LIST:

				break;
			case NOTICE_SAVEOPERATE:

				((HemaActivity) activity).showProgressDialog("正在操作");
				break;
			case CALL_VERIFY:

				break;
			default:
				break;
			}
		}

		@Override
		public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			BasicHttpInformation information = (BasicHttpInformation) netTask
					.getHttpInformation();
			switch (information) {

			case NOTICE_LIST:
				progressBar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			case NOTICE_SAVEOPERATE:
				((HemaActivity) activity).cancelProgressDialog();
				break;
			case CALL_VERIFY:

				break;
			default:
				break;
			}
		}

		@Override
		public void onServerSuccess(HemaNetWorker netWorker, HemaNetTask netTask,
				HemaBaseResult baseResult) {
			BasicHttpInformation information = (BasicHttpInformation) netTask
					.getHttpInformation();
			switch (information) {

			case NOTICE_LIST:
				// Page and noticetype come from the request's own params, so each response is
				// handled by the request that produced it, not by current state. Page "0" replaces
				// the list; others append. For example, a first page of 10 items with a page size
				// of 10 enables load-more, and a later empty page disables it and shows a toast.
				String page = netTask.getParams().get("page");
				String noticeType = netTask.getParams().get(
						"noticetype");

				HemaPageArrayResult<NoticeModel> bResult = (HemaPageArrayResult<NoticeModel>) baseResult;
				ArrayList<NoticeModel> clients = bResult.getObjects();
				if ("0".equals(page)) {
					layout.refreshSuccess();
					notices.clear();
					notices.addAll(clients);
					int sysPagesize = BasicApplication.getInstance()
							.getSysInitInfo().getSys_pagesize();

					if (clients.size() < sysPagesize) {// 服务端返回数据量小于单页显示数据量
						layout.setLoadmoreable(false);
					} else {
						layout.setLoadmoreable(true);
					}

				} else {
					layout.loadmoreSuccess();
					if (clients.size() > 0) {

						notices.addAll(clients);
					} else {
						// 不加载
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(activity, "已经到最后啦");
					}
				}

				freshData();

				break;
			case NOTICE_SAVEOPERATE:

				String operateType = netTask.getParams().get(
						"operatetype");
				String noticeId = netTask.getParams().get("id");

				// Codes from the request: "1" marks one notice read by setting looktype "2", "2"
				// marks all, "3" deletes one, and "4" clears. Each notifies noticeAdapter, which
				// exists only once freshData has run after a list response.
				switch (operateType) {
				case "1":// 单条已读
					for (int i = 0; i < notices.size(); i++) {
						if (noticeId.equals(notices.get(i).getId())) {
							notices.get(i).setLooktype("2");
						}
					}
					noticeAdapter.notifyDataSetChanged();
					break;
				case "2":// 全部已读
					for (int i = 0; i < notices.size(); i++) {
						notices.get(i).setLooktype("2");
					}
					noticeAdapter.notifyDataSetChanged();
					break;
				case "3":// 单条删除
					for (int i = 0; i < notices.size(); i++) {
						if (noticeId.equals(notices.get(i).getId())) {
							notices.remove(i);
						}
					}
					noticeAdapter.notifyDataSetChanged();
					break;
				case "4":// 全部删除
					notices.clear();
					noticeAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}

				((HemaActivity) activity).showTextDialog("操作成功");
				break;

			case CALL_VERIFY:
				HemaArrayResult<String> sResult = (HemaArrayResult<String>) baseResult;
				String result = sResult.getObjects().get(0);
				break;
			default:
				break;
			}
		}

		@Override
		public void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask,
				HemaBaseResult baseResult) {
			BasicHttpInformation information = (BasicHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case NOTICE_LIST:
				// A first-page failure still calls freshData so the empty list and its empty text
				// get bound. A load-more failure undoes the counter through the layout's start
				// listener, which instantiateItem set to an OnStartListener.
				String page = netTask.getParams().get("page");
				if ("0".equals(page)) {
					layout.refreshFailed();
					freshData();
				} else {
					((OnStartListener) layout.getOnStartListener()).current_page--;
					layout.loadmoreFailed();
				}
				break;
			case NOTICE_SAVEOPERATE:
				((HemaActivity) activity).showTextDialog(baseResult.getMsg());
				break;
			case CALL_VERIFY:

				break;
			default:
				break;
			}
		}

		@Override
		public void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask,
				int failedType) {
			BasicHttpInformation information = (BasicHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case NOTICE_LIST:
				String page = netTask.getParams().get("page");
				if ("0".equals(page)) {
					layout.refreshFailed();
					freshData();
				} else {
					((OnStartListener) layout.getOnStartListener()).current_page--;
					layout.loadmoreFailed();
				}
				break;
			case NOTICE_SAVEOPERATE:
				((HemaActivity) activity).showTextDialog("接单失败");
				break;
			default:
				break;
			}
		}

		/**
		 * Builds the adapter on the first call and afterwards only notifies it. The type it passes
		 * is the outer static noticeType, not the local read in onServerSuccess.
		 */
		private void freshData() {
			if (noticeAdapter == null) {
				noticeAdapter = new NoticeAdapter(activity, notices, netWorker,
						noticeType);
				noticeAdapter.setEmptyString("没有符合条件的数据");
				listView.setAdapter(noticeAdapter);
			} else {
				noticeAdapter.setEmptyString("没有符合条件的数据");
				noticeAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Per-page settings. Keytype chooses between the local database ("3") and the server notice
	 * type. Keyid is stored but not read in this class.
	 */
	public static class Params extends XtomObject {
		String keytype, keyid;
		// 第一次显示触发
		boolean isFirstSetPrimary = true;

		public Params(String keytype, String keyid) {
			super();

			this.keytype = keytype;
			this.keyid = keyid;
		}

	}

}
