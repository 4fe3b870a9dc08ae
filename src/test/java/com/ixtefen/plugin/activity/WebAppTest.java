/*
 * Drives WalletWebAppActivity under Robolectric. Each test builds the screen from an Intent made
 * by page. It then calls the WebViewClient, WebChromeClient, key and click handlers the activity
 * installed, and checks what the ShadowWebView recorded as loaded or went back. Page URLs are only
 * compared with what the WebView was asked to load. The one test that needs real requests starts
 * the host through the base class and installs RecordingClient first. Dialogs are answered through
 * ShadowAlertDialog, and the main looper is idled after each button press so the click handlers
 * have run before the assertions.
 */
package com.ixtefen.plugin.activity;

import static com.ixtefen.example.StartExample.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixtefen.plugin.R;
import com.ixtefen.plugin.callback.RecordingClient;
import com.ixtefen.plugin.model.WalletTradeRecordResultDetails;
import com.ixtefen.plugin.walletView.HomeTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebAppTest extends HomeTestBase {

	/**
	 * Loopback port 1 keeps the address local; no test expects content from it, only that this
	 * exact string was loaded.
	 */
	static final String PAGE = "http://127.0.0.1:1/h5/page.html";

	/**
	 * setup() runs create, start and resume, so the activity has inflated its views, configured
	 * the WebView and issued its first load before the test looks at it.
	 */
	static WalletWebAppActivity open(Intent intent) {
		return Robolectric.buildActivity(WalletWebAppActivity.class, intent).setup().get();
	}

	/**
	 * Builds the launch intent from the extras the activity reads: url, title, and navType only
	 * when non-null, so a null navType leaves the extra absent rather than set to null. Callers
	 * chain further extras, such as htmlString, onto the returned intent.
	 */
	static Intent page(String url, String title, String navType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletWebAppActivity.class);
		intent.putExtra("url", url).putExtra("title", title);
		if (navType != null) {
			intent.putExtra("navType", navType);
		}
		return intent;
	}

	/**
	 * Looks the shadow up on every call, so each assertion sees the WebView's current recorded
	 * state rather than a snapshot.
	 */
	static ShadowWebView web(WalletWebAppActivity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.web_view));
	}

	/** The back key as the activity gets it; the focused WebView stand-in of Robolectric keeps dispatched keys. */
	static void back(WalletWebAppActivity screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void loadsTheUrlOrHtmlUnderItsTitleAndFollowsThePage() {
		// The title extra fills title_text and the url extra is loaded unchanged.
		WalletWebAppActivity screen = open(page(PAGE, "话费充值", null));
		assertEquals(PAGE, web(screen).getLastLoadedUrl());
		assertEquals("话费充值", text(screen, R.id.title_text));
		WebView view = (WebView) screen.findViewById(R.id.web_view);
		assertTrue(view.getSettings().getJavaScriptEnabled());
		WebViewClient client = web(screen).getWebViewClient();
		// A URL carrying actionbar=false hides the native title bar, and the next plain URL shows
		// it again, so the check runs on every page start, not once.
		client.onPageStarted(view, PAGE + "?actionbar=false", null);
		assertEquals(View.GONE, screen.findViewById(R.id.title).getVisibility());
		client.onPageStarted(view, PAGE, null);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.title).getVisibility());
		WebChromeClient chrome = web(screen).getWebChromeClient();
		ProgressBar progress = (ProgressBar) screen.findViewById(R.id.progressbar);
		// Progress below 100 shows the bar at that value; 100 hides it.
		chrome.onProgressChanged(view, 40);
		assertEquals(40, progress.getProgress());
		assertEquals(View.VISIBLE, progress.getVisibility());
		chrome.onProgressChanged(view, 100);
		assertEquals(View.GONE, progress.getVisibility());

		// With no url but an htmlString extra, the HTML goes through loadDataWithBaseURL instead
		// of loadUrl.
		WalletWebAppActivity html = open(page(null, "说明", null).putExtra("htmlString", "<p>说明</p>"));
		assertEquals("<p>说明</p>", web(html).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void backGoesThroughThePageHistoryThenCloses() {
		WalletWebAppActivity screen = open(page(PAGE, "t", null));
		// With an empty history the back key leaves the activity open.
		back(screen);
		assertFalse(screen.isFinishing());
		// Two history entries plus onPageFinished let the activity see that the WebView can go
		// back. The next back key then calls goBack once instead of finishing, and reveals the
		// close button.
		web(screen).pushEntryToHistory(PAGE);
		web(screen).pushEntryToHistory(PAGE + "#2");
		web(screen).getWebViewClient().onPageFinished((WebView) screen.findViewById(R.id.web_view), PAGE + "#2");
		back(screen);
		assertEquals(1, web(screen).getGoBackInvocations());
		assertTrue(screen.findViewById(R.id.close).isShown());
		assertFalse(screen.isFinishing());
		// After that single step back, the arrow finishes the screen.
		screen.findViewById(R.id.arrow).performClick();
		assertTrue(screen.isFinishing());

		// With navType 1 the arrow finishes at once and never calls goBack, even though the page
		// has history.
		WalletWebAppActivity navOne = open(page(PAGE, "t", "1"));
		web(navOne).pushEntryToHistory(PAGE);
		web(navOne).pushEntryToHistory(PAGE + "#2");
		navOne.findViewById(R.id.arrow).performClick();
		assertEquals(0, web(navOne).getGoBackInvocations());
		assertTrue(navOne.isFinishing());

		// The close button finishes the screen directly.
		WalletWebAppActivity closing = open(page(PAGE, "t", null));
		closing.findViewById(R.id.close).performClick();
		assertTrue(closing.isFinishing());
	}

	@Test
	public void aLoadErrorOffersARefresh() {
		WalletWebAppActivity screen = open(page(PAGE, "t", null));
		WebView view = (WebView) screen.findViewById(R.id.web_view);
		// A failed load swaps in the refresh layout.
		web(screen).getWebViewClient().onReceivedError(view, -2, "host lookup", PAGE);
		assertTrue(screen.findViewById(R.id.refresh_layout).isShown());
		// Loading another URL first means the next assertion proves the refresh button reloads the
		// failed page, rather than seeing the earlier load still recorded.
		view.loadUrl("about:blank");
		screen.findViewById(R.id.im_refresh).performClick();
		assertEquals(PAGE, web(screen).getLastLoadedUrl());
		// Only a finished page load hides the refresh layout again.
		web(screen).getWebViewClient().onPageFinished(view, PAGE);
		assertFalse(screen.findViewById(R.id.refresh_layout).isShown());
	}

	@Test
	public void pageDialogsAnswerThePageAndLocationWaitsForTheUser() {
		WalletWebAppActivity screen = open(page(PAGE, "t", null));
		WebView view = (WebView) screen.findViewById(R.id.web_view);
		WebChromeClient chrome = web(screen).getWebChromeClient();
		// The receiver passed to JsResult does nothing; the test reads getResult after answering
		// instead.
		JsResult alert = new JsResult(result -> { });
		// onJsAlert returns true because the activity shows its own dialog with the page's
		// message; that dialog's positive button confirms the JsResult.
		assertTrue(chrome.onJsAlert(view, PAGE, "已提交", alert));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已提交", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alert.getResult());

		JsResult confirm = new JsResult(result -> { });
		// A confirm answered with the negative button cancels the JsResult, so the page sees
		// false.
		chrome.onJsConfirm(view, PAGE, "确定删除？", confirm);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(confirm.getResult());

		// Both location providers are switched off so the path that leads on to the system
		// location settings is reachable.
		LocationManager locations = (LocationManager) screen.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Boolean[] granted = new Boolean[1];
		// The callback stays unanswered until the user picks a button in a dialog that names the
		// origin.
		chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1:1", (origin, allow, retain) -> granted[0] = allow);
		assertEquals(null, granted[0]);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("http://127.0.0.1:1"));
		// Declining passes false to the callback and opens nothing further: the latest dialog is
		// still the prompt.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(granted[0]);
		assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog());

		// Accepting passes true first. With location off, a second dialog follows, and its
		// positive button starts the location source settings screen for a result.
		chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1:1", (origin, allow, retain) -> granted[0] = allow);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(granted[0]);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
	}

	/**
	 * Registered under the contacts authority so the activity's contact lookups return fixed rows.
	 * Any phone query gets one number, and every other URI gets one contact with id 7 that has a
	 * phone number.
	 */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Matched by prefix, so the phone content URI with any appended path gets the phone
			// cursor.
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE});
				phones.addRow(new Object[] {"+86 138-0000-0001", 2});
				return phones;
			}
			MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
			contact.addRow(new Object[] {"7", "李四", 1});
			return contact;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void resultsAreHandedBackToThePage() {
		WalletWebAppActivity screen = open(page(PAGE, "t", null));
		// A result under request code 1110 with a result extra is passed to the page's setcontacts
		// function as an object whose customerNo is the extra's value.
		screen.onActivityResult(1110, Activity.RESULT_OK, new Intent().putExtra("result", "C123"));
		assertEquals("javascript:setcontacts('{\\x22customerNo\\x22:\\x22C123\\x22}')", web(screen).getLastLoadedUrl());

		// From here on, contact queries reach the Contacts provider above.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// For request code 1011 the activity reads the picked contact's name and phone. The phone
		// +86 138-0000-0001 reaches the page as 13800000001, with the country prefix, spaces and
		// dashes removed.
		screen.onActivityResult(1011, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("javascript:setcontacts('{\\x22name\\x22:\\x22李四\\x22,\\x22phone\\x22:\\x2213800000001\\x22}')", web(screen).getLastLoadedUrl());

		// Even a cancelled result with null data under 1012 reloads the stored locationUrl.
		screen.locationUrl = PAGE + "?located";
		screen.onActivityResult(1012, Activity.RESULT_CANCELED, null);
		assertEquals(PAGE + "?located", web(screen).getLastLoadedUrl());

		// sendBroadcastSync delivers to the activity's receiver before returning, so the pending
		// pay URL is already loaded at the assertion.
		screen.pendingWxUrl = PAGE + "?paid";
		LocalBroadcastManager.getInstance(screen).sendBroadcastSync(new Intent("BROADCAST_WXPAY"));
		assertEquals(PAGE + "?paid", web(screen).getLastLoadedUrl());
	}

	@Test
	public void pageBridgeCallsShareOpenRecordsRefreshAndGoBack() {
		// Installed before the host starts so every request from here on is recorded in plain
		// text.
		RecordingClient client = RecordingClient.install();
		startHostAndLoad();
		Map<String, Object>[] shared = new Map[1];
		// registShareListener is static, so the listener set here receives shares from the screen
		// opened next.
		WalletWebAppActivity.registShareListener((activity, params) -> shared[0] = params);
		WalletWebAppActivity screen = open(page(PAGE, "t", null));
		// doShare takes URL-encoded url, image, title and content. It hands the listener them
		// decoded, with type web and the two channels checked below.
		screen.doShare("http%3A%2F%2F127.0.0.1%2Fa%3Fb%3D1", "http%3A%2F%2F127.0.0.1%2Fi.png", "%E7%A6%8F%E5%88%A9", "%E5%88%86%E4%BA%AB");
		assertEquals("web", shared[0].get("type"));
		assertEquals("wechatsession,wechattimeline", String.join(",", (String[]) shared[0].get("channel")));
		assertEquals("福利", shared[0].get("title"));
		assertEquals("分享", shared[0].get("content"));
		assertEquals("http://127.0.0.1/a?b=1", shared[0].get("url"));
		assertEquals("http://127.0.0.1/i.png", shared[0].get("image"));

		// setBackToH5 hands the back action to the page by calling its backbuttontapped function.
		screen.setBackToH5();
		assertEquals("javascript:backbuttontapped()", web(screen).getLastLoadedUrl());

		// Message 1 carrying a record number makes the activity query that trade record. The reply
		// is asynchronous, so the test waits for the screen to finish before checking the request
		// fields and the detail screen started with the record and fromH5 set.
		screen.mHandler.sendMessage(Message.obtain(screen.mHandler, 1, "T1005"));
		waitUntil(screen::isFinishing);
		assertTrue(client.last("/wallet/querySelfSingleTradeRecord").contains("merchantId=MER001&memberUserId=M10001&merchantNo=T1005&"));
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(WXWalletTradeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("T1005", ((WalletTradeRecordResultDetails) detail.getSerializableExtra("data")).merchantNo);
		assertTrue(detail.getBooleanExtra("fromH5", false));

		WalletWebAppActivity refresher = open(page(PAGE, "t", null));
		// refreshFromWeb with 1 closes the screen with RESULT_OK, and the test then waits until
		// /api/walletGate has been counted twice.
		refresher.refreshFromWeb("1");
		assertTrue(refresher.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(refresher).getResultCode());
		waitUntil(() -> count("/api/walletGate") == 2);
	}
}
