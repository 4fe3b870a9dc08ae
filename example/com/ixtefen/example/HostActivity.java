/*
 * Configures the plug-in, then shows the wallet home inside a host activity. onCreate sets the
 * server URL and the share listener on every creation. Only on a first creation does it build the
 * fragment's arguments and add a WalletFragment, whose ResultReceiver logs each result.
 */
package com.ixtefen.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.ixtefen.plugin.activity.WalletWebAppActivity;
import com.ixtefen.plugin.utils.Constants;
import com.ixtefen.plugin.utils.WalletListener;
import com.ixtefen.plugin.walletView.WalletFragment;

import java.util.Map;

/**
 * An example host app: it points the plug-in at its wallet server (the system property
 * "wallet.server", a URL on this machine) and shows the wallet home in a WalletFragment.
 */
public class HostActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read on every creation. It is null when the property is unset, so StartExample sets it
		// before building this activity.
		Constants.setCurrUrl(System.getProperty("wallet.server"));
		// This sits before the savedInstanceState check, so a recreated activity registers the
		// listener again.
		WalletWebAppActivity.registShareListener(new WalletListener() {
			@Override
			public void onShareClick(Activity activity, Map<String, Object> shareParams) {
				Log.i("host", "share " + shareParams);
			}
		});

		if (savedInstanceState != null) {
			return; // the system brings back the fragment it had
		}
		Bundle arguments = new Bundle();
		arguments.putString("key_merchant_id", "MER001");
		arguments.putString("key_user_id", "U10001");
		arguments.putString("key_real_name", "张三");
		arguments.putString("key_card_type", "01");
		arguments.putString("key_card_no", "110101199001011234");
		arguments.putString("key_mobile_no", "13800000000");
		arguments.putString("key_bank_card_no", "6222000000006789");
		arguments.putString("key_bank_card_phone", "13800000000");
		arguments.putString("sign", "host-signature");
		// The receiver's Handler is on the main looper, so onReceiveResult runs on the main
		// thread.
		WalletFragment fragment = new WalletFragment(new ResultReceiver(new Handler(Looper.getMainLooper())) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				Log.i("host", "wallet result " + resultCode + " " + resultData);
			}
		});
		fragment.setArguments(arguments);
		// commitNow adds the fragment synchronously, so it is attached before onCreate returns.
		// android.R.id.content is the window's content frame.
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
	}
}
