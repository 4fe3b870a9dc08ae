package com.ixtefen.plugin.callback;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.ixtefen.plugin.model.BaseModel;

/**
 * Once the dialog is dismissed, reports the HTTP failure code as respCode and the text shown in
 * the dialog as respMsg.
 */
class ErrorDialogListener implements OnClickListener {
	final PostResponseHandler owner;
	final String finalErrMsg;
	final int code;

	ErrorDialogListener(PostResponseHandler caller, int i,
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
