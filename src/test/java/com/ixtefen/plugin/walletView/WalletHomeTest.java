/*
 * Robolectric tests of how the wallet home screen gets its data. They cover the first start from
 * the server, including what it writes to the cache, and a later start from that cache while the
 * server is down. They also cover pull-to-refresh, getting the fragment and its result receiver
 * back after the host is recreated, and how walletGate request fields are encoded. Every test uses
 * the server started by HomeTestBase, and most wait for asynchronous replies with waitUntil.
 */
package com.ixtefen.plugin.walletView;

import static com.ixtefen.example.StartExample.visibleTexts;
import static com.ixtefen.example.StartExample.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtefen.example.HostActivity;
import com.ixtefen.plugin.R;
import com.ixtefen.plugin.callback.RecordingClient;
import com.ixtefen.plugin.utils.Constants;
import com.ixtefen.plugin.utils.WalletUtils;
import com.ixtefen.plugin.model.WalletGateModel;
import com.ixtefen.plugin.utils.CacheUtils;
import com.ixtefen.plugin.views.CycleViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;


@RunWith(RobolectricTestRunner.class)
public class WalletHomeTest extends HomeTestBase {

	@Test
	public void firstStartShowsTheServersWalletAndCachesIt() {
		HostActivity host = startHostAndLoad();
		assertEquals("/api/walletGate", server.requests().get(0).path);
		// The form body has to start with ver=1.0 and then carry non-empty tm and data fields, in
		// that order. Their contents are not checked.
		assertTrue(server.requests().get(0).body.matches("ver=1\\.0&tm=.+&data=.+"));

		assertEquals("交易记录", text(host, R.id.left_text));
		assertTrue(host.findViewById(R.id.left_redpoint).isShown());
		assertTrue(host.findViewById(R.id.right_redpoint).isShown());

		List<String> texts = visibleTexts(host.getWindow().getDecorView());
		assertTrue(texts.containsAll(Arrays.asList("精选服务", "生活缴费一站办", "水电煤", "加油卡", "银行卡", "电影票")));
		assertEquals(4, ((RecyclerView) host.findViewById(R.id.select_service_recyclerview)).getAdapter().getItemCount());

		assertEquals("1", text(host, R.id.tv_curpage));
		assertEquals("/ 3", text(host, R.id.tv_pagecount));
		assertEquals("不锈钢保温杯", text(host, R.id.tv_title1));

		// The red draw is six space-separated two-digit numbers from 1 to 33, and the blue one is
		// a single two-digit number from 1 to 16.
		String[] red = text(host, R.id.lottery_red).trim().split(" ");
		assertEquals(6, red.length);
		for (int i = 0; i < red.length; i++) {
			assertTrue(red[i].matches("\\d\\d") && Integer.parseInt(red[i]) >= 1 && Integer.parseInt(red[i]) <= 33);
			// Comparing the strings is enough to prove strictly ascending order because the
			// numbers are zero-padded to two digits. For example, "09" sorts before "12" just as 9
			// is below 12.
			assertTrue(i == 0 || red[i].compareTo(red[i - 1]) > 0);
		}
		String blue = text(host, R.id.lottery_blue);
		assertTrue(blue.matches("\\d\\d") && Integer.parseInt(blue) >= 1 && Integer.parseInt(blue) <= 16);

		LinearLayout shops = (LinearLayout) host.findViewById(R.id.shop_layout);
		assertEquals(2, shops.getChildCount());
		RecyclerView grid = (RecyclerView) shops.getChildAt(0).findViewById(R.id.shop_recyclerview);
		RecyclerView strip = (RecyclerView) shops.getChildAt(1).findViewById(R.id.shop_recyclerview);
		assertTrue(grid.getLayoutManager() instanceof FullyGridLayoutManager);
		assertEquals(4, grid.getAdapter().getItemCount());
		assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) strip.getLayoutManager()).getOrientation());
		assertFalse(strip.getLayoutManager() instanceof FullyGridLayoutManager);

		assertTrue(host.findViewById(R.id.float_window_layout).isShown());
		// The server sends two ads, so the carousel has two pages and the dot row has two dots.
		assertEquals(2, ((CycleViewPager) host.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals(2, ((LinearLayout) host.findViewById(R.id.viewpager_points_layout)).getChildCount());

		// Loading also writes the whole walletGate reply to the cache under this key. It comes
		// back with the member id and all three today picks.
		WalletGateModel cached = CacheUtils.readWalletCache(host, "MER001-U10001");
		assertEquals("M10001", cached.data.memberUserId);
		assertEquals(3, cached.data.optimizationActivityMap.optimizationActivityList.size());
	}

	@Test
	public void laterStartWithoutServerShowsTheCachedWalletWithoutAds() {
		startHostAndLoad();
		// The first start only fills the cache. Stopping the server then makes the second host's
		// walletGate request fail.
		server.stop();

		HostActivity host = startHost();
		// The texts are read straight away, with no wait, so they can only come from the cache.
		// The floating ads are not shown from it.
		List<String> texts = visibleTexts(host.getWindow().getDecorView());
		assertTrue(texts.containsAll(Arrays.asList("交易记录", "精选服务", "今日优选", "幸运双色球", "好店推荐")));
		assertFalse(host.findViewById(R.id.float_window_layout).isShown());

		// The failed request ends asynchronously, so the test waits for the connect-error alert.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.getString(R.string.qb_connect_error), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void pullingTheHomeDownReloadsIt() {
		HostActivity host = startHostAndLoad();
		View scrollView = host.findViewById(R.id.scrollview);
		long now = SystemClock.uptimeMillis();
		scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// A 100 px pull only shows the pull-to-refresh label, while at 300 px the label changes to
		// release-to-refresh, so the threshold lies somewhere between the two.
		scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		assertEquals("下拉刷新", text(host, R.id.refresh_text));
		scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		assertEquals("松开刷新", text(host, R.id.refresh_text));
		// Lifting the finger past the threshold starts the reload. The label stays visible until
		// the second walletGate reply has been handled.
		scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 400, 0));
		assertEquals("正在刷新", text(host, R.id.refresh_text));
		assertTrue(host.findViewById(R.id.refresh_text).isShown());

		waitUntil(() -> server.requests().size() >= 2 && !host.findViewById(R.id.refresh_text).isShown());
		assertEquals(2, count("/api/walletGate"));
	}

	@Test
	public void aRecreatedHostGetsTheHomeBackWithItsReceiver() {
		ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
		// recreate destroys the activity and builds it again. The fragment manager then has to
		// hold exactly one restored WalletFragment.
		controller.recreate();
		HostActivity host = controller.get();
		waitUntil(() -> visibleTexts(host.getWindow().getDecorView()).contains("今日优选"));
		List<android.support.v4.app.Fragment> fragments = host.getSupportFragmentManager().getFragments();
		assertEquals(1, fragments.size());
		// Old log lines are cleared first so that they can't satisfy the wait below.
		ShadowLog.clear();
		((WalletFragment) fragments.get(0)).receiver.send(0, new Bundle());
		waitUntil(() -> !ShadowLog.getLogsForTag("host").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("host").get(0).msg.startsWith("wallet result 0"));
	}

	@Test
	public void walletGateFieldsKeepSpacesAmpersandsAndPluses() {
		RecordingClient client = RecordingClient.install();
		// Points the plug-in at this server before the home view is built, because building it
		// sends walletGate straight away.
		Constants.setCurrUrl(server.baseUrl());
		Bundle data = new Bundle();
		data.putString("key_real_name", "张 三&李");
		data.putString("sign", "a+b/c=");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The request has already been sent when the constructor returns, which is why the
		// recorded body is read on the next line.
		new WXWalletHomeView(activity, new Intent().putExtra("data", data));
		String sent = client.last("/api/walletGate");
		Map<String, String> fields = WalletUtils.parseQueryToMap(sent);
		// A raw "&" or "=" would split the field when the query is parsed, so the values must
		// reach the server percent-encoded, and decoding gives back the spaces, "&", "+", "/" and
		// "=" unchanged.
		assertEquals("张 三&李", Uri.decode(fields.get("realName")));
		assertEquals("a+b/c=", Uri.decode(fields.get("sign")));
		// A field that is missing from the bundle is sent as the literal text "null" and not left
		// out.
		assertEquals("null", fields.get("cardNo"));
	}
}
