/*
 * Shows a swipeable set of order lists, one pull-to-refresh and load-more page per Params entry.
 * instantiateItem inflates each page and wires it to its own BasicNetWorker. Requests go out
 * through OnStartListener, which picks getOrders or getCzOrders by Params.sex. Replies come back
 * through OnTaskExecuteListener, which merges rows into that page's list and rebinds by keytype. A
 * page's first refresh fires from setPrimaryItem, and the static fields plus page, orderType and
 * stopState are shared by every page.
 */
package com.welvatro.ttdc.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.welvatro.hm_FrameWork.HemaActivity;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.basic.BasicHttpInformation;
import com.welvatro.ttdc.basic.BasicNetTaskExecuteListener;
import com.welvatro.ttdc.basic.BasicNetWorker;
import com.welvatro.ttdc.model.MyOrdersModel;
import com.welvatro.ttdc.model.User;

import java.util.ArrayList;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MyOrderAdapter extends PagerAdapter {
    private Activity activity;
    /**
     * Static and reassigned on every new page, so it ends up holding only the last page's worker;
     * each page's own worker is passed into its listeners directly.
     */
    private static HemaNetWorker netWorker;
    private User user;
    public static String deleteId;
    /**
     * Overwritten by onServerSuccess of whichever page answered last, so it does not describe any
     * one page.
     */
    private String page = "0";
    public static ArrayList<Params> paramsList = null;
    private int stopState = 0;
    private String orderType = "1";

    public MyOrderAdapter(Activity activity, ArrayList<Params> paramsList) {
        // paramsList is static, so the assignment through this below also writes the shared field;
        // every instance reads the list passed to the most recent constructor.
        MyOrderAdapter.paramsList = null;
        this.activity = activity;
        this.paramsList = paramsList;
        // The user is captured once here; its token is read again at every request, so a later
        // login change is not seen by this adapter.
        user = BasicApplication.getInstance().getUser();
    }

    @Override
    public int getCount() {
        // A null list yields zero pages rather than failing.
        if (paramsList == null) {
            return 0;
        }
        return paramsList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    /**
     * Pages are never removed from the container; instantiateItem depends on this to find an
     * already built page by index.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Only the first time a page becomes primary is its refresh started here, which sends a
        // page 0 request; clearing the flag stops later swipes from reloading. Pages built with
        // the flag false never load on their own.
        Params params = paramsList.get(position);
        if (params.isFirstSetPrimary) {
            RefreshLoadmoreLayout layout = ((RefreshLoadmoreLayout) ((View) object)
                    .findViewById(R.id.xt_list_view_Loadmore_Layout));
            layout.getOnStartListener().onStartRefresh(layout);
            paramsList.get(position).isFirstSetPrimary = false;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The child index matches the page only when pages were added in position order. When a
        // child is found, no new worker or listeners are created.
        View layout = container.getChildAt(position);
        if (layout == null) {
            layout = LayoutInflater.from(activity).inflate(
                    R.layout.list_view_refresh_progress, null);
            RefreshLoadmoreLayout myClientlayout = (RefreshLoadmoreLayout) layout
                    .findViewById(R.id.xt_list_view_Loadmore_Layout);
            Params params = paramsList.get(position);
            // Each page gets its own worker, so callbacks for its requests reach only that page's
            // listener and views.
            netWorker = new BasicNetWorker(activity);
            netWorker
                    .setOnTaskExecuteListener(new OnTaskExecuteListener(activity,
                            layout));
            myClientlayout
                    .setOnStartListener(new OnStartListener(params, netWorker,
                            layout));
            container.addView(layout);
        }
        return layout;
    }

    private class OnStartListener implements
            XtomRefreshLoadmoreLayout.OnStartListener {
        private BasicNetWorker netWorker;
        /**
         * The page number sent with each request; it starts at 0 and is sent as its decimal
         * string.
         */
        private Integer current_page = 0;// 当前页
        private Params params;

        private OnStartListener(Params params, HemaNetWorker netWorker,
                                View v) {
            this.params = params;
            this.netWorker = (BasicNetWorker) netWorker;
        }

        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
            // Refresh always asks for page "0", which reshLayout treats as replace rather than
            // append.
            current_page = 0;
            stopState = 0;
            // Only the two literal sex values send a request; any other value sends nothing.
            switch (params.sex) {
                case "女":
                    netWorker.getOrders(user.getToken(),
                            params.keytype,
                            current_page.toString());
                    break;
                case "男":
                    netWorker.getCzOrders(user.getToken(),
                            params.keytype,
                            current_page.toString());
                    break;
            }

        }

        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            // The counter is advanced before the request is sent, so the first load-more asks for
            // page 1. A failed load-more steps it back.
            current_page++;
            stopState = 0;
            switch (params.sex) {
                case "女":
                    netWorker.getOrders(user.getToken(),
                            params.keytype,
                            current_page.toString());
                    break;
                case "男":
                    netWorker.getCzOrders(user.getToken(),
                            params.keytype,
                            current_page.toString());
                    break;
            }
        }
    }

    private class OnTaskExecuteListener
            extends BasicNetTaskExecuteListener {
        private XtomListView listView;
        private NowOrderAdapter nowOrderAdapter;
        private HistoryOrderAdapter historyAdapter;
        private XtomRefreshLoadmoreLayout layout;
        private ProgressBar progressBar;
        private ArrayList<MyOrdersModel> orderLists;

        /**
         * All views are looked up inside the given page view, so this listener drives only that
         * page.
         */
        private OnTaskExecuteListener(Context mContext, View v) {
            super(mContext);
            layout = (XtomRefreshLoadmoreLayout) v
                    .findViewById(R.id.xt_list_view_Loadmore_Layout);
            progressBar = (ProgressBar) v
                    .findViewById(R.id.xt_listview_progress_bar);
            listView = (XtomListView) layout
                    .findViewById(R.id.xt_list_view_refresh);
            // One list per page, handed by reference to the list adapter, so adding rows and
            // notifying updates the list on screen.
            orderLists = new ArrayList<MyOrdersModel>();
        }

        @Override
        public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
            BasicHttpInformation information = (BasicHttpInformation) netTask
                    .getHttpInformation();
            // Only these three task kinds show a progress dialog; the others run silently.
            switch (information) {
                case NOTICE_SAVEOPERATE:
                    ((HemaActivity) activity).showProgressDialog("正在操作");
                    break;
                case MY_BLOG_LIST:
                    ((HemaActivity) activity).showProgressDialog("玩命加载中");
                    break;
                case DRIVER_BLOG_LIST:
                    ((HemaActivity) activity).showProgressDialog("玩命加载中");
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
                case NOTICE_SAVEOPERATE:
                    ((HemaActivity) activity).cancelProgressDialog();
                    break;
                case MY_BLOG_LIST:
                    // The first answer, success or server failure, hides the spinner and reveals
                    // the list, since onPostExecute runs for both.
                    progressBar.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                    ((HemaActivity) activity).cancelProgressDialog();
                    break;
                case DRIVER_BLOG_LIST:
                    progressBar.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                    ((HemaActivity) activity).cancelProgressDialog();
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
                case MY_BLOG_LIST:
                    HemaPageArrayResult<MyOrdersModel> mResult = (HemaPageArrayResult<MyOrdersModel>) baseResult;
                    ArrayList<MyOrdersModel> mclients = mResult
                            .getObjects();
                    // keytype and page come from the finished request's parameters, not from the
                    // listener's counter, so each reply is filed by the request that produced it.
                    orderType = netTask.getParams().get("keytype");
                    page = netTask.getParams().get("page");
                    // Both branches do the same; an empty reply is handled inside reshLayout.
                    if (mclients.size() == 0) {
                        reshLayout(page, orderType, mclients);
                    } else {
                        reshLayout(page, orderType, mclients);
                    }
                    break;
                case BLOG_ROMOVE:
                    ((HemaActivity) activity).showTextDialog("取消成功");
                    break;

                case DRIVER_BLOG_LIST:
                    HemaPageArrayResult<MyOrdersModel> dResult = (HemaPageArrayResult<MyOrdersModel>) baseResult;
                    ArrayList<MyOrdersModel> dclients = dResult
                            .getObjects();
                    page = netTask.getParams().get("page");
                    orderType = netTask.getParams().get("keytype");
                    if (dclients.size() == 0) {
                        reshLayout(page, orderType, dclients);
                    } else {
                        reshLayout(page, orderType, dclients);
                    }
                    break;
                default:
                    break;
            }
        }


        public void reshLayout(String page, String orderType,
                               ArrayList<MyOrdersModel> clients) {
            // With sys_pagesize 10, a page "0" reply of 7 rows replaces the list and turns
            // load-more off, while 10 rows keeps it on. A page "1" reply of 0 rows turns load-more
            // off and shows a toast.
            if ("0".equals(page)) {
                layout.refreshSuccess();
                orderLists.clear();
                orderLists.addAll(clients);
                int sysPagesize = BasicApplication.getInstance().getSysInitInfo()
                        .getSys_pagesize();
                if (clients.size() < sysPagesize) {
                    layout.setLoadmoreable(false);
                } else {
                    layout.setLoadmoreable(true);
                }
            } else {
                layout.loadmoreSuccess();
                if (clients.size() > 0) {
                    orderLists.addAll(clients);
                } else {
                    layout.setLoadmoreable(false);
                    XtomToastUtil.showShortToast(activity, "已经到最后啦");
                }
            }
            // The list is rebound after every reply so the list adapter is created on first use.
            freshData(netWorker, orderType);
        }

        /**
         * keytype "1" binds NowOrderAdapter, which also gets the worker, and "2" binds
         * HistoryOrderAdapter; other values change nothing. Each adapter is built once per page
         * over orderLists, so later calls only notify it.
         */
        private void freshData(HemaNetWorker netWorker, String orderType) {
            switch (orderType) {
                case "1":
                    if (nowOrderAdapter == null) {
                        nowOrderAdapter = new NowOrderAdapter(activity,
                                orderLists, netWorker);
                        nowOrderAdapter.setEmptyString("没有符合条件的数据");
                        listView.setAdapter(nowOrderAdapter);
                    } else {
                        nowOrderAdapter.setEmptyString("没有符合条件的数据");
                        nowOrderAdapter.notifyDataSetChanged();
                    }
                    break;
                case "2":
                    if (historyAdapter == null) {
                        historyAdapter = new HistoryOrderAdapter(activity,
                                orderLists);
                        historyAdapter.setEmptyString("没有符合条件的数据");
                        listView.setAdapter(historyAdapter);
                    } else {
                        historyAdapter.setEmptyString("没有符合条件的数据");
                        historyAdapter.notifyDataSetChanged();
                    }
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
            // Page and type are taken from the failed request for the same reason as on success.
            String page = netTask.getParams().get("page");
            String orderType = netTask.getParams().get("keytype");
            switch (information) {
                case NOTICE_SAVEOPERATE:
                    ((HemaActivity) activity).showTextDialog(baseResult.getMsg());
                    break;
                case MY_BLOG_LIST:
                    // A failed refresh still rebinds, so the list adapter shows its empty text or
                    // keeps the rows from before.
                    if ("0".equals(page)) {
                        layout.refreshFailed();
                        freshData(netWorker, orderType);
                    } else {
                        // A failed load-more resets the footer state and steps the page counter
                        // back, so the next load-more asks for the same page. The rows already
                        // loaded are kept.
                        ((OnStartListener) layout.getOnStartListener()).current_page--;
                        layout.loadmoreFailed();
                    }
                    break;
                case DRIVER_BLOG_LIST:
                    if ("0".equals(page)) {
                        layout.refreshFailed();
                        freshData(netWorker, orderType);
                    } else {
                        ((OnStartListener) layout.getOnStartListener()).current_page--;
                        layout.loadmoreFailed();
                    }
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
            String page = netTask.getParams().get("page");
            String orderType = netTask.getParams().get("keytype");
            switch (information) {
                case NOTICE_SAVEOPERATE:
                    ((HemaActivity) activity).showTextDialog("");
                    break;
                case MY_BLOG_LIST:
                    if ("0".equals(page)) {
                        layout.refreshFailed();
                        freshData(netWorker, orderType);
                    } else {
                        ((OnStartListener) layout.getOnStartListener()).current_page--;
                        layout.loadmoreFailed();
                    }
                    break;
                case DRIVER_BLOG_LIST:
                    if ("0".equals(page)) {
                        layout.refreshFailed();
                        freshData(netWorker, orderType);
                    } else {
                        ((OnStartListener) layout.getOnStartListener()).current_page--;
                        layout.loadmoreFailed();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 分页的时候向适配器里添加参数，适配器判断是否是第一次进入判断是否需要加载数据
     */
    public static class Params extends XtomObject {
        /**
         * The default is always replaced by the constructor argument.
         */
        boolean isFirstSetPrimary = true;

        public Params(String keytype, String sex, boolean isFirstSetPrimary) {
            this.keytype = keytype;
            this.sex = sex;
            this.isFirstSetPrimary = isFirstSetPrimary;
        }

        /**
         * Sent as the keytype request parameter and echoed back to choose the list adapter in
         * freshData.
         */
        String keytype;
        /**
         * Chooses between getOrders and getCzOrders in OnStartListener.
         */
        String sex;
    }

}
