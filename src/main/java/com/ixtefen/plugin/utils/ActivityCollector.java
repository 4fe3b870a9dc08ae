/*
 * A process-wide singleton that holds the plug-in's navigation state. attachView must run first,
 * because it stores the host activity and the FrameLayout that handleIntent fills with the page it
 * builds. The page last shown is the one refresh requests reach. Registered activities are kept in
 * a list, and finishing ones are pruned from it on each add.
 */
package com.ixtefen.plugin.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtefen.plugin.activity.WXWalletTradeDetailActivity;
import com.ixtefen.plugin.activity.WXWalletTradeRecordActivity;
import com.ixtefen.plugin.walletView.BaseView;
import com.ixtefen.plugin.walletView.WXWalletHomeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the plug-in's screens: the page view shown in the host's FrameLayout, and the Activities
 * that register themselves.
 */
public class ActivityCollector {

	private static ActivityCollector instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	private Activity hostActivity;

	private FrameLayout container;

	private BaseView currentView;

	public static synchronized ActivityCollector getInstance() {
		if (instance == null) {
			instance = new ActivityCollector();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Finishing activities are dropped before the add. Adding the same activity twice lists it
		// twice.
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activities.add(activity);
	}

	/**
	 * Finishes the kept trade record and trade detail screens.
	 */
	public void finishTradeActivities() {
		// Removing through the iterator lets the loop drop entries without a
		// ConcurrentModificationException.
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			Activity activity = it.next();
			if (activity instanceof WXWalletTradeRecordActivity || activity instanceof WXWalletTradeDetailActivity) {
				activity.finish();
				it.remove();
			}
		}
	}

	public void attachView(Activity activity, Intent intent, FrameLayout container) {
		this.hostActivity = activity;
		this.container = container;
	}

	/**
	 * Builds the page the intent's pageType names and shows it in the attached FrameLayout.
	 */
	public void handleIntent(Intent intent) {
		BaseView view = null;
		// A missing extra reads as 0. Any type other than 1 returns early and leaves the page
		// shown and currentView unchanged.
		if (intent.getIntExtra(BaseView.KEY_PAGETYPE, 0) == 1) {
			view = new WXWalletHomeView(hostActivity, intent);
		}
		if (view == null) {
			return;
		}
		view.regestControlCall(this);
		// The old page goes first, so the container holds one page at a time.
		container.removeAllViews();
		container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		currentView = view;
	}

	/**
	 * A web page asked for a refresh: the home shown reloads with its loading dialog.
	 */
	public void refreshActivities() {
		// Does nothing when no page was shown yet or the page is not a home view.
		if (currentView instanceof WXWalletHomeView) {
			((WXWalletHomeView) currentView).refreshFromWeb();
		}
	}

	/**
	 * A card was unbound: the home shown reloads.
	 */
	public void notifyCardUnbound() {
		refreshActivities();
	}
}
