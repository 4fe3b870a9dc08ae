/*
 * Checks the app grid screen, which is built from a list of app records passed in its intent. open
 * builds three records that differ in description, icons, navType and level. The tests read cells
 * straight from the grid's adapter, tap them, and follow both the started intent and the delayed
 * visit log sent to the test server. The last test checks that one local exit broadcast finishes
 * every live plug-in screen.
 */
package com.ixtefen.plugin.activity;

import static com.ixtefen.example.StartExample.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtefen.plugin.R;
import com.ixtefen.plugin.callback.RecordingClient;
import com.ixtefen.plugin.model.WalletH5AppInfo;
import com.ixtefen.plugin.utils.Constants;
import com.ixtefen.plugin.walletView.HomeTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest extends HomeTestBase {

	@Before
	public void pointAtTheServer() {
		// Runs before each test so that requests the screen sends reach the test server.
		Constants.setCurrUrl(server.baseUrl());
	}

	static WalletH5AppInfo app(String type, String name, String desc, String level, String icon) {
		WalletH5AppInfo app = new WalletH5AppInfo();
		app.appType = type;
		app.appName = name;
		app.appExtDesc = desc;
		app.appLevel = level;
		app.appIconUrl = icon;
		// The start URL is derived from the type, so type 50002 gives a page named 50002.html,
		// which the tap test matches.
		app.appStartUrl = "http://127.0.0.1:1/h5/" + type + ".html";
		return app;
	}

	/** Opens the grid as a host does. */
	WXWalletMoreActivity open() {
		ArrayList<WalletH5AppInfo> apps = new ArrayList<>();
		apps.add(app("50001", "理财", "稳健收益", "1", server.baseUrl() + "/img/icon_blue.png"));
		apps.get(0).appSubIconUrl = server.baseUrl() + "/img/icon_green.png";
		apps.add(app("50002", "保险", "", "1", server.baseUrl() + "/img/icon_orange.png"));
		// navType is set only on the second app, so the tap test can see it carried into the
		// intent.
		apps.get(1).navType = "1";
		// Level 2 and no icon make this the unavailable cell.
		apps.add(app("50003", "敬请期待", "即将上线", "2", null));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXWalletMoreActivity.class)
				.putExtra("data", apps).putExtra("memberUserId", "M10001");
		return Robolectric.buildActivity(WXWalletMoreActivity.class, intent).setup().get();
	}

	static View cell(WXWalletMoreActivity screen, int i) {
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		// Builds a fresh view with no recycled view, so assertions do not depend on the grid
		// having laid out its children.
		return grid.getAdapter().getView(i, null, grid);
	}

	@Test
	public void gridShowsEachAppAndGreysTheUnavailable() {
		WXWalletMoreActivity screen = open();
		assertEquals(screen.getString(R.string.qb_more), text(screen, R.id.title_text));
		View first = cell(screen, 0);
		assertEquals("理财", text(first, R.id.tv_name));
		assertEquals("稳健收益", text(first, R.id.tv_expand));
		// Icons load asynchronously from the server, so the test waits until both images are set.
		waitUntil(() -> ((ImageView) first.findViewById(R.id.im_icon)).getDrawable() != null
				&& ((ImageView) first.findViewById(R.id.sub_icon)).getDrawable() != null);
		// An empty description hides the line as INVISIBLE, so it keeps its space.
		assertEquals(View.INVISIBLE, cell(screen, 1).findViewById(R.id.tv_expand).getVisibility());
		View soon = cell(screen, 2);
		assertEquals(View.GONE, soon.findViewById(R.id.im_icon).getVisibility());
		assertEquals(screen.getResources().getColor(R.color.qb_gray3), ((TextView) soon.findViewById(R.id.tv_name)).getCurrentTextColor());
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		// A tap on the unavailable cell must start nothing.
		grid.performItemClick(soon, 2, 2);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void tappingAnAppOpensItAndLogsTheVisitASecondLater() {
		RecordingClient client = RecordingClient.install();
		WXWalletMoreActivity screen = open();
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		grid.performItemClick(cell(screen, 1), 1, 1);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(WalletWebAppActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://127.0.0.1:1/h5/50002.html", intent.getStringExtra("url"));
		assertEquals("保险", intent.getStringExtra("title"));
		assertEquals("1", intent.getStringExtra("navType"));
		// The visit log is not sent at the tap, only after one second of main-looper time.
		assertNull(client.last("/wallet/uvInput"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(client.last("/wallet/uvInput").contains("?userId=M10001&appType=50002&"));
		// Waits until the server has counted the single visit request.
		waitUntil(() -> count("/wallet/uvInput") == 1);

		// With no active network, the tap starts nothing and shows the no-connection toast.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		grid.performItemClick(cell(screen, 0), 0, 0);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(screen.getString(R.string.qb_no_connection), ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.arrow).performClick();
		assertTrue(screen.isFinishing());
		WXWalletMoreActivity again = open();
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}

	@Test
	public void theExitBroadcastClosesEveryPluginScreen() {
		Activity more = open();
		Activity web = WebAppTest.open(WebAppTest.page("http://127.0.0.1:1/", "t", null));
		Activity card = Robolectric.buildActivity(WXWalletCardManageActivity.class).setup().get();
		// Created then destroyed, so it is not finishing, and the broadcast must leave it that
		// way.
		Activity gone = Robolectric.buildActivity(WXWalletTradeRecordActivity.class).setup().destroy().get();
		// sendBroadcastSync delivers to the registered receivers before returning, so the checks
		// below need no waiting.
		LocalBroadcastManager.getInstance(more).sendBroadcastSync(new Intent("com.ucfpay.plugin.EXIT"));
		assertTrue(more.isFinishing());
		assertTrue(web.isFinishing());
		assertTrue(card.isFinishing());
		assertFalse(gone.isFinishing());
	}
}
