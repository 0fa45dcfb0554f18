// Stand-in for the xtom.frame library: XtomRefreshLoadmoreLayout, pull-to-refresh / scroll-to-load-more around a list.
package xtom.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public class XtomRefreshLoadmoreLayout extends LinearLayout {
	/** Distance (px) the list must be pulled down to start a refresh. */
	private static final int PULL_DISTANCE = 80;

	public interface OnStartListener {
		void onStartRefresh(XtomRefreshLoadmoreLayout v);

		void onStartLoadmore(XtomRefreshLoadmoreLayout v);
	}

	private OnStartListener listener;
	private AbsListView listView;
	private boolean loadmoreable = true;
	private boolean refreshing;
	private boolean loadingMore;
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private float downY;
	private boolean pulling;
	private final int touchSlop;

	public XtomRefreshLoadmoreLayout(Context context) {
		this(context, null);
	}

	public XtomRefreshLoadmoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnStartListener(OnStartListener listener) {
		this.listener = listener;
	}

	public OnStartListener getOnStartListener() {
		return listener;
	}

	public void setLoadmoreable(boolean loadmoreable) {
		this.loadmoreable = loadmoreable;
	}

	public void refreshSuccess() {
		refreshing = false;
	}

	public void refreshFailed() {
		refreshing = false;
	}

	public void loadmoreSuccess() {
		loadingMore = false;
	}

	public void loadmoreFailed() {
		loadingMore = false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findList();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		findList();
	}

	/** Hooks the first AbsListView inside this layout (once). */
	private void findList() {
		if (listView != null)
			return;
		listView = firstList(this);
		if (listView == null)
			return;
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
				if (state == SCROLL_STATE_IDLE)
					checkLoadmore();
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (scrollState != SCROLL_STATE_IDLE)
					checkLoadmore();
			}
		});
	}

	private static AbsListView firstList(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof AbsListView)
				return (AbsListView) child;
			if (child instanceof ViewGroup) {
				AbsListView found = firstList((ViewGroup) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Starts a load-more when the last row is shown. */
	private void checkLoadmore() {
		if (listener == null || !loadmoreable || loadingMore || refreshing || listView.getAdapter() == null)
			return;
		int count = listView.getAdapter().getCount();
		if (count > 0 && listView.getLastVisiblePosition() >= count - 1) {
			loadingMore = true;
			listener.onStartLoadmore(this);
		}
	}

	private boolean listAtTop() {
		if (listView == null || listView.getChildCount() == 0)
			return true;
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (listener != null && !refreshing && !loadingMore && ev.getY() - downY > touchSlop && listAtTop())
				pulling = true;
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && listener != null && !refreshing && !loadingMore && dy > touchSlop && listAtTop())
				pulling = true;
			if (pulling && listView != null)
				listView.setTranslationY(Math.max(0, Math.min(dy, 3 * PULL_DISTANCE)) / 2);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (listView != null)
				listView.setTranslationY(0);
			boolean start = pulling && ev.getActionMasked() == MotionEvent.ACTION_UP && dy > PULL_DISTANCE;
			pulling = false;
			if (start) {
				refreshing = true;
				listener.onStartRefresh(this);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
