/*
 * Checks RequestSender's per-request encryption and a live post against the example WalletServer.
 */
package com.ixtefen.plugin.callback;

import static com.ixtefen.example.StartExample.startServer;
import static com.ixtefen.example.StartExample.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ixtefen.plugin.model.BaseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import walletserver.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest {

	@Test
	public void repliesDecryptOnlyWithTheSeedTheRequestWasMadeWith() {
		String plain = "merchantId=MER001&userId=U10001&realName=张三";
		// encryptParams returns the seed at index 0 and the cipher text at index 2. Two calls on
		// the same text give different values at indexes 0 and 1.
		String[] made = RequestSender.encryptParams(plain);
		assertNotEquals(plain, made[2]);
		String[] other = RequestSender.encryptParams(plain);
		assertNotEquals(made[0], other[0]);
		assertNotEquals(made[1], other[1]);

		RequestSender sender = RequestSender.getInstance();
		assertEquals(plain, sender.decryptWithKey(made[0], made[2]));
		String wrong;
		// A wrong seed may either throw or return other text; both count as not recovering the
		// plain text.
		try {
			wrong = sender.decryptWithKey(other[0], made[2]);
		} catch (RuntimeException e) {
			wrong = null;
		}
		assertNotEquals(plain, wrong);
	}

	@Test
	public void anEndpointWithoutAQueryIsPostedTo() throws Exception {
		WalletServer server = startServer();
		try {
			Object[] model = new Object[1];
			// With no query in the URL, the body carries only ver, with tm and data empty, as
			// asserted below.
			RequestSender.getInstance().post(RuntimeEnvironment.getApplication(), server.baseUrl() + "/wallet/uvInput", false, new RequestCallback() {
				@Override
				public <T> void onModel(T obj) {
					model[0] = obj;
				}

				@Override
				public void onFailure(BaseModel baseModel) {
				}
			}, BaseModel.class, false, false);
			// The reply is handled asynchronously; once the model is set, the server has surely
			// recorded the request.
			waitUntil(() -> model[0] != null);
			assertEquals("/wallet/uvInput", server.requests().get(0).path);
			assertEquals("ver=1.0&tm=&data=", server.requests().get(0).body);
		} finally {
			server.stop();
		}
	}
}
