/*
 * Deserializes JSON text into a given class with Gson, optionally with a date pattern. It returns
 * null for blank input or any parse failure instead of throwing.
 */
package com.ixtefen.plugin.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtils {

	/**
	 * 将JSON字符串反序列化为目标对象<br>
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {

		return fromJson(json, clazz, null);
	}

	/**
	 * 将JSON字符串反序列化为目标对象，解析失败时返回 null<br>
	 */
	public static <T> T fromJson(String json, Class<T> clazz, String datePattern) {

		if (isBlank(json)) {
			return null;
		}

		GsonBuilder builder = new GsonBuilder();

		// A blank pattern leaves the builder with Gson's default date handling.
		if (isBlank(datePattern)) {
			// 默认时间格式（未设置到 builder）
			String defaultPattern = "yyyy-MM-dd HH:mm:ss SSS";
		} else {
			builder.setDateFormat(datePattern);
		}

		Gson gson = builder.create();
		T t = null;
		// Every exception is swallowed, so a null result can mean blank input, the JSON literal
		// null, or malformed text.
		try {
			t = gson.fromJson(json, clazz);
		} catch (Exception e) {
		}
		return t;
	}


	// 用于判定给的字符串是否为 null or 空白字符串
	private static boolean isBlank(String string) {

		return null == string || "".equals(string.trim());
	}

}
