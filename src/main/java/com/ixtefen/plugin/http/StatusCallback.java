/*
 * The view CallbackRef has of a request: it can cancel the request and ask for its state.
 */
package com.ixtefen.plugin.http;

/**
 * A running request as CallbackRef sees it.
 */
public interface StatusCallback {

	/**
	 * Cancels the request; true once it is cancelled.
	 */
	boolean checkWithFlag(boolean mayInterrupt);

	/**
	 * In HttpClient.Request, true once an outcome reached the handler.
	 */
	boolean isFinished();

	/** True once the request is cancelled. */
	boolean isExpired();
}
