/*
 * Sends form posts in four variants that share one flow: check connectivity, split the query off
 * the URL, optionally encrypt it, and hand the form to a shared HttpClient with a handler that
 * calls back into a RequestCallback. In three of them a fresh random seed sets up an AesCipher
 * whose key is wrapped with RSA and sent as tm beside the ciphertext in data. The seed stays with
 * the response handler so decryptWithKey can read the reply. The variants differ in the handler
 * they pick and in what they do when there is no network.
 */
package com.ixtefen.plugin.callback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.security.SecureRandom;

import com.ixtefen.plugin.http.FormParams;
import com.ixtefen.plugin.http.HttpClient;
import com.ixtefen.plugin.model.BaseModel;
import com.ixtefen.plugin.utils.AesCipher;
import com.ixtefen.plugin.utils.AesUtils;
import com.ixtefen.plugin.utils.LogUtils;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.RsaUtils;
import com.ixtefen.plugin.utils.WalletUtils;
import com.ixtefen.plugin.views.UcfToast;

public class RequestSender {
	private static RequestSender instance;
	/**
	 * Static, so every instance and every request shares it; cancelRequests cancels all of its
	 * requests at once.
	 */
	public static HttpClient httpClient = new HttpClient();
	/**
	 * One generator for all request seeds made by encryptParams.
	 */
	private static final SecureRandom SEED_RANDOM = new SecureRandom();

