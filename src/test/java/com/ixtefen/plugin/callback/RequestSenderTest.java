package com.ixtefen.plugin.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest {

	@Test
	public void repliesDecryptOnlyWithTheSeedTheRequestWasMadeWith() {
		String plain = "merchantId=MER001&userId=U10001&realName=张三";
		String[] made = RequestSender.encryptParams(plain);
		assertNotEquals(plain, made[2]);
		String[] other = RequestSender.encryptParams(plain);
		assertNotEquals(made[0], other[0]);
		assertNotEquals(made[1], other[1]);

		RequestSender sender = RequestSender.getInstance();
		assertEquals(plain, sender.decryptWithKey(made[0], made[2]));
		String wrong;
		try {
			wrong = sender.decryptWithKey(other[0], made[2]);
		} catch (RuntimeException e) {
			wrong = null;
		}
		assertNotEquals(plain, wrong);
	}
}
