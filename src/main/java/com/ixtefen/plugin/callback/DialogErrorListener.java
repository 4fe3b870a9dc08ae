package com.ixtefen.plugin.callback;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.ixtefen.plugin.model.BaseModel;

/**
 * After the dialog closes, reports the HTTP failure code and the shown message through
 * DialogResponseHandler's callback.
 */
class DialogErrorListener implements OnClickListener {
	final DialogResponseHandler owner;
	final String finalErrMsg;
	final int code;

	DialogErrorListener(DialogResponseHandler caller, int i,
						String string) {
		owner = caller;
		code = i;
		finalErrMsg = string;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		BaseModel baseModel = new BaseModel();
		baseModel.setRespCode(code + "");
		baseModel.setRespMsg(finalErrMsg);

        owner.callback.onFailure(baseModel);
	}
}
