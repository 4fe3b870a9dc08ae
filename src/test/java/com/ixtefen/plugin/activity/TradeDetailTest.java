/*
 * Checks the trade detail screen opened from a row of the trade record list. openRow loads the
 * list once per test, taps a row and replays the started intent; cell and iconOf read a table
 * row's text and its left drawable. Rows 0, 1 and 2 of the list are a succeeded, an unpaid and a
 * failed trade, and the last test follows the unpaid trade into the cashier page.
 */
package com.ixtefen.plugin.activity;

import static com.ixtefen.example.StartExample.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ixtefen.plugin.R;
import com.ixtefen.plugin.walletView.HomeTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TradeDetailTest extends HomeTestBase {

	/**
	 * Kept across openRow calls in one test, so later rows reuse the loaded list and the cashier
	 * test can check that the list closed.
	 */
	WXWalletTradeRecordActivity records;

	/** Opens the detail of the record list's row as a tap on it does. */
	WXWalletTradeDetailActivity openRow(int row) {
		if (records == null) {
			records = TradeRecordTest.openAndLoad();
		}
		// Uses position row + 1 because the list's pull header occupies position 0.
		records.pullListView.performItemClick(null, row + 1, 0);
		Intent intent = shadowOf(records).getNextStartedActivity();
		return Robolectric.buildActivity(WXWalletTradeDetailActivity.class, intent).setup().get();
	}

	static TextView cell(WXWalletTradeDetailActivity screen, int table, int row, int id) {
		return (TextView) ((TableLayout) screen.findViewById(table)).getChildAt(row).findViewById(id);
	}

	static int iconOf(TextView view) {
		// Index 0 of getCompoundDrawables is the left drawable, which holds the status icon.
		return shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void detailShowsTheRecordsTables() {
		WXWalletTradeDetailActivity screen = openRow(0);
		assertEquals("话费充值", text(screen, R.id.appname));
		assertEquals("充值号码：13800000000", text(screen, R.id.charge_phone));
		waitUntil(() -> ((ImageView) screen.findViewById(R.id.im_icon)).getDrawable() != null);

		// A succeeded trade has two rows: the amount in orange, then the status with its icon.
		assertEquals(2, ((TableLayout) screen.findViewById(R.id.tablayout1)).getChildCount());
		assertEquals("金额", cell(screen, R.id.tablayout1, 0, R.id.trade_detail_left).getText().toString());
		TextView money = cell(screen, R.id.tablayout1, 0, R.id.trade_detail_right);
		assertEquals("50.00", money.getText().toString());
		assertEquals(screen.getResources().getColor(R.color.qb_orange_color), money.getCurrentTextColor());
		TextView status = cell(screen, R.id.tablayout1, 1, R.id.trade_detail_right);
		assertEquals(screen.getString(R.string.qb_wallet_state_succeed), status.getText().toString());
		assertEquals(R.drawable.qb_wallet_trade_succeed, iconOf(status));
		assertEquals(1, ((TableLayout) screen.findViewById(R.id.tablayout2)).getChildCount());
		assertEquals("T1005", cell(screen, R.id.tablayout2, 0, R.id.trade_detail_right).getText().toString());

		// A succeeded trade has no pay button but shows the service phone row.
		assertFalse(screen.findViewById(R.id.pay_btn).isShown());
		assertTrue(screen.findViewById(R.id.phone_layout).isShown());
		assertEquals("400-000-0000", text(screen, R.id.call_phone));

		WXWalletTradeDetailActivity failed = openRow(2);
		// For the failed trade, the status is the table's first row.
		assertEquals(R.drawable.qb_wallet_trade_fail, iconOf(cell(failed, R.id.tablayout1, 0, R.id.trade_detail_right)));
		assertFalse(failed.findViewById(R.id.charge_phone).isShown());
	}

	@Test
	public void anUnpaidTradeOpensTheCashierWhoseCloseEndsTheTradeScreens() {
		WXWalletTradeDetailActivity screen = openRow(1);
		assertEquals(R.drawable.qb_wallet_trade_nopay, iconOf(cell(screen, R.id.tablayout1, 1, R.id.trade_detail_right)));
		assertFalse(screen.findViewById(R.id.phone_layout).isShown());
		screen.findViewById(R.id.pay_btn).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(WalletWebAppActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("navType"));
		assertEquals(server.baseUrl() + "/h5/cashier.html", intent.getStringExtra("url"));
		assertTrue(intent.getBooleanExtra("isFromTradeDetail", false));
		assertEquals("收银台", intent.getStringExtra("title"));

		WalletWebAppActivity cashier = Robolectric.buildActivity(WalletWebAppActivity.class, intent).setup().get();
		// Closing the cashier must finish the cashier, the detail and the record list together.
		cashier.findViewById(R.id.close).performClick();
		assertTrue(cashier.isFinishing());
		assertTrue(screen.isFinishing());
		assertTrue(records.isFinishing());
	}
}
