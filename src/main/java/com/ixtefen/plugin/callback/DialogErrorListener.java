/*
 * Click handler for the alert DialogResponseHandler shows when the HTTP request fails: it
 * dismisses the alert and forwards the status code and the message the alert showed to the
 * callback.
 */
package com.ixtefen.plugin.callback;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.ixtefen.plugin.model.BaseModel;

class DialogErrorListener implements OnClickListener {
	final DialogResponseHandler owner;
	final String errMsg;
	final int code;

	DialogErrorListener(DialogResponseHandler owner, int code,
						String errMsg) {
		this.owner = owner;
		this.code = code;
		this.errMsg = errMsg;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		BaseModel baseModel = new BaseModel();
		// The int code is turned into text, so status 500 becomes respCode "500".
		baseModel.setRespCode(code + "");
		baseModel.setRespMsg(errMsg);

        owner.callback.onFailure(baseModel);
	}
}
