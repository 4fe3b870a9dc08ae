/*
 * Writes a WalletGateModel to the file cache under one key and reads it back. It then shows that
 * another key, and a file holding something other than a model, both read as null instead of
 * throwing.
 */
package com.ixtefen.plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ixtefen.plugin.model.WalletGateModel;
import com.ixtefen.plugin.model.WalletH5AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {

	@Test
	public void walletCacheRoundTripsPerKeyAndUnreadableIsNull() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WalletGateModel model = new WalletGateModel();
		model.data = new WalletGateModel.WalletGateDataModel();
		model.data.memberUserId = "M1";
		WalletH5AppInfo app = new WalletH5AppInfo();
		app.appName = "话费充值";
		model.data.functionWalletH5AppInfos.add(app);
		// The key contains a slash, so the test reaches its file only through CacheUtils.fileName.
		CacheUtils.writeWalletCache(context, model, "MER/1-U1");

		WalletGateModel read = CacheUtils.readWalletCache(context, "MER/1-U1");
		assertEquals("M1", read.data.memberUserId);
		assertEquals("话费充值", read.data.functionWalletH5AppInfos.get(0).appName);
		assertNull(CacheUtils.readWalletCache(context, "MER/1-U2"));

		// Overwriting the file this key maps to makes the next read hit unreadable content.
		FileOutputStream out = context.openFileOutput(CacheUtils.fileName("MER/1-U1"), Context.MODE_PRIVATE);
		out.write("not a model".getBytes());
		out.close();
		assertNull(CacheUtils.readWalletCache(context, "MER/1-U1"));
	}
}
