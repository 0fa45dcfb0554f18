/*
 * Shows the current user's blacklist as a paged list, with pull-to-refresh and load-more. onCreate
 * picks a type value from the user's sex and requests page "0". The network callbacks then fill or
 * extend the shared blackList and redraw the list through freshData. StartListener keeps the page
 * counter: refresh resets it to 0 and load-more advances it. A failed load-more steps the counter
 * back. A successful BLACK_SAVE response drops the entry at removePosition from the list.
 */
package com.welvatro.ttdc.activity;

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
import com.welvatro.ttdc.adapter.BlackListAdapter;
import com.welvatro.ttdc.basic.BasicActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.basic.BasicHttpInformation;
import com.welvatro.ttdc.model.BlackListModel;
import com.welvatro.ttdc.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * @function 黑名单
 */
public class BlackListActivity extends BasicActivity {
    /**
     * 类型判断
     */
    private String typeState;
    /**
     * Logged-in user read once in onCreate; its token goes with every list request and is handed
     * to the adapter.
     */
    private User user;
    private ImageButton titleLeft;
    private TextView titleText;
    private Button titleRight;
    private XtomListView listView;
    private BlackListAdapter blackListAdapter;
    private ArrayList<BlackListModel> blackList = new ArrayList<BlackListModel>();
    private ProgressBar progressBar;
    private XtomRefreshLoadmoreLayout loadlayout;
    /**
     * Not read anywhere here; the page actually requested is tracked by StartListener.currentPage.
     */
    private int page = 0;
    /**
     * Index into blackList of the entry dropped when BLACK_SAVE succeeds. It must still be a
     * valid position when that response arrives, or remove throws.
     */
    public static int removePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_black_list);
        super.onCreate(savedInstanceState);
        // findView must have assigned progressBar and loadlayout by this point, or these calls
        // fail.
        progressBar.setVisibility(View.GONE);
        loadlayout.setVisibility(View.VISIBLE);
        user = BasicApplication.getInstance().getUser();
        // A user whose sex is "男" gets typeState "2"; any other value, null included, gets "1".
        // The same typeState goes to every request and to the adapter.
        if ("男".equals(user.getSex())) {
            typeState = "2";
        } else {
            typeState = "1";
        }

        // The first load goes out as page "0". It does not pass through StartListener, whose
        // counter already starts at 0, so the first load-more asks for page 1.
        getBlackList("0");
    }

    private void getBlackList(String page) {
        getNetWorker().getBlackList(user.getToken(), typeState,page);
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BasicHttpInformation information = (BasicHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BasicHttpInformation information = (BasicHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case BLACK_LIST:
                progressBar.setVisibility(View.GONE);
                loadlayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        BasicHttpInformation information = (BasicHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case BLACK_SAVE:
                showTextDialog("移除成功！");
                // removePosition is an int, so this removes by position, not by object.
                blackList.remove(removePosition);
                blackListAdapter.notifyDataSetChanged();
                break;
            case BLACK_LIST:
                // The page parameter sent with the request tells a fresh first page ("0") apart
                // from an appended later one.
                String page = netTask.getParams().get("page");
                HemaPageArrayResult<BlackListModel> bResult = (HemaPageArrayResult<BlackListModel>) baseResult;
                ArrayList<BlackListModel> entries = bResult.getObjects();
                if ("0".equals(page)) {
                    loadlayout.refreshSuccess();
                    blackList.clear();
                    blackList.addAll(entries);
                    BasicApplication application = BasicApplication.getInstance();
                    int sysPagesize = application.getSysInitInfo().getSys_pagesize();
                    // A first page shorter than the system page size means there is nothing more
                    // to fetch. With a page size of 10, 7 entries turn load-more off and 10
                    // entries leave it on.
                    if (blackList.size() < sysPagesize) {
                        loadlayout.setLoadmoreable(false);
                    } else {
                        loadlayout.setLoadmoreable(true);
                    }
                } else {
                    loadlayout.loadmoreSuccess();
                    // On later pages, an empty result is the only thing that ends load-more, shown
                    // with a toast.
                    if (entries.size() > 0) {
                        blackList.addAll(entries);
                    } else {
                        loadlayout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(BlackListActivity.this, "已经到最后啦");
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
        BasicHttpInformation information = (BasicHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case BLACK_SAVE:
                showTextDialog(baseResult.getMsg());
                break;
            case BLACK_LIST:
                String page = netTask.getParams().get("page");
                // A failed refresh still calls freshData, so the adapter exists and can show its
                // empty-state text.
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
        BasicHttpInformation information = (BasicHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case BLACK_SAVE:
                showTextDialog("移除失败了！");
                break;
            case BLACK_LIST:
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
        titleText = (TextView) findViewById(R.id.text_title);
        titleLeft = (ImageButton) findViewById(R.id.button_title_left);
        titleRight = (Button) findViewById(R.id.button_title_right);
        loadlayout = (XtomRefreshLoadmoreLayout) findViewById(R.id.info_aprove_refresh_Loadmore_Layout);
        progressBar = (ProgressBar) findViewById(R.id.info_aprove_progressbar);
        listView = (XtomListView) findViewById(R.id.info_aprove_listview);

    }

    @Override
    protected void setListener() {
        titleText.setText("我的黑名单");
        titleLeft.setOnClickListener(new View.OnClickListener() {// 返回
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
        titleRight.setVisibility(View.GONE);
        // This listener is the one the failure handlers cast back to reach currentPage.
        loadlayout.setOnStartListener(new StartListener());

    }

    private void freshData() {
        if (blackListAdapter == null) {
            // The adapter is built once and shares blackList. Later changes to the list then only
            // need notifyDataSetChanged.
            blackListAdapter = new BlackListAdapter(BlackListActivity.this, blackList, typeState, getNetWorker(), user.getToken());
            // The empty-state text is set on every path, so a list with no entries still shows a
            // message.
            blackListAdapter.setEmptyString("没有符合条件的数据");
            listView.setAdapter(blackListAdapter);
        } else {
            blackListAdapter.setEmptyString("没有符合条件的数据");
            blackListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the only page counter. Refresh and load-more both send its value as a string to
     * getBlackList.
     */
    private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
        private Integer currentPage = 0;

        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
            // A refresh always restarts at page 0, which makes the success handler replace
            // blackList instead of appending to it.
            currentPage = 0;
            getBlackList(currentPage.toString());
        }

        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            // Advanced before the request is sent. The failure handlers decrement it again if the
            // request fails.
            currentPage++;
            getBlackList(currentPage.toString());
        }
    }
}
