/*
 * Hosts the wallet home view in a fragment: it wraps the fragment arguments and a ResultReceiver
 * into an Intent and hands that Intent, with an inflated root FrameLayout, to the
 * ActivityCollector singleton. The receiver is saved with the instance state and restored in
 * onCreate when the system recreates the fragment.
 */
package com.ixtefen.plugin.walletView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtefen.plugin.utils.ActivityCollector;
import com.ixtefen.plugin.utils.ResourceUtils;

@SuppressLint("ValidFragment")
public class WalletFragment extends Fragment {


	Activity activity;

	/**
	 * 接受前端页面处理结果的接口
	 */
	ResultReceiver receiver;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment the system recreates gets its receiver back from the saved state.
		if (savedInstanceState != null)
			receiver = savedInstanceState.getParcelable("key_receiver");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("key_receiver", receiver);
	}

	/**
	 * The system recreates the fragment through this constructor.
	 */
	public WalletFragment() {
	}

	/**
	 * The receiver is held only in the field; onSaveInstanceState keeps it across recreation.
	 */
	public WalletFragment(ResultReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle extras = getArguments();
		// Uses the activity stored in onAttach, which runs before this method.
		FrameLayout rootViewLayout = (FrameLayout) inflater.inflate(ResourceUtils.getLayoutId(activity,"qb_rootlayout"), container, false);

		Intent intent = new Intent();
		intent.putExtra("pageType", 1);
		// The arguments must be set, because the home view reads every launch key from this bundle
		// without a null check.
		intent.putExtra("data", extras);
		intent.putExtra("key_receiver", receiver);

		ActivityCollector activityCollector = ActivityCollector.getInstance();

		activityCollector.attachView(activity, intent, rootViewLayout);
		activityCollector.handleIntent(intent);

		return rootViewLayout;
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
