/*
 * Builds a dialog from a layout found by name and keeps its message view. setMessage hides that
 * view for null or empty text, so only the spinner shows.
 */
package com.ixtefen.plugin.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixtefen.plugin.utils.ResourceUtils;

/**
 * Loading dialog: a spinning ProgressBar above an optional message.
 */
public class CircleProgressDialog extends Dialog {

	private final TextView mMessage;

	public CircleProgressDialog(Context context, int theme) {
		super(context, theme);
		// The layout must contain a view with the id message, or mMessage is null and setMessage
		// fails.
		setContentView(ResourceUtils.getLayoutId(context, "qb_circle_progress_dialog"));
		mMessage = (TextView) findViewById(ResourceUtils.getIdId(context, "message"));
	}

	public void setMessage(String message) {
		mMessage.setText(message);
		mMessage.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
