/*
 * Shared setup for the wallet home tests. Before each test the local WalletServer is started
 * through StartExample.startServer, and after each test it is stopped. Subclasses read the
 * protected server field for its base URL and the requests it has received. The helpers start
 * HostActivity, wait until the home screen has loaded, read TextViews by id, find the
 * WXWalletHomeView in a view tree and count requests per path.
 */
package com.ixtefen.plugin.walletView;

import static com.ixtefen.example.StartExample.startServer;
import static com.ixtefen.example.StartExample.visibleTexts;
import static com.ixtefen.example.StartExample.waitUntil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtefen.example.HostActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.IOException;

import walletserver.WalletServer;

/** Starts the stand-in and the example host the way the start command does. */
public abstract class HomeTestBase {

	protected WalletServer server;

	@Before
	public void startServerFirst() throws IOException {
		server = startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static HostActivity startHost() {
		return Robolectric.buildActivity(HostActivity.class).setup().get();
	}

	/**
	 * The home data arrives asynchronously from the server, so loading counts as done only once
	 * the "今日优选" section title is visible.
	 */
	protected static HostActivity startHostAndLoad() {
		HostActivity host = startHost();
		waitUntil(() -> visibleTexts(host.getWindow().getDecorView()).contains("今日优选"));
		return host;
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(android.app.Activity host, int id) {
		return text(host.getWindow().getDecorView(), id);
	}

	/**
	 * A depth-first search that returns the first WXWalletHomeView found, or null when the tree
	 * has none.
	 */
	protected static WXWalletHomeView home(View view) {
		if (view instanceof WXWalletHomeView) {
			return (WXWalletHomeView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WXWalletHomeView home = home(((ViewGroup) view).getChildAt(i));
				if (home != null) {
					return home;
				}
			}
		}
		return null;
	}

	/**
	 * Matches the exact path, without any query string, against a snapshot of the requests, so the
	 * result only grows between calls.
	 */
	protected long count(String path) {
		return server.requests().stream().filter(r -> r.path.equals(path)).count();
	}
}
