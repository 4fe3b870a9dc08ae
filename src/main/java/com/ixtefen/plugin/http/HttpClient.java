/*
 * Runs each post as a Request on a cached thread pool. The worker writes the body, reads the
 * status and text, and posts the matching handler call to the main looper. The requests list,
 * guarded by its own lock, holds one CallbackRef per request. post prunes the refs that report
 * done, and cancelAll cancels every ref and empties the list.
 */
package com.ixtefen.plugin.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Sends UTF-8 form POSTs off the main thread and hands each outcome to its handler on the main
 * thread. A cancelled request reaches no handler.
 */
public class HttpClient {

	/**
	 * Applies to the connect timeout and the read timeout separately, so a slow reply can take
	 * longer than 10 s in total.
	 */
	static final int TIMEOUT_MS = 10000;

	private final ExecutorService executor = Executors.newCachedThreadPool();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final List<CallbackRef> requests = new ArrayList<CallbackRef>();

	public CallbackRef post(Context context, String url, FormParams params, HttpResponseHandler handler) {
		Request request = new Request(url, params.toString(), handler);
		CallbackRef ref = new CallbackRef(request);
		// Pruning, adding and submitting all happen under the lock cancelAll takes, so cancelAll
		// never runs between adding the ref and setting request.future.
		synchronized (requests) {
			for (Iterator<CallbackRef> it = requests.iterator(); it.hasNext();) {
				if (it.next().releaseIfDone()) {
					it.remove();
				}
			}
			requests.add(ref);
			request.future = executor.submit(request);
		}
		return ref;
	}

	public void cancelAll(boolean mayInterruptIfRunning) {
		synchronized (requests) {
			for (CallbackRef ref : requests) {
				ref.checkWithFlag(mayInterruptIfRunning);
			}
			requests.clear();
		}
	}

	final class Request implements Runnable, StatusCallback {
		final String url;
		final String body;
		final HttpResponseHandler handler;
		volatile Future<?> future;
		volatile boolean cancelled;
		volatile boolean finished;

		Request(String url, String body, HttpResponseHandler handler) {
			this.url = url;
			this.body = body;
			this.handler = handler;
		}

		@Override
		public void run() {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(TIMEOUT_MS);
				connection.setReadTimeout(TIMEOUT_MS);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
				final int status = connection.getResponseCode();
				// Statuses of 400 and above carry their body on the error stream, which can be
				// null, hence the empty-text fallback.
				InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
				final String text = in == null ? "" : readText(in);
				final Header[] headers = headersOf(connection.getHeaderFields());
				deliver(new Runnable() {
					@Override
					public void run() {
						// Only 2xx counts as success. A 3xx that was not followed, for example,
						// goes to onFailure with its body.
						if (status >= 200 && status < 300) {
							handler.onSuccess(status, headers, text);
						} else {
							handler.onFailure(status, headers, text, null);
						}
					}
				});
			} catch (SocketTimeoutException e) {
				// This catch must stay before the IOException one: a timeout is also an
				// IOException and would otherwise reach onJsonFailure.
				deliver(new Runnable() {
					@Override
					public void run() {
						handler.onTimeout();
					}
				});
			} catch (final IOException e) {
				deliver(new Runnable() {
					@Override
					public void run() {
						// Refused connections, unknown hosts and other I/O errors arrive here with
						// code 0 and no headers.
						handler.onJsonFailure(0, null, e, null);
					}
				});
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		void deliver(final Runnable outcome) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// The check runs on the main thread at delivery time, so a cancel that comes
					// after the worker finished still drops the outcome. finished is set only for
					// delivered outcomes.
					if (!cancelled) {
						finished = true;
						outcome.run();
					}
				}
			});
		}

		@Override
		public boolean checkWithFlag(boolean mayInterrupt) {
			// The flag is set before the future is cancelled, so even a worker that can't be
			// interrupted delivers nothing afterwards.
			cancelled = true;
			if (future != null) {
				future.cancel(mayInterrupt);
			}
			return true;
		}

		@Override
		public boolean isFinished() {
			return finished;
		}

		@Override
		public boolean isExpired() {
			return cancelled;
		}
	}

	static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// The body is always decoded as UTF-8, whatever charset the response declares.
		return bytes.toString("UTF-8");
	}

	static Header[] headersOf(Map<String, List<String>> fields) {
		List<Header> headers = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> field : fields.entrySet()) {
			if (field.getKey() == null) {
				continue; // the status line
			}
			for (String value : field.getValue()) {
				// A field with several values becomes several headers with the same name.
				headers.add(new BasicHeader(field.getKey(), value));
			}
		}
		return headers.toArray(new Header[0]);
	}
}
