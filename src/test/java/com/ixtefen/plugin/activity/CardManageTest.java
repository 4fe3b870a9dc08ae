/*
 * Drives the card management screen against the inherited test server. Each test opens the screen
 * the way a user does, waits for the asynchronous bank-list load, then checks how cards fill the
 * two slots, which taps open the bind page or a dialog, and how failures surface. assertAlert is
 * shared with other tests to check an error alert's text and dismiss it.
 */
package com.ixtefen.plugin.activity;

import static com.ixtefen.example.StartExample.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtefen.example.HostActivity;
import com.ixtefen.plugin.R;
import com.ixtefen.plugin.callback.RecordingClient;
import com.ixtefen.plugin.utils.Constants;
import com.ixtefen.plugin.walletView.HomeTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class CardManageTest extends HomeTestBase {

	/** Opens card management from the home's "银行卡" tile, as a user does. */
	ActivityController<WXWalletCardManageActivity> open() {
		HostActivity host = startHostAndLoad();
		RecyclerView tiles = (RecyclerView) host.findViewById(R.id.select_service_recyclerview);
		// Adapter position 2 is the third tile; the click must start the card screen, and its
		// intent is replayed into a fresh activity.
		tiles.findViewHolderForAdapterPosition(2).itemView.performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		// Returns the controller rather than the activity, so tests can pause and resume the
		// screen to force a reload.
		return Robolectric.buildActivity(WXWalletCardManageActivity.class, intent).setup();
	}

	static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails when the newest dialog is already dismissed; a null latest dialog fails here too,
		// with an exception.
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static void assertOpensBindPage(WXWalletCardManageActivity screen, int id, String base) {
		screen.findViewById(id).performClick();
		// Each call consumes the next started intent, so two calls in a row check two separate
		// taps.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(WalletWebAppActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(base + "/h5/bindcard.html", intent.getStringExtra("url"));
		assertEquals("添加消费卡", intent.getStringExtra("title"));
	}

	@Test
	public void cardsAreLaidOutBySlotAndReloadedOnReturn() {
		ActivityController<WXWalletCardManageActivity> controller = open();
		WXWalletCardManageActivity screen = controller.get();
		waitUntil(() -> screen.findViewById(R.id.credit_card).isShown());
		assertEquals("招商银行", text(screen, R.id.bank_name));
		assertEquals("借记卡", text(screen, R.id.card_type));
		// Only the last four digits are shown; the first slot's ids have no suffix and the second
		// slot's ids end in _1.
		assertEquals("**** **** **** 6789", text(screen, R.id.card_num));
		assertEquals("建设银行", text(screen, R.id.bank_name_1));
		assertEquals("信用卡", text(screen, R.id.card_type_1));
		assertEquals("**** **** **** 4321", text(screen, R.id.card_num_1));
		// Both images show the default drawables for these cards.
		assertEquals(R.drawable.qb_default_bank, shadowOf(((ImageView) screen.findViewById(R.id.bank_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.qb_bg_default, shadowOf(((ImageView) screen.findViewById(R.id.bank_bg_1)).getDrawable()).getCreatedFromResId());
		assertFalse(screen.findViewById(R.id.no_credit_card_layout).isShown());
		assertFalse(screen.findViewById(R.id.nocard_layout).isShown());
		assertFalse(screen.mReadingProgress != null && screen.mReadingProgress.isShowing());

		// The count must reach two once the screen is resumed, so returning to the screen fetches
		// the list again.
		controller.pause().resume();
		waitUntil(() -> count("/wallet/queryUserBankList") == 2);
	}

	@Test
	public void missingCardsOfferTheBindPage() {
		server.answer("/wallet/queryUserBankList", "{\"bankCards\": []}");
		WXWalletCardManageActivity screen = open().get();
		waitUntil(() -> screen.findViewById(R.id.nocard_layout).isShown());
		assertFalse(screen.findViewById(R.id.debit_card).isShown());
		// With no cards, the quick-add link and the whole empty panel both lead to the same bind
		// page.
		assertOpensBindPage(screen, R.id.tv_quick_add, server.baseUrl());
		assertOpensBindPage(screen, R.id.nocard_layout, server.baseUrl());

		server.answer("/wallet/queryUserBankList", "{\"bankCards\": [{\"bankCardId\": \"C9\", \"bankName\": \"工商银行\", \"accountNo\": \"123\", \"bankCode\": \"ICBC\", \"cardType\": \"1\"}]}");
		// getData is called directly to reload without leaving the screen, this time with one card
		// in the answer.
		screen.getData();
		waitUntil(() -> screen.findViewById(R.id.no_credit_card_layout).isShown());
		assertFalse(screen.findViewById(R.id.nocard_layout).isShown());
		// INVISIBLE rather than GONE, so the slot keeps its space while the number is hidden.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.card_num).getVisibility());
		assertOpensBindPage(screen, R.id.no_credit_card_layout, server.baseUrl());
	}

	@Test
	public void debitCardOnlyShowsANotice() {
		WXWalletCardManageActivity screen = open().get();
		waitUntil(() -> screen.findViewById(R.id.debit_card).isShown());
		screen.findViewById(R.id.debit_card).performClick();
		Dialog notice = shownDialog();
		assertEquals(screen.getString(R.string.qb_goto_bind), text(notice.getWindow().getDecorView(), R.id.content_text));
		// A notice-only dialog: the cancel button is hidden and confirm only dismisses it.
		assertEquals(View.GONE, notice.findViewById(R.id.cancel).getVisibility());
		assertEquals(screen.getString(R.string.qb_btn_i_know), text(notice.getWindow().getDecorView(), R.id.confirm));
		notice.findViewById(R.id.confirm).performClick();
		assertFalse(notice.isShowing());
	}

	@Test
	public void creditCardUnbindsAfterConfirmation() {
		RecordingClient client = RecordingClient.install();
		WXWalletCardManageActivity screen = open().get();
		waitUntil(() -> screen.findViewById(R.id.credit_card).isShown());
		screen.findViewById(R.id.credit_card).performClick();
		Dialog confirm = shownDialog();
		assertEquals("取消", text(confirm.getWindow().getDecorView(), R.id.cancel));
		assertEquals("确认解绑", text(confirm.getWindow().getDecorView(), R.id.confirm));
		confirm.findViewById(R.id.cancel).performClick();
		assertFalse(confirm.isShowing());
		// Cancelling must not send any unbind request.
		assertNull(client.last("/wallet/unBankCard"));

		screen.findViewById(R.id.credit_card).performClick();
		shownDialog().findViewById(R.id.confirm).performClick();
		// Two list loads, before and after the unbind, and two gate calls must land before the
		// credit slot disappears.
		waitUntil(() -> count("/wallet/queryUserBankList") == 2 && count("/api/walletGate") == 2
				&& !screen.findViewById(R.id.credit_card).isShown());
		// The trailing & pins the id to exactly C002, so a longer id that merely starts with it
		// would not match.
		assertTrue(client.last("/wallet/unBankCard").contains("bankCardId=C002&"));
		assertTrue(screen.findViewById(R.id.debit_card).isShown());
		assertTrue(screen.findViewById(R.id.no_credit_card_layout).isShown());
	}

	@Test
	public void leftButtonAndBackKeyClose() {
		WXWalletCardManageActivity screen = open().get();
		screen.findViewById(R.id.arrow).performClick();
		assertTrue(screen.isFinishing());

		WXWalletCardManageActivity again = open().get();
		// Both halves of the key press are sent because Activity runs back handling on the key-up
		// of a tracked key-down.
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}

	@Test
	public void failedRequestsAlertAndCloseTheLoadingDialog() throws Exception {
		server.answer("/wallet/queryUserBankList", "{\"status\": \"99\", \"respMsg\": \"登录超时\"}");
		ActivityController<WXWalletCardManageActivity> controller = open();
		WXWalletCardManageActivity screen = controller.get();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertAlert("登录超时");
		assertFalse(screen.mReadingProgress != null && screen.mReadingProgress.isShowing());

		// An empty respMsg must fall back to a generic message instead of an empty alert.
		server.answer("/wallet/queryUserBankList", "{\"status\": \"99\", \"respMsg\": \"\"}");
		// Clearing the shadow's latest dialog lets the wait below see only the new alert.
		ShadowAlertDialog.reset();
		controller.pause().resume();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertAlert("未知错误");

		// Binding port 0 takes a free port, and closing it leaves a port nothing listens on, so
		// the request is refused and the connection-error alert shows.
		ServerSocket closed = new ServerSocket(0);
		Constants.setCurrUrl("http://127.0.0.1:" + closed.getLocalPort());
		closed.close();
		ShadowAlertDialog.reset();
		controller.pause().resume();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertAlert(screen.getString(R.string.qb_connect_error));

		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The base URL points back at the server, so any request sent now would be counted.
		Constants.setCurrUrl(server.baseUrl());
		controller.pause().resume();
		assertEquals(screen.getString(R.string.qb_no_connection), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.mReadingProgress != null && screen.mReadingProgress.isShowing());
		// Still two: the third attempt went to the closed port and the no-network attempt sent
		// nothing.
		assertEquals(2, count("/wallet/queryUserBankList"));
	}

	static void assertAlert(String message) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the dismissal that the button click posts, before the dialog
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
	}
}
