/*
 * Runs the example end to end in one JVM. It starts a local WalletServer, publishes its URL as a
 * system property and builds the host activity. It then pumps the main looper until the server has
 * seen a request and the home shows an expected label. The helpers are static so other tests can
 * reuse them.
 */
package com.ixtefen.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import walletserver.WalletServer;

/**
 * Starts the example host under Robolectric against the wallet-server stand-in and prints the
 * texts the wallet home shows: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws IOException {
		WalletServer server = startServer();
		try {
			// setup() drives the activity through create, start and resume, so
			// HostActivity.onCreate reads the property set by startServer.
			HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
			View root = host.getWindow().getDecorView();
			// Both conditions are needed: a request shows the plug-in reached the server, and the
			// label shows its reply was rendered.
			waitUntil(() -> !server.requests().isEmpty() && visibleTexts(root).contains("今日优选"));
			System.out.println("wallet home:");
			for (String text : visibleTexts(root)) {
				System.out.println("  " + text);
			}
		} finally {
			server.stop();
		}
	}

	/** Starts the stand-in on a free port of 127.0.0.1 and points the host at it. */
	public static WalletServer startServer() throws IOException {
		// Port 0 lets the system pick a free port. The data folder is resolved against the working
		// directory.
		WalletServer server = new WalletServer(new File("stubs/server/data")).start(0);
		System.setProperty("wallet.server", server.baseUrl());
		return server;
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling runs the tasks posted to the main looper, such as HttpClient's deliveries
			// from its worker threads.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				// The 20 ms pause gives worker threads time to run; the 15 s limit allows roughly
				// 750 rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The non-empty texts of the TextViews shown below root, in layout order. */
	public static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<>();
		// isShown is false when this view or any ancestor is hidden, so a hidden subtree adds
		// nothing.
		if (root.isShown()) {
			// Blank texts are skipped, but kept texts are added untrimmed.
			if (root instanceof TextView && ((TextView) root).getText().toString().trim().length() > 0) {
				texts.add(((TextView) root).getText().toString());
			}
			if (root instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) root;
				for (int i = 0; i < group.getChildCount(); i++) {
					// Depth-first: a parent's own text comes before its children's, and children
					// follow index order.
					texts.addAll(visibleTexts(group.getChildAt(i)));
				}
			}
		}
		return texts;
	}
}
