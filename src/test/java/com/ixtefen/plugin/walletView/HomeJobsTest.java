/*
 * Robolectric tests that click through each interactive part of a loaded wallet home screen: the
 * title shortcuts, the more-menu popup, the service tiles, today's picks, the lottery, the shops
 * and the floating ads. Every test first gets a fully loaded HostActivity from startHostAndLoad,
 * which relies on the WalletServer that HomeTestBase starts before each test. A test then performs
 * a click and reads the Intent it launched through next(), usually checking it with assertWebPage.
 * Several tests finish by passing a null, empty or switched-off model into one section through
 * home(...) and checking that the section hides. Timed behaviour is driven by advancing the main
 * Looper with idleFor.
 */
package com.ixtefen.plugin.walletView;

import static com.ixtefen.example.StartExample.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtefen.example.HostActivity;
import com.ixtefen.plugin.R;
import com.ixtefen.plugin.activity.WXWalletCardManageActivity;
import com.ixtefen.plugin.activity.WXWalletTradeRecordActivity;
import com.ixtefen.plugin.activity.WalletWebAppActivity;
import com.ixtefen.plugin.model.BusinessAreaModel;
import com.ixtefen.plugin.model.TodaySelectModel;
import com.ixtefen.plugin.model.WalletCarouselInfo;
import com.ixtefen.plugin.model.WalletExtInfoModel;
import com.ixtefen.plugin.model.WalletH5AppInfo;
import com.ixtefen.plugin.utils.WalletUtils;
import com.ixtefen.plugin.views.AdDialog;
import com.ixtefen.plugin.views.CycleViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends HomeTestBase {

	/**
	 * Pops the oldest Intent the host has started and not yet handed out, or gives null when
	 * nothing was started, so a click that opens nothing reads as null. Each call consumes one
	 * Intent, which is why the tests call it exactly once per click.
	 */
	static Intent next(HostActivity host) {
		return shadowOf(host).getNextStartedActivity();
	}

	/**
	 * A null title or navType asserts that the extra is absent, because getStringExtra returns
	 * null for a missing key.
	 */
	static void assertWebPage(Intent intent, String url, String title, String navType) {
		assertEquals(WalletWebAppActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));
		assertEquals(title, intent.getStringExtra("title"));
		assertEquals(navType, intent.getStringExtra("navType"));
	}

	/**
	 * Robolectric records the resource a drawable was inflated from, so backgrounds and dot images
	 * can be compared with R.drawable ids instead of with drawable objects.
	 */
	static int resId(android.graphics.drawable.Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	@Test
	public void titleShortcutOpensTheFirstLeftAppAndNothingOffline() {
		HostActivity host = startHostAndLoad();
		host.findViewById(R.id.left_layout).performClick();
		Intent intent = next(host);
		assertEquals(WXWalletTradeRecordActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("MER001", intent.getStringExtra("merchantId"));
		assertEquals("M10001", intent.getStringExtra("memberUserId"));
		assertEquals("tk-20261216", intent.getStringExtra("token"));

		// Clearing the active network makes ConnectivityManager report that there is no
		// connection, so the same click must now start nothing and show the no-connection toast
		// instead.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		host.findViewById(R.id.left_layout).performClick();
		assertNull(next(host));
		assertEquals(host.getString(R.string.qb_no_connection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openingAnAppClearsItsRedDotAndLogsTheVisit() {
		HostActivity host = startHostAndLoad();
		// isShown is true only when the view and all its ancestors are visible, so this also
		// proves the title bar itself is on screen.
		assertTrue(host.findViewById(R.id.left_redpoint).isShown());
		host.findViewById(R.id.left_layout).performClick();
		assertFalse(host.findViewById(R.id.left_redpoint).isShown());
		// The red dot hides at once on the main thread, but both server calls finish
		// asynchronously, so the test polls until each path has been recorded exactly once.
		waitUntil(() -> count("/api/clearRedDot") == 1 && count("/wallet/uvInput") == 1);
	}

	@Test
	public void moreMenuListsTheFunctionAppsAndOpensOne() {
		HostActivity host = startHostAndLoad();
		assertTrue(host.findViewById(R.id.right_redpoint).isShown());
		host.findViewById(R.id.right_more).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(0.5f, host.getWindow().getAttributes().alpha, 0f);

		ListView list = (ListView) popup.getContentView().findViewById(R.id.qb_menu_listview);
		ListAdapter adapter = list.getAdapter();
		// Three function apps come from the server data, so the menu has three rows.
		assertEquals(3, adapter.getCount());
		View[] rows = new View[3];
		// Each row is built straight from the adapter with no recycled view, rather than read from
		// the ListView's children.
		for (int i = 0; i < 3; i++) {
			rows[i] = adapter.getView(i, null, list);
		}
		assertEquals("消费卡管理", text(rows[0], R.id.text_name));
		assertEquals("话费充值", text(rows[1], R.id.text_name));
		assertEquals(View.GONE, rows[0].findViewById(R.id.right_redpoint).getVisibility());
		assertEquals(View.VISIBLE, rows[1].findViewById(R.id.right_redpoint).getVisibility());
		// With three rows the first row gets the top-corner selector, the middle row the plain one
		// and the last row the bottom-corner one.
		assertEquals(R.drawable.qb_topmenu_item_selector_topcorn, resId(rows[0].getBackground()));
		assertEquals(R.drawable.qb_topmenu_item_selector, resId(rows[1].getBackground()));
		assertEquals(R.drawable.qb_topmenu_item_selector_bottomcorn, resId(rows[2].getBackground()));

		// Clicks position 1 with item id 0. That row had its own red dot, and afterwards the popup
		// is gone, the alpha is back to 1 and the title's right red dot is hidden.
		list.performItemClick(rows[1], 1, 0);
		assertWebPage(next(host), server.baseUrl() + "/h5/recharge.html", "话费充值", "1");
		assertFalse(popup.isShowing());
		assertEquals(1f, host.getWindow().getAttributes().alpha, 0f);
		assertFalse(host.findViewById(R.id.right_redpoint).isShown());

		// The menu is opened again, but the list and adapter are the ones taken from the first
		// showing.
		host.findViewById(R.id.right_more).performClick();
		list.performItemClick(adapter.getView(0, null, list), 0, 0);
		Intent card = next(host);
		assertEquals(WXWalletCardManageActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("M10001", card.getStringExtra("memberUserId"));
		assertEquals("MER001", card.getStringExtra("merchantId"));
		assertEquals("tk-20261216", card.getStringExtra("token"));
		// The card-manage screen receives the whole app entry as a Serializable "data" extra, next
		// to the member, merchant and token extras.
		assertEquals("10062", ((WalletH5AppInfo) card.getSerializableExtra("data")).appType);
	}

	@Test
	public void serviceTilesShowEachBizAppAndOpenIt() {
		HostActivity host = startHostAndLoad();
		RecyclerView tiles = (RecyclerView) host.findViewById(R.id.select_service_recyclerview);
		// Four business apps are in the server data, so there are four tiles.
		assertEquals(4, tiles.getAdapter().getItemCount());
		View tile = tiles.findViewHolderForAdapterPosition(1).itemView;
		int screenWidth = WalletUtils.getScreenSize(host)[0];
		// Tiles split the screen width, less 20 dp, into four with integer division. For example,
		// at 480 px wide and a density of 1 this gives (480 - 20) / 4 = 115 px.
		assertEquals((screenWidth - WalletUtils.dpToPx(host, 20)) / 4, tile.getLayoutParams().width);
		assertEquals("加油卡", text(tile, R.id.tv_name));
		assertEquals("充值有礼", text(tile, R.id.tv_expand));
		assertEquals(View.VISIBLE, tile.findViewById(R.id.sub_icon).getVisibility());
		tile.performClick();
		assertWebPage(next(host), server.baseUrl() + "/h5/fuel.html", "加油卡", "1");

		// A null model hides the whole select_service_layout section instead of leaving it empty.
		home(host.getWindow().getDecorView()).jxfwLayout.setData((BusinessAreaModel) null);
		assertEquals(View.GONE, host.findViewById(R.id.select_service_layout).getVisibility());
	}

	@Test
	public void todaysPicksFollowThePageAndOpenTheDetail() {
		HostActivity host = startHostAndLoad();
		ViewPager pager = (ViewPager) host.findViewById(R.id.today_viewpager);
		// setCurrentItem is zero-based, so item 1 is shown in the page counter as "2" of "/ 3".
		pager.setCurrentItem(1);
		assertEquals("无线蓝牙耳机", text(host, R.id.tv_title1));
		assertEquals("降噪长续航", text(host, R.id.tv_title2));
		assertEquals("赠收纳盒", text(host, R.id.tv_title3));
		assertEquals("¥199.00", text(host, R.id.tv_title4));
		assertEquals("新品上市", text(host, R.id.tv_info));
		assertEquals("2", text(host, R.id.tv_curpage));
		assertEquals("/ 3", text(host, R.id.tv_pagecount));

		Set<String> opened = new HashSet<>();
		// By default ViewPager keeps one page on each side of the current one as children, so with
		// item 1 current all three pages are present. The pages are collected into a set because
		// the order of the children need not match the page order.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent intent = next(host);
			// Every pick opens with the wallet title string, whichever goods page it leads to.
			assertEquals(host.getString(R.string.qb_wallet_title), intent.getStringExtra("title"));
			// The server's base URL is stripped so that only the page path is compared.
			opened.add(intent.getStringExtra("url").replace(server.baseUrl(), ""));
		}
		assertEquals(Set.of("/h5/goods1.html", "/h5/goods2.html", "/h5/goods3.html"), opened);

		TodaySelectModel empty = new TodaySelectModel();
		// The model has a non-null but empty list, which is enough to hide today_layout.
		empty.optimizationActivityList = new ArrayList<>();
		home(host.getWindow().getDecorView()).jryxLayout.setData(empty);
		assertEquals(View.GONE, host.findViewById(R.id.today_layout).getVisibility());
	}

	@Test
	public void lotteryRedrawsAndBetsTheNumbersShown() {
		HostActivity host = startHostAndLoad();
		// The red and blue texts are joined so that a change in either draw shows up as a
		// difference.
		String before = text(host, R.id.lottery_red) + text(host, R.id.lottery_blue);
		host.findViewById(R.id.tv_reselect).performClick();
		String red = text(host, R.id.lottery_red);
		String blue = text(host, R.id.lottery_blue);
		assertNotEquals(before, red + blue);

		host.findViewById(R.id.tv_betting).performClick();
		// The red text is trimmed and its spaces become commas, then ";" and the blue number are
		// appended. For example, red " 03 07 12 18 25 31" and blue "09" give
		// lotteryNum=03,07,12,18,25,31;09. The null title and navType mean the lottery page gets
		// neither extra.
		assertWebPage(next(host), server.baseUrl() + "/h5/lottery.html?memberUserId=M10001&token=tk-20261216&lotteryNum="
				+ red.trim().replace(' ', ',') + ";" + blue, null, null);

		WalletExtInfoModel hidden = new WalletExtInfoModel();
		// showLottery "0" switches off the whole lottery_layout section.
		hidden.showLottery = "0";
		home(host.getWindow().getDecorView()).lotteryLayout.setData(hidden);
		assertEquals(View.GONE, host.findViewById(R.id.lottery_layout).getVisibility());
	}

	@Test
	public void shopsShowBannersAndItemsByStyleAndType() {
		HostActivity host = startHostAndLoad();
		LinearLayout shops = (LinearLayout) host.findViewById(R.id.shop_layout);
		// The first shop is laid out as a grid and the second as a horizontal strip
		// (WalletHomeTest checks their layout managers).
		View gridShop = shops.getChildAt(0);
		View stripShop = shops.getChildAt(1);
		// The shop's top banner opens its page without a navType extra.
		gridShop.findViewById(R.id.ic_top).performClick();
		assertWebPage(next(host), server.baseUrl() + "/h5/fresh.html", "生鲜馆", null);

		RecyclerView grid = (RecyclerView) gridShop.findViewById(R.id.shop_recyclerview);
		assertEquals(4, grid.getAdapter().getItemCount());
		View apple = grid.findViewHolderForAdapterPosition(0).itemView;
		assertEquals("￥19.90", text(apple, R.id.tv_curprice));
		// Grid items show only the current price; the old price and the info label are hidden.
		assertEquals(View.GONE, apple.findViewById(R.id.tv_oldprice).getVisibility());
		assertEquals(View.GONE, apple.findViewById(R.id.tv_info).getVisibility());

		RecyclerView strip = (RecyclerView) stripShop.findViewById(R.id.shop_recyclerview);
		View cooker = strip.findViewHolderForAdapterPosition(0).itemView;
		TextView oldPrice = (TextView) cooker.findViewById(R.id.tv_oldprice);
		assertEquals("￥299.00", oldPrice.getText().toString());
		// The old price is struck through by setting a flag on the TextView's paint, so the test
		// checks that flag rather than the text.
		assertTrue((oldPrice.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("已售罄", text(cooker, R.id.tv_info));
		// A sold-out label gets the gray half background, while the other label on the next item
		// gets the red one.
		assertEquals(R.drawable.qb_half_gray_bg, resId(cooker.findViewById(R.id.tv_info).getBackground()));
		View lamp = strip.findViewHolderForAdapterPosition(1).itemView;
		assertEquals(R.drawable.qb_half_red_bg, resId(lamp.findViewById(R.id.tv_info).getBackground()));
		lamp.performClick();
		assertWebPage(next(host), server.baseUrl() + "/h5/lamp.html", "台灯", null);
	}

	@Test
	public void floatAdsTurnEveryFiveSecondsAndOpenTheAdOnce() {
		HostActivity host = startHostAndLoad();
		CycleViewPager pager = (CycleViewPager) host.findViewById(R.id.viewpager);
		LinearLayout dots = (LinearLayout) host.findViewById(R.id.viewpager_points_layout);
		// At start the first ad is current, and the first dot uses the current-point image while
		// the second uses the normal one.
		assertEquals(0, pager.getCurrentItem());
		assertEquals(R.drawable.qb_float_current_point, resId(((ImageView) dots.getChildAt(0)).getDrawable()));
		assertEquals(R.drawable.qb_float_normal_point, resId(((ImageView) dots.getChildAt(1)).getDrawable()));

		// idleFor advances the main Looper's clock and runs the delayed messages that fall due, so
		// one 5-second step turns one page. With two ads the second step wraps back to page 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.qb_float_current_point, resId(((ImageView) dots.getChildAt(1)).getDrawable()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, pager.getCurrentItem());

		// Each ad page carries its index as a string tag, so "1" is the second ad. Opening it also
		// hides the whole floating layer.
		pager.findViewWithTag("1").performClick();
		assertWebPage(next(host), server.baseUrl() + "/h5/ad2.html", "详情", "1");
		assertFalse(host.findViewById(R.id.float_window_layout).isShown());

		// A refresh sends a second walletGate request. After its reply is handled on the main
		// thread the ads are not shown again, which is the "once" in the test name.
		home(host.getWindow().getDecorView()).refresh();
		waitUntil(() -> count("/api/walletGate") == 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(host.findViewById(R.id.float_window_layout).isShown());

		// A second host is started in the same test to check the timer against attach and detach.
		HostActivity left = startHostAndLoad();
		CycleViewPager turning = (CycleViewPager) left.findViewById(R.id.viewpager);
		WXWalletHomeView shown = home(left.getWindow().getDecorView());
		ViewGroup frame = (ViewGroup) shown.getParent();
		// While the home view is detached from its parent the pages don't turn: after 5 seconds
		// the pager is still on 0. Adding the view back resumes the turning, and 5 seconds later
		// it is on page 1.
		frame.removeView(shown);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, turning.getCurrentItem());
		frame.addView(shown);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, turning.getCurrentItem());
	}

	@Test
	public void floatAdsCloseAndASingleAdStaysStill() {
		HostActivity host = startHostAndLoad();
		CycleViewPager ads = (CycleViewPager) host.findViewById(R.id.viewpager);
		// The close button hides the layer and also stops the timer, so the pager stays on page 0.
		host.findViewById(R.id.close_im).performClick();
		assertFalse(host.findViewById(R.id.float_window_layout).isShown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, ads.getCurrentItem());

		// A fresh home layout is inflated only to get a float_window_layout that is not attached
		// to any window, so AdDialog can be tried with a single blank ad.
		RelativeLayout layer = (RelativeLayout) LayoutInflater.from(host).inflate(R.layout.qb_wallet_home, null).findViewById(R.id.float_window_layout);
		ArrayList<WalletCarouselInfo> one = new ArrayList<>();
		one.add(new WalletCarouselInfo());
		new AdDialog(host, one, layer).showFloatWindowLayout();
		assertEquals(View.VISIBLE, layer.getVisibility());
		// With one ad the dot row is INVISIBLE rather than GONE, so it keeps its space.
		assertEquals(View.INVISIBLE, layer.findViewById(R.id.viewpager_points_layout).getVisibility());
		CycleViewPager pager = (CycleViewPager) layer.findViewById(R.id.viewpager);
		// The pager refuses the touch by returning false on ACTION_DOWN, so a single ad cannot be
		// swiped, and over 10 seconds, two turn periods, it never moves.
		assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(0, pager.getCurrentItem());
	}
}
