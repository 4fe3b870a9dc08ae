/*
 * Checks WalletUtils helpers on Robolectric's application context: WeChat detection, date
 * shortening, query parsing, hex, the network check and location params, plus HomeUtil's encrypted
 * form. Any device state a helper reads is set through shadows first.
 */
package com.ixtefen.plugin.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ixtefen.plugin.walletView.HomeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.URLDecoder;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WalletUtilsTest {

	final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void weChatIsUnavailableWhereItIsNotInstalled() {
		// Nothing with that app id is installed in the test environment, so the check is false.
		assertFalse(WalletUtils.isWeChatAvailable(context, "wx0123456789"));
	}

	@Test
	public void dateTimesAreShortenedToMonthDayAndTime() {
		// Leading zeros of month, day and hour are dropped and seconds ignored. Input without
		// seconds works too, null gives an empty string, and month-only text comes back unchanged.
		assertEquals("3月5日 9:07", WalletUtils.formatDateTime("2026-03-05 09:07:00"));
		assertEquals("12月15日 19:30", WalletUtils.formatDateTime("2026-12-15 19:30"));
		assertEquals("", WalletUtils.formatDateTime(null));
		assertEquals("2026-12", WalletUtils.formatDateTime("2026-12"));
		assertEquals("2026121", WalletUtils.formatDateTime("2026-12-1 "));
	}

	@Test
	public void queriesAndParamsParseToMaps() {
		// b=x=y keeps only x, c without '=' maps to empty, and the empty segment between && is
		// skipped, giving four keys.
		Map<String, String> query = WalletUtils.parseQueryToMap("http://127.0.0.1/p?a=1&b=x=y&c&&d=");
		assertEquals("1", query.get("a"));
		assertEquals("x", query.get("b"));
		assertEquals("", query.get("c"));
		assertEquals("", query.get("d"));
		assertEquals(4, query.size());
		assertTrue(WalletUtils.parseQueryToMap("http://127.0.0.1/p?").isEmpty());
		// With a repeated key the last value wins.
		Map<String, String> params = WalletUtils.parseParamsToMap("k=v&k=w&z");
		assertEquals("w", params.get("k"));
		assertEquals("", params.get("z"));
	}

	@Test
	public void hexRoundTrips() {
		byte[] bytes = {0x0A, -1, 0x7F, 0};
		// Output is upper case and lower-case input parses; -1 becomes FF, and empty input gives
		// null.
		assertEquals("0AFF7F00", WalletUtils.bytesToHex(bytes));
		assertArrayEquals(bytes, WalletUtils.hexToBytes("0aff7f00"));
		assertNull(WalletUtils.hexToBytes(""));
	}

	@Test
	public void networkCheckToastsWhenOffline() {
		// Robolectric's default active network counts as available. With none, the check returns
		// false and toasts qb_no_connection.
		assertTrue(WalletUtils.checkNetworkAvailable(context));
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(WalletUtils.checkNetworkAvailable(context));
		assertEquals(context.getString(com.ixtefen.plugin.R.string.qb_no_connection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void encryptedFormDataDecryptsWithItsSeed() throws Exception {
		// The form is tm then URL-encoded data. Decrypting data gives the input with
		// t_platform=android and further fields appended, and empty input yields empty tm and
		// data.
		String form = HomeUtil.encryptData(context, "orderNo=1&amount=2");
		assertTrue(form.matches("tm=[^&]+&data=[^&]+"));
		String data = URLDecoder.decode(form.substring(form.indexOf("&data=") + 6), "UTF-8");
		assertTrue(AesCipher.getInstance().decrypt(data).startsWith("orderNo=1&amount=2&t_platform=android&"));
		assertEquals("tm=&data=", HomeUtil.encryptData(context, ""));
	}

	@Test
	public void locationParamsCarryTheWifiMacTheDeviceReports() {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// The params are URI-encoded; decoded, they hold the MAC between pipe separators.
		assertTrue(Uri.decode(WalletUtils.getLocationParams(context)).contains("|aa:bb:cc:dd:ee:ff|"));
	}
}
