/*
 * Opens the plugin's dialogs and title view over a plain Robolectric activity and works them as a
 * user would: reading texts, colors and spans, tapping buttons and links, and checking which
 * activities get started. host is a field initializer, so JUnit builds a fresh activity for each
 * test, and started intents are read from its shadow in order. Dialogs are reached through
 * ShadowDialog, ShadowAlertDialog or the application's latest popup window, so each lookup must
 * follow the show call that created its dialog.
 */
package com.ixtefen.plugin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtefen.plugin.R;
import com.ixtefen.plugin.activity.WalletWebAppActivity;
import com.ixtefen.plugin.utils.Constants;
import com.ixtefen.plugin.utils.WalletUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HostDialogsTest {

	final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the first ForegroundColorSpan; the text must be Spanned and hold one, or the cast or
	 * index fails.
	 */
	static int color(TextView view) {
		Spanned text = (Spanned) view.getText();
		return text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor();
	}

	/** Taps the text's link and returns what it started. */
	Intent tapLink(TextView view) {
		Spanned text = (Spanned) view.getText();
		// Invokes the first ClickableSpan directly, as a tap on the link would, then reads the
		// next intent the host started.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void confirmKnowAndAlertDialogs() {
		boolean[] tapped = new boolean[2];
		// Null and empty button labels both leave the default confirm and cancel strings.
		WalletUtils.showConfirmDialog(host, "确认支付？", null, "", v -> tapped[0] = true, v -> tapped[1] = true);
		Dialog confirm = ShadowDialog.getLatestDialog();
		View content = confirm.getWindow().getDecorView();
		assertEquals("确认支付？", text(content, R.id.content_text));
		assertEquals(host.getString(R.string.qb_dialog_confirm), text(content, R.id.confirm));
		assertEquals(host.getString(R.string.qb_dialog_cancel), text(content, R.id.cancel));
		// Cancel dismisses the dialog and runs only the second listener.
		content.findViewById(R.id.cancel).performClick();
		assertFalse(confirm.isShowing());
		assertTrue(tapped[1] && !tapped[0]);

		// The know dialog appends the support phone number to the message, colored and made
		// clickable. The link opens the dialer with a tel URI, the cancel button is hidden, and
		// confirm runs the listener and dismisses.
		WalletUtils.showKnowDialog(host, "请联系客服", v -> tapped[0] = true, true, null);
		Dialog know = ShadowDialog.getLatestDialog();
		TextView message = (TextView) know.findViewById(R.id.content_text);
		assertEquals("请联系客服" + host.getString(R.string.qb_tips_phone_num), message.getText().toString());
		assertEquals(View.GONE, know.findViewById(R.id.cancel).getVisibility());
		assertEquals(host.getString(R.string.qb_btn_i_know), text(know.getWindow().getDecorView(), R.id.confirm));
		// Color.rgb builds the opaque color the span must carry, here FF7243.
		assertEquals(Color.rgb(0xFF, 0x72, 0x43), color(message));
		Intent dial = tapLink(message);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + host.getString(R.string.qb_tips_phone_num), dial.getDataString());
		know.findViewById(R.id.confirm).performClick();
		assertTrue(tapped[0] && !know.isShowing());

		boolean[] alerted = new boolean[1];
		// The alert's positive button runs the listener only once the main looper is idled.
		WalletUtils.showAlertDialog(host, "出错了", (dialog, which) -> alerted[0] = true);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.getString(R.string.qb_dialog_title), shadowOf(alert).getTitle().toString());
		assertEquals("出错了", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alerted[0]);
	}

	@Test
	public void tipsDialogLinksThePhoneAndTheBankList() {
		// The bank list link is built from this current URL.
		Constants.setCurrUrl("http://127.0.0.1:1");
		TipsDialog tips = new TipsDialog(host);
		tips.setTitle("温馨提示");
		tips.setContent("请拨打");
		tips.show();
		View content = tips.getWindow().getDecorView();
		assertEquals("温馨提示", text(content, R.id.title_text));
		// The phone number view carries a link that starts a tel intent for the support number.
		Intent dial = tapLink((TextView) tips.findViewById(R.id.phone_num));
		assertEquals("tel:" + host.getString(R.string.qb_tips_phone_num), dial.getDataString());

		// Once the link row is visible, tapping it opens WalletWebAppActivity on bankList.jsp
		// under the current URL, titled with the support bank list string.
		tips.setLinkVisible(true);
		tips.findViewById(R.id.link_txt).performClick();
		Intent bankList = shadowOf(host).getNextStartedActivity();
		assertEquals(WalletWebAppActivity.class.getName(), bankList.getComponent().getClassName());
		assertEquals("http://127.0.0.1:1/bankList.jsp", bankList.getStringExtra("url"));
		assertEquals(host.getString(R.string.qb_title_support_bank_list), bankList.getStringExtra("title"));

		tips.setPhoneLinkVersible(View.VISIBLE);
		// setStyleText appends the styled text to the content and colors it FD6D51.
		tips.setStyleText("立即");
		assertEquals("请拨打立即", text(content, R.id.content_text));
		assertEquals(Color.rgb(0xFD, 0x6D, 0x51), color((TextView) tips.findViewById(R.id.content_text)));
		assertEquals(View.GONE, tips.findViewById(R.id.phone_num).getVisibility());
		// Confirm dismisses the tips dialog.
		tips.findViewById(R.id.confirm).performClick();
		assertFalse(tips.isShowing());
	}

	@Test
	public void notifyDialogClosesItselfAfterTwoSeconds() {
		boolean[] told = new boolean[1];
		// The callback passed here runs when the notice closes itself.
		UcfNotifyDialog notice = new UcfNotifyDialog(host, () -> told[0] = true);
		notice.setText("已复制");
		notice.setIcon(R.drawable.qb_wallet_trade_succeed);
		notice.show();
		assertEquals("已复制", text(notice.getWindow().getDecorView(), R.id.content));
		assertEquals(R.drawable.qb_wallet_trade_succeed, shadowOf(((ImageView) notice.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		// Idling to 1990 ms leaves the notice up; 10 ms more, reaching two seconds, dismisses it
		// and calls the callback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1990));
		assertTrue(notice.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertFalse(notice.isShowing());
		assertTrue(told[0]);
	}

	@Test
	public void titleViewMenuAndButtons() {
		// The layout holds a UcfTitleView with id title, along with the other ids looked up below.
		host.setContentView(R.layout.qb_moreapps_layout);
		UcfTitleView title = (UcfTitleView) host.findViewById(R.id.title);
		title.setTitle("账单");
		// Setting menu items shows the menudown marker. Tapping title_layout toggles a popup whose
		// current item is red and the others white.
		title.setTopMenuVisibility(View.VISIBLE, new String[] {"账单", "统计"}, new View.OnClickListener[] {v -> { }, v -> { }});
		assertTrue(host.findViewById(R.id.menudown).isShown());
		host.findViewById(R.id.title_layout).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		LinearLayout items = (LinearLayout) menu.getContentView();
		assertEquals(host.getResources().getColor(R.color.qb_red_invest), ((TextView) items.getChildAt(0)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) items.getChildAt(1)).getCurrentTextColor());
		host.findViewById(R.id.title_layout).performClick();
		assertFalse(menu.isShowing());
		// Reopening the menu and calling changeTitle(1) shows the second item's text and closes
		// the popup.
		host.findViewById(R.id.title_layout).performClick();
		title.changeTitle(1);
		assertEquals("统计", text(title, R.id.title_text));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// setRedTitle paints the title layout red and hides the divider line.
		title.setRedTitle((TextView) host.findViewById(R.id.title_text));
		assertEquals(host.getResources().getColor(R.color.qb_title_bg_red), ((ColorDrawable) host.findViewById(R.id.titlelayout).getBackground()).getColor());
		assertEquals(View.GONE, host.findViewById(R.id.line).getVisibility());
		boolean[] tapped = new boolean[3];
		// setCloseButton clears the arrow's text and puts the close icon in as its left drawable.
		title.setCloseButton(v -> tapped[0] = true);
		TextView left = (TextView) host.findViewById(R.id.arrow);
		assertEquals("", left.getText().toString());
		assertEquals(R.drawable.qb_left_close, shadowOf(left.getCompoundDrawables()[0]).getCreatedFromResId());
		left.performClick();
		// Right button text, visibility, listener and enabled state are each set by their own
		// call.
		title.setRightButtonText("完成");
		title.setRightButtonVisible(true);
		title.setRightClickListener(v -> tapped[1] = true);
		assertEquals("完成", text(title, R.id.right_button));
		host.findViewById(R.id.right_button).performClick();
		title.setRightButtonEnable(false);
		assertFalse(host.findViewById(R.id.right_button).isEnabled());
		// Given a drawable name, setRightClickListener shows and returns an icon view with that
		// drawable as background and the listener attached.
		View icon = title.setRightClickListener(v -> tapped[2] = true, "qb_warning_icon");
		assertTrue(icon.isShown());
		assertEquals(R.drawable.qb_warning_icon, shadowOf(icon.getBackground()).getCreatedFromResId());
		icon.performClick();
		// All three listeners must have run.
		assertTrue(tapped[0] && tapped[1] && tapped[2]);
	}
}
