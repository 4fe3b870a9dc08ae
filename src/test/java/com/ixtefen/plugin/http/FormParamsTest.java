/*
 * Checks that FormParams joins fields in put order, percent-encodes reserved and UTF-8 characters,
 * writes spaces as '+' and null as empty.
 */
package com.ixtefen.plugin.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormParamsTest {

	@Test
	public void bodyIsUrlEncodedInPutOrder() {
		FormParams params = new FormParams();
		params.put("ver", "1.0");
		params.put("tm", "a+b/c=\n");
		params.put("data", "k=v&名=值 x");
		params.put("empty", null);
		assertEquals("ver=1.0&tm=a%2Bb%2Fc%3D%0A&data=k%3Dv%26%E5%90%8D%3D%E5%80%BC+x&empty=", params.toString());
	}
}
