/*
 * Checks the trade record list: opening it through the host's title shortcut, month grouping and
 * status labels of its rows, the empty view, pull-to-refresh and footer load-more driven by real
 * touch events and clicks, and opening a row's detail. openAndLoad waits for the first page of
 * five records and is reused by the detail tests. row reads from the activity's own adapter, which
 * excludes the pull header.
 */
package com.ixtefen.plugin.activity;

import static com.ixtefen.example.StartExample.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixtefen.example.HostActivity;
import com.ixtefen.plugin.R;
import com.ixtefen.plugin.callback.RecordingClient;
import com.ixtefen.plugin.model.WalletTradeRecordResultDetails;
import com.ixtefen.plugin.walletView.HomeTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TradeRecordTest extends HomeTestBase {

	/** Opens the trade records from the home's title shortcut, as a user does. */
	static WXWalletTradeRecordActivity open() {
		HostActivity host = startHostAndLoad();
		host.findViewById(R.id.left_layout).performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(WXWalletTradeRecordActivity.class, intent).setup().get();
	}

	static WXWalletTradeRecordActivity openAndLoad() {
		WXWalletTradeRecordActivity screen = open();
		// The test server's first page holds five records.
		waitUntil(() -> screen.dataList.size() == 5 && screen.pullListView.isShown());
		return screen;
	}

	static View row(WXWalletTradeRecordActivity screen, int i) {
		// Index i here is a data index, while list positions are offset by one for the header.
		return screen.adapter.getView(i, null, screen.pullListView);
	}

	static void pullDown(ListView list) {
		// One gesture with a shared down time: down at y 10, moves to 200 and 400, release at 400.
		// The release travel is (400 - 10) / 2 = 195 px, past the 60dp threshold, which is 60 px
		// at density 1.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	static View footer(ListView list) {
		// The last item of the list's adapter is the footer, and getView returns the footer view
		// itself, so clicking it runs the footer's click listener.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	@Test
	public void recordsAreListedByMonthWithTheirStatus() {
		WXWalletTradeRecordActivity screen = openAndLoad();
		View first = row(screen, 0);
		assertEquals("话费充值", text(first, R.id.operate));
		assertEquals("50.00元", text(first, R.id.count));
		assertEquals("12月15日 9:07", text(first, R.id.time));
		assertEquals(screen.getString(R.string.qb_wallet_state_succeed), text(first, R.id.state));
		// The first row of a month shows the month title and a visible line view.
		assertEquals(View.VISIBLE, first.findViewById(R.id.title_layout).getVisibility());
		assertEquals("2026年12月", text(first, R.id.month));
		assertEquals(View.VISIBLE, first.findViewById(R.id.line).getVisibility());
		waitUntil(() -> ((ImageView) first.findViewById(R.id.iv_trade_type)).getDrawable() != null);

		View second = row(screen, 1);
		// The second row is in the same month, so its title is GONE and its line INVISIBLE.
		assertEquals(View.GONE, second.findViewById(R.id.title_layout).getVisibility());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.line).getVisibility());
		assertEquals(screen.getString(R.string.qb_wallet_state_not_pay), text(second, R.id.state));

		View third = row(screen, 2);
		assertEquals("2026年11月", text(third, R.id.month));
		assertEquals(screen.getString(R.string.qb_wallet_state_failed), text(third, R.id.state));
		// The failed record shows no type icon.
		assertNull(((ImageView) third.findViewById(R.id.iv_trade_type)).getDrawable());
		assertEquals(screen.getString(R.string.qb_wallet_state_closed), text(row(screen, 3), R.id.state));
		// An unknown status code is shown as its raw value.
		assertEquals("09", text(row(screen, 4), R.id.state));
	}

	@Test
	public void noRecordsShowTheEmptyView() {
		server.answer("/wallet/querySelfBatchTradeRecord", "{\"mobileQuerySelfTradeRecordResults\": []}");
		WXWalletTradeRecordActivity screen = open();
		waitUntil(() -> screen.findViewById(R.id.empty_record).isShown());
		assertEquals(screen.getString(R.string.qb_wxb_no_in_record), text(screen, R.id.norecord));
		assertFalse(screen.pullListView.isShown());
	}

	@Test
	public void pullingReloadsAndTheFooterLoadsMoreAfterTheLastRow() {
		RecordingClient client = RecordingClient.install();
		WXWalletTradeRecordActivity screen = openAndLoad();
		String first = client.last("/wallet/querySelfBatchTradeRecord");
		assertTrue(first.contains("?merchantId=MER001&memberUserId=M10001&token=tk-20261216&t_platform=android"));

		pullDown(screen.pullListView);
		// The refreshing label is set synchronously on release, before any response arrives.
		assertEquals("正在刷新", text(screen, R.id.header_hint));
		waitUntil(() -> count("/wallet/querySelfBatchTradeRecord") == 2 && screen.findViewById(R.id.header_hint).getLayoutParams().height == 0);
		// Still five: a refresh replaces the list rather than appending to it.
		assertEquals(5, screen.dataList.size());

		footer(screen.pullListView).performClick();
		assertEquals("正在加载", text(footer(screen.pullListView), R.id.footer_hint));
		// Load-more appends the next page of five more records.
		waitUntil(() -> screen.dataList.size() == 10);
		// The paging request carries merchantNo T1001 after the token.
		assertTrue(client.last("/wallet/querySelfBatchTradeRecord").contains("&token=tk-20261216&merchantNo=T1001&"));
		assertEquals("查看更多", text(footer(screen.pullListView), R.id.footer_hint));

		server.answer("/wallet/querySelfBatchTradeRecord", "{\"status\": \"01\", \"respMsg\": \"系统维护\"}");
		pullDown(screen.pullListView);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The header keeps its refreshing label while the error alert is up.
		assertEquals("正在刷新", text(screen, R.id.header_hint));
		CardManageTest.assertAlert("系统维护");
		assertEquals(0, screen.findViewById(R.id.header_hint).getLayoutParams().height);
		// A failed refresh collapses the header but keeps the ten loaded records.
		assertEquals(10, screen.dataList.size());
	}

	@Test
	public void aRowOpensItsDetail() {
		WXWalletTradeRecordActivity screen = openAndLoad();
		ListView list = screen.pullListView;
		list.performItemClick(null, 0, 0);
		// Position 0 is the pull header, so tapping it starts nothing.
		assertNull(shadowOf(screen).getNextStartedActivity());
		list.performItemClick(null, 2, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(WXWalletTradeDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Position 2 is the second record, whose merchant number is T1004.
		assertEquals("T1004", ((WalletTradeRecordResultDetails) intent.getSerializableExtra("data")).merchantNo);
	}
}
