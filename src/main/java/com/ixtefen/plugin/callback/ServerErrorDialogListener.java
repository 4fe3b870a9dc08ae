/*
 * Click handler for the alert PostResponseHandler shows on a non-success status: it dismisses the
 * alert and reports the server's respCode together with the raw respMsg from the kept JSON object.
 * That message may be empty even when the alert showed fallback text.
 */
package com.ixtefen.plugin.callback;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.ixtefen.plugin.model.BaseModel;

import org.json.JSONObject;

class ServerErrorDialogListener implements OnClickListener {
	final PostResponseHandler owner;
	final JSONObject jsonObject;
	final String respCode;

	ServerErrorDialogListener(PostResponseHandler owner,
							  String respCode, JSONObject jsonObject) {
		this.owner = owner;
		this.respCode = respCode;
		this.jsonObject = jsonObject;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		BaseModel baseModel = new BaseModel();
		baseModel.setRespCode(respCode);
		baseModel.setRespMsg(jsonObject.optString("respMsg"));

        owner.callback.onFailure(baseModel);
	}
}
