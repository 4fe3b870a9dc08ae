package com.ixtefen.plugin.callback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.ixtefen.plugin.R;
import com.ixtefen.plugin.model.BaseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {

	@Test
	public void aTimeoutAlertsAndThenFailsTheRequest() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		final BaseModel[] failure = new BaseModel[1];
		RequestCallback callback = new RequestCallback() {
			@Override
			public <T> void onModel(T obj) {
			}

			@Override
			public void onFailure(BaseModel baseModel) {
				failure[0] = baseModel;
			}
		};
		new PostResponseHandler(RequestSender.getInstance(), 0, true, "1", false, BaseModel.class, callback, false, screen).onTimeout();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.qb_connect_timeout), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("-100", failure[0].getRespCode());
	}
}
