/*
 * Feeds timeouts and unreadable bodies straight into the response handlers. It checks the failure
 * each reports to a shared callback and whether an alert comes first. Each test gets a plain
 * activity to host dialogs, and failure holds the last BaseModel the callback heard, cleared after
 * each check.
 */
package com.ixtefen.plugin.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.ixtefen.plugin.R;
import com.ixtefen.plugin.model.BaseModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {

	Activity screen;
	final BaseModel[] failure = new BaseModel[1];
	final RequestCallback callback = new RequestCallback() {
		@Override
		public <T> void onModel(T obj) {
		}

		@Override
		public void onFailure(BaseModel baseModel) {
			failure[0] = baseModel;
		}
	};

	@Before
	public void openScreen() {
		screen = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Presses the latest alert's button and returns the failure the callback then heard. */
	BaseModel afterAlert(String message) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		// The failure must not arrive before the button is pressed: the alert holds it back.
		assertNull(failure[0]);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the click handler, which is where the callback is called.
		shadowOf(Looper.getMainLooper()).idle();
		BaseModel heard = failure[0];
		failure[0] = null;
		// Resetting makes a later getLatestAlertDialog return null unless a new alert appears.
		ShadowAlertDialog.reset();
		return heard;
	}

	@Test
	public void aTimeoutAlertsOnlyWhereTheRequestAskedForDialogs() {
		// Timeouts report respCode -100. This handler first shows the connect-timeout text and
		// reports only after the button.
		new PostResponseHandler(RequestSender.getInstance(), 0, true, "1", false, BaseModel.class, callback, false, screen).onTimeout();
		assertEquals("-100", afterAlert(screen.getString(R.string.qb_connect_timeout)).getRespCode());

		// This handler shows no alert and reports -100 at once.
		new DialogResponseHandler(RequestSender.getInstance(), 0, false, "", false, BaseModel.class, callback, false, false, screen).onTimeout();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("-100", failure[0].getRespCode());
	}

	@Test
	public void anUnreadableReplyFailsTheRequest() {
		RequestSender sender = RequestSender.getInstance();
		// A body that doesn't parse reports -200. PostResponseHandler shows a connect-error alert
		// first; the dialog and timed handlers report directly.
		new PostResponseHandler(sender, 0, false, "", false, BaseModel.class, callback, false, screen).onSuccess(200, null, "<html>");
		assertEquals("-200", afterAlert(screen.getString(R.string.qb_connect_error)).getRespCode());

		new DialogResponseHandler(sender, 0, false, "", false, BaseModel.class, callback, false, false, screen).onSuccess(200, null, "<html>");
		assertEquals("-200", failure[0].getRespCode());
		failure[0] = null;

		new TimedPostResponseHandler(sender, 0, false, "", false, BaseModel.class, callback, false, false, screen).onSuccess(200, null, "<html>");
		assertEquals("-200", failure[0].getRespCode());
		failure[0] = null;

		// The plain handler with an empty body alerts a fixed unknown-error text and reports an
		// empty respCode.
		new PlainPostResponseHandler(sender, false, false, BaseModel.class, callback, false, screen).onSuccess(200, null, "");
		assertEquals("", afterAlert("未知错误").getRespCode());
	}
}
