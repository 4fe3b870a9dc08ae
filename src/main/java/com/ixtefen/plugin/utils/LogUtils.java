/*
 * Logging entry points with empty bodies: calls only evaluate their arguments and print nothing.
 */
package com.ixtefen.plugin.utils;

public class LogUtils {

	/**
	 * 带tag的日志输出，当前为空实现<br>
	 */
	@SuppressWarnings("unused")
	public static void logWithTag(String tag, String msg) {
	}

	/**
	 * 日志输出，当前为空实现<br>
	 */
	@SuppressWarnings("unused")
	public static void log(String msg) {
	}

}
