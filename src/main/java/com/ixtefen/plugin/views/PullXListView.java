/*
 * Turns raw touch events into pull-to-refresh and load-more states on top of ListView. ACTION_DOWN
 * records the start point, moves at the top grow the header, and the release either arms a refresh
 * or collapses the header. The refreshing and loading flags stay set until the owner calls
 * stopRefresh or stopLoadMore, and until then they block repeat callbacks.
 */
package com.ixtefen.plugin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.WalletUtils;

/**
 * A ListView with a pull-to-refresh header, which is list position 0, and a load-more footer.
 * Pulling the header down past a threshold and releasing calls onRefresh; tapping the footer, or
 * pulling up at the end of the list, calls onLoadMore.
 */
public class PullXListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** The header shows half the finger's travel. */
	private static final int RATIO = 2;

	private final View header;
	private final TextView headerText;
	private final View footer;
	private final TextView footerText;
	/**
	 * Pixel size of 60dp, used as the release distance in both directions and as the header height
	 * held while refreshing.
	 */
	private final int threshold;

	private IXListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable;
	/**
	 * Tracks whether the footer is in the list, so setPullLoadEnable never adds it twice or
	 * removes it when it is absent.
	 */
	private boolean footerAdded;
	private boolean refreshing;
	private boolean loading;
	/**
	 * True only while a downward drag has taken over this gesture, so the release finishes the
	 * pull instead of handing the event to the list.
	 */
	private boolean pulling;
	private float startY;

	public PullXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = WalletUtils.dpToPx(context, 60);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(ResourceUtils.getLayoutId(context, "qb_xlistview_header"), this, false);
		headerText = (TextView) header.findViewById(ResourceUtils.getIdId(context, "header_hint"));
		footer = inflater.inflate(ResourceUtils.getLayoutId(context, "qb_xlistview_footer"), this, false);
		footerText = (TextView) footer.findViewById(ResourceUtils.getIdId(context, "footer_hint"));
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Starts collapsed; added as a non-selectable header it takes list position 0, so data
		// rows start at position 1.
		setHeaderHeight(0);
		addHeaderView(header, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable && !footerAdded) {
			addFooterView(footer, null, false);
			footerAdded = true;
		} else if (!enable && footerAdded) {
			removeFooterView(footer);
			footerAdded = false;
		}
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		// Restores the idle footer label that startLoadMore replaced.
		footerText.setText("查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// The cast applies before the division, so this is integer division: a drag from y
				// 10 to 400 gives 390 / 2 = 195 px.
				int pulled = (int) (ev.getY() - startY) / RATIO;
				if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && pulled > 0) {
					pulling = true;
					setHeaderHeight(pulled);
					headerText.setText(pulled >= threshold ? "松开刷新" : "下拉刷新");
					// Consuming the move keeps the list from scrolling while the header grows.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int travel = (int) (ev.getY() - startY) / RATIO;
				if (pulling) {
					pulling = false;
					if (travel >= threshold) {
						refreshing = true;
						// Holds the header open at exactly the threshold until stopRefresh
						// collapses it.
						setHeaderHeight(threshold);
						headerText.setText("正在刷新");
						if (listener != null) {
							listener.onRefresh();
						}
					} else {
						setHeaderHeight(0);
					}
					// the list saw no move, so it must not take this release for a tap
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				// Not a pull: an upward release of at least the threshold, with the last position
				// visible, counts as pull-up load more, and the event still goes on to the list.
				if (-travel >= threshold && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Refuses while disabled or while a load is pending, so repeated taps produce a single
		// onLoadMore.
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		footerText.setText("正在加载");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		headerText.getLayoutParams().height = height;
		headerText.requestLayout();
	}
}
