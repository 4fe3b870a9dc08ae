/*
 * Wraps all content in one vertical LinearLayout whose first child is a hidden header, since a
 * ScrollView holds one child; content is added through addChild. dispatchTouchEvent runs the pull
 * state machine. A gesture that starts at the top while not refreshing can pull the header open,
 * and a release past the threshold switches to REFRESHING and calls the listener.
 * onRefreshComplete closes the cycle.
 */
package com.ixtefen.plugin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.WalletUtils;

/**
 * A ScrollView with pull-to-refresh: pulled down from the top past a threshold and released, it
 * shows its refreshing header and calls OnRefreshListener until onRefreshComplete.
 */
public class ElasticScrollView extends ScrollView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** Told when a drag starts and ends. */
	public interface CallBack {
		void startScroll();

		void stopScroll();
	}

	private static final int DONE = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;

	/** The header shows half the finger's travel. */
	private static final int RATIO = 2;

	private final LinearLayout inner;
	private final View header;
	private final TextView headerText;
	/**
	 * 60 dp in pixels. At density 2 that is 120 px of header, or 240 px of finger travel.
	 */
	private final int threshold;

	private OnRefreshListener refreshListener;
	private CallBack callBack;
	private int state = DONE;
	private float startY;
	/**
	 * Decided once at ACTION_DOWN, so a gesture that starts scrolled down never pulls the header,
	 * even after reaching the top.
	 */
	private boolean fromTop;
	private boolean dragging;
	/**
	 * True while this view owns the gesture. It makes the ScrollView get its cancel only once per
	 * pull.
	 */
	private boolean pulling;

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = WalletUtils.dpToPx(context, 60);
		inner = new LinearLayout(context);
		inner.setOrientation(LinearLayout.VERTICAL);
		// Inflated with inner as parent but not attached, so the header gets LinearLayout params
		// that showHeader can resize.
		header = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "qb_elastic_header"), inner, false);
		headerText = (TextView) header.findViewById(ResourceUtils.getIdId(context, "refresh_text"));
		header.setVisibility(View.GONE);
		inner.addView(header);
		addView(inner, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void addChild(View child) {
		inner.addView(child);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void registerCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public void onRefreshComplete() {
		state = DONE;
		header.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = ev.getY();
				// While refreshing no new pull can start, until onRefreshComplete resets the
				// state.
				fromTop = getScrollY() == 0 && state != REFRESHING;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging) {
					dragging = true;
					if (callBack != null) {
						callBack.startScroll();
					}
				}
				// The cast applies before the division: a travel of 241.7 px becomes 241, then
				// 120.
				int pulled = (int) (ev.getY() - startY) / RATIO;
				if (fromTop && pulled > 0) {
					if (!pulling) {
						pulling = true;
						// The ScrollView gets a cancel, so it drops its own scrolling and any
						// pressed child before the header takes over.
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
					showHeader(pulled, pulled >= threshold ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					return true;
				}
				// If the finger goes back above startY, moves reach the ScrollView again, while
				// the header keeps its last height and state until release.
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					if (callBack != null) {
						callBack.stopScroll();
					}
				}
				if (pulling) {
					pulling = false;
					if (state == RELEASE_TO_REFRESH) {
						// While refreshing, the header stays at exactly the threshold height.
						showHeader(threshold, REFRESHING);
						if (refreshListener != null) {
							refreshListener.onRefresh();
						}
					} else {
						// A release short of the threshold just collapses the header.
						onRefreshComplete();
					}
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void showHeader(int height, int newState) {
		state = newState;
		headerText.setText(newState == REFRESHING ? "正在刷新" : newState == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
		header.getLayoutParams().height = height;
		header.setVisibility(View.VISIBLE);
		header.requestLayout();
	}
}