	private RequestSender() {

	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static RequestSender getInstance() {
		if (instance == null) {
			instance = new RequestSender();
		}
		return instance;
	}

	/**
	 * Everything after the first "?" in u is sent as the data field, and the part before it, or
	 * all of u without one, is the endpoint. Returns false when there is no network, true after
	 * handing the post to httpClient.
	 */
	public <T> boolean post(final Context context, String u, final boolean decode, final RequestCallback callback, final Class<T> clazz, final boolean returnJson, final boolean parseModel) {
		LogUtils.logWithTag("ouou", "-------------post--------------------");

		// Without a network nothing is sent and the callback gets respCode -1, status -1 and a
		// fixed no-network message, after the toast from isNetworkAvailable.
		if (!isNetworkAvailable(context)) {
			BaseModel baseModel = new BaseModel();
			baseModel.setRespCode("-1");
			baseModel.setRespMsg("无网络");
			baseModel.setStatus("-1");
			callback.onFailure(baseModel);
			return false;
		}

		LogUtils.logWithTag("ouou", "url->" + u);

		// 兼容post请求带参数问题
		String url = u;
		String paramStr = "";
		String indexStr = "?";
		int location = u.indexOf(indexStr);// 寻找字符串"?"所在位置

		// For u = "pay/order?amt=1&id=2", url becomes "pay/order" and paramStr "amt=1&id=2". Only
		// the first ? splits, so "a?b?c" gives url "a" and paramStr "b?c".
		if (location > -1) {
			url = u.substring(0, location);
			paramStr = u.substring(location + indexStr.length(), u.length());
		}

		long beforeEncrypt = System.currentTimeMillis();

		String wrappedKey = "";
		String seed = "";

		// Encryption needs both a non-empty query and decode; otherwise paramStr goes out as-is
		// and tm is empty. The location params are appended only on this encrypting branch.
		if (!"".equals(paramStr) && decode) {
			LogUtils.logWithTag("ouou", "src data->" + paramStr);

			String location_param = WalletUtils.getLocationParams(context);
			paramStr = paramStr + "&" + location_param;

			// The result holds the seed, key and ciphertext in that order: the seed is kept for
			// decrypting the reply, the ciphertext replaces paramStr, and the key is wrapped
			// below.
			String[] seedKeyCipher = encryptParams(paramStr);

			if (seedKeyCipher.length > 1) {
				seed = seedKeyCipher[0];
				paramStr = seedKeyCipher[2];

				LogUtils.logWithTag("ouou", "encode data->" + paramStr);

				try {
					// The key's bytes are RSA-encrypted with the embedded key string and
					// Base64-encoded without padding. If that throws, tm stays empty while data
					// already holds ciphertext.
					wrappedKey = new String(Base64.encode(RsaUtils.encrypt(seedKeyCipher[1].getBytes(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCk1OIBhm7gtG/CQGmvy92ol4Xi15ywx8NLDFgb3jdlVSvaZNpET1a6TivpE+ld4YUPDX1x8Khq2hO5GFDSYu4qTfI1HCk02pszguJ8/tz4cN8QYGM6dT/J5DTEIRjkDlOMo/EI5lYfB1C1v+EBC6pPXMUmGc2nWhbZ0W4ySJGMBQIDAQAB"), Base64.NO_PADDING));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		// afterEncrypt marks the end of encryption, and the handler measures round-trip time from
		// it.
		long afterEncrypt = System.currentTimeMillis();
		LogUtils.logWithTag("post elapse", "aes elapse time is: " + (afterEncrypt - beforeEncrypt));

		// The body always has these three fields, with ver fixed at 1.0.
		final FormParams params = new FormParams();
		params.put("ver", "1.0");
		params.put("tm", wrappedKey);
		params.put("data", paramStr);

		LogUtils.logWithTag("ouou", "data-->" + paramStr);

		// The handler gets afterEncrypt, decode and seed so the reply can be timed and decrypted
		// with this request's seed.
		httpClient.post(context, url, params, new PostResponseHandler(this, afterEncrypt, decode, seed, parseModel, clazz, callback,
						returnJson, context)

		);

		LogUtils.logWithTag("ouou", "-------------post end --------------------");
		return true;
	}

	/**
	 * Same flow as the post above, but with no network it returns false without calling the
	 * callback, leaving only the toast from isNetworkAvailable. The reply goes to
	 * DialogResponseHandler, where showDialog decides between alerts and immediate callbacks.
	 */
	public <T> boolean post(final Context context, String u, final boolean decode, final RequestCallback callback, final Class<T> clazz, final boolean returnJson, final boolean parseModel, final boolean showDialog) {
		LogUtils.logWithTag("ouou", "-------------post--------------------");

		if (!isNetworkAvailable(context)) {
			return false;
		}

		LogUtils.logWithTag("ouou", "url->" + u);

		// 兼容post请求带参数问题
		String url = u;

		String paramStr = "";
		String indexStr = "?";
		int location = u.indexOf(indexStr);// 寻找字符串"?"所在位置

		if (location > -1) {
			url = u.substring(0, location);
			paramStr = u.substring(location + indexStr.length(), u.length());
		}

		long beforeEncrypt = System.currentTimeMillis();

		String wrappedKey = "";
		String seed = "";

		if (!"".equals(paramStr) && decode) {
			LogUtils.logWithTag("ouou", "src data->" + paramStr);

			String location_param = WalletUtils.getLocationParams(context);
			paramStr = paramStr + "&" + location_param;

			String[] seedKeyCipher = encryptParams(paramStr);

			if (seedKeyCipher.length > 1) {
				seed = seedKeyCipher[0];
				paramStr = seedKeyCipher[2];

				LogUtils.logWithTag("ouou", "encode data->" + paramStr);

				try {
					wrappedKey = new String(Base64.encode(RsaUtils.encrypt(seedKeyCipher[1].getBytes(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCk1OIBhm7gtG/CQGmvy92ol4Xi15ywx8NLDFgb3jdlVSvaZNpET1a6TivpE+ld4YUPDX1x8Khq2hO5GFDSYu4qTfI1HCk02pszguJ8/tz4cN8QYGM6dT/J5DTEIRjkDlOMo/EI5lYfB1C1v+EBC6pPXMUmGc2nWhbZ0W4ySJGMBQIDAQAB"), Base64.NO_PADDING));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		long afterEncrypt = System.currentTimeMillis();
		LogUtils.logWithTag("post elapse", "aes elapse time is: " + (afterEncrypt - beforeEncrypt));

		final FormParams params = new FormParams();
		params.put("ver", "1.0");
		params.put("tm", wrappedKey);
		params.put("data", paramStr);

		LogUtils.logWithTag("ouou", "日志data-->" + paramStr);

		httpClient.post(context, url, params, new DialogResponseHandler(this, afterEncrypt, decode, seed, parseModel, clazz, callback,
						returnJson, showDialog, context)

		);

		LogUtils.logWithTag("ouou", "-------------post end --------------------");
		return true;
	}

	/**
	 * Same flow again, but with no network the callback gets an empty BaseModel before false is
	 * returned, and the reply goes to TimedPostResponseHandler.
	 */
	public <T> boolean postWithFailure(final Context context, String u, final boolean decode, final RequestCallback callback,
										final Class<T> clazz, final boolean returnJson, final boolean parseModel, final boolean showDialog) {
		LogUtils.logWithTag("ouou", "-------------post--------------------");

		if (!isNetworkAvailable(context)) {
			callback.onFailure(new BaseModel());
			return false;
		}

		LogUtils.logWithTag("ouou", "url->" + u);

		// 兼容post请求带参数问题
		String url = u;
		String paramStr = "";
		String indexStr = "?";
		int location = u.indexOf(indexStr);// 寻找字符串"?"所在位置

		if (location > -1) {
			url = u.substring(0, location);
			paramStr = u.substring(location + indexStr.length(), u.length());
		}

		long beforeEncrypt = System.currentTimeMillis();

		String wrappedKey = "";
		String seed = "";

		if (!"".equals(paramStr) && decode) {
			LogUtils.logWithTag("ouou", "src data->" + paramStr);

			String location_param = WalletUtils.getLocationParams(context);
			paramStr = paramStr + "&" + location_param;

			String[] seedKeyCipher = encryptParams(paramStr);

			if (seedKeyCipher.length > 1) {
				seed = seedKeyCipher[0];
				paramStr = seedKeyCipher[2];

				LogUtils.logWithTag("ouou", "encode data->" + paramStr);

				try {
					wrappedKey = new String(Base64.encode(RsaUtils.encrypt(seedKeyCipher[1].getBytes(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCk1OIBhm7gtG/CQGmvy92ol4Xi15ywx8NLDFgb3jdlVSvaZNpET1a6TivpE+ld4YUPDX1x8Khq2hO5GFDSYu4qTfI1HCk02pszguJ8/tz4cN8QYGM6dT/J5DTEIRjkDlOMo/EI5lYfB1C1v+EBC6pPXMUmGc2nWhbZ0W4ySJGMBQIDAQAB"), Base64.NO_PADDING));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		long afterEncrypt = System.currentTimeMillis();
		LogUtils.logWithTag("post elapse", "aes elapse time is: " + (afterEncrypt - beforeEncrypt));

		final FormParams params = new FormParams();
		params.put("ver", "1.0");
		params.put("tm", wrappedKey);
		params.put("data", paramStr);

		LogUtils.logWithTag("ouou", "日志data-->" + paramStr);

		httpClient.post(context, url, params, new TimedPostResponseHandler(this, afterEncrypt, decode, seed, parseModel, clazz, callback,
						returnJson, showDialog, context));
		LogUtils.logWithTag("ouou", "-------------post end --------------------");
		return true;
	}

	/**
	 * Variant without seed or key exchange: the query plus location params is encrypted with
	 * AesUtils, only ver and data are sent, and no timing is logged. As in the showDialog post, no
	 * network returns false without a callback.
	 */
	public <T> boolean postPlain(final Context context, String u, final boolean decode, final RequestCallback callback, final Class<T> clazz, final boolean returnJson, final boolean parseModel) {
		LogUtils.logWithTag("ouou", "-------------post--------------------");

		if (!isNetworkAvailable(context)) {
			return false;
		}

		LogUtils.logWithTag("ouou", "url->" + u);

		// 兼容post请求带参数问题
		String url = u;

		String paramStr = "";
		String indexStr = "?";
		int location = u.indexOf(indexStr);// 寻找字符串"?"所在位置

		if (location > -1) {
			url = u.substring(0, location);
			paramStr = u.substring(location + indexStr.length(), u.length());
		}

		if (!"".equals(paramStr) && decode) {
			LogUtils.logWithTag("ouou", "src data->" + paramStr);

			String location_param = WalletUtils.getLocationParams(context);
			paramStr = paramStr + "&" + location_param;

			paramStr = encryptData(paramStr);

			LogUtils.logWithTag("ouou", "encode data->" + paramStr);

		}

		final FormParams params = new FormParams();
		params.put("ver", "1.0");
		params.put("data", paramStr);


		httpClient.post(context, url, params, new PlainPostResponseHandler(this, decode, parseModel, clazz, callback,
						returnJson, context)

		);

		LogUtils.logWithTag("ouou", "-------------post end --------------------");
		return true;
	}


	/**
	 * Thin wrappers over AesUtils; decryptData is package-private, so only classes in this package
	 * can call it.
	 */
	private String encryptData(String data) {
		return AesUtils.encrypt(data);
	}

	final String decryptData(String data) {
		return AesUtils.decrypt(data);
	}

	/**
	 * Acts on the static client, so it also cancels requests started through any other post call.
	 */
	public void cancelRequests() {
		httpClient.cancelAll(true);
	}


	/**
	 * Returns the seed, the cipher's key and the ciphertext of data, in that order, for a freshly
	 * drawn seed. The post methods use element 0 for the handler, element 1 for tm and element 2
	 * for data.
	 */
	public static String[] encryptParams(String data) {
		String[] seedKeyCipher = new String[3];

		AesCipher aes = AesCipher.getInstance();

		// Masking with Long.MAX_VALUE clears the sign bit, so the seed is a non-negative decimal;
		// for example, nextLong() giving -5 yields "9223372036854775803".
		String seed = String.valueOf(SEED_RANDOM.nextLong() & Long.MAX_VALUE);

		aes.setSeed(seed);
		String key = aes.getKey();
		seedKeyCipher[0] = seed;
		seedKeyCipher[1] = key;

		// getBytes uses the platform default charset.
		String content = aes.encrypt(data.getBytes());

		seedKeyCipher[2] = content;

		return seedKeyCipher;
	}

	/**
	 * Called by the response handlers in onSuccess when decode is true, with the seed that
	 * encryptParams produced for the request.
	 */
	final String decryptWithKey(String seed, String content) {
		AesCipher aes = AesCipher.getInstance();

		// This repeats the setSeed of encryptParams with the stored seed, so a reply is read with
		// the same seed its request used.
		aes.setSeed(seed);

		return aes.decrypt(content);
	}


	/**
	 * Queries the ConnectivityManager from the application context for the active network. It
	 * returns false with a qb_no_connection toast when the service is missing, there is no active
	 * network, or that network isn't available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			UcfToast.makeText(context, context.getString(ResourceUtils.getStringId(context, "qb_no_connection")), 0).show();
			return false;
		} else {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni == null || !ni.isAvailable()) {
				UcfToast.makeText(context, context.getString(ResourceUtils.getStringId(context, "qb_no_connection")), 0).show();
				return false;
			}
		}
		return true;
	}
}
