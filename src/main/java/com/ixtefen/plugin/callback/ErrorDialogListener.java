/*
 * Click handler for PostResponseHandler's HTTP-failure alert: after dismissal it reports the HTTP
 * status as text, such as 404 as "404", with the same message the alert showed.
 */
package com.ixtefen.plugin.callback;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.ixtefen.plugin.model.BaseModel;

class ErrorDialogListener implements OnClickListener {
	final PostResponseHandler owner;
	final String errMsg;
	final int code;

	ErrorDialogListener(PostResponseHandler owner, int code,
						String errMsg) {
		this.owner = owner;
		this.code = code;
		this.errMsg = errMsg;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		BaseModel baseModel = new BaseModel();
		baseModel.setRespCode(code + "");
		baseModel.setRespMsg(errMsg);

		owner.callback.onFailure(baseModel);
	}
}
