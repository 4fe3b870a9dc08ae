/*
 * Click handler for DialogResponseHandler's server-error alert: after dismissing it, it sends the
 * server's respCode and the respMsg read from the kept JSON object. The callback thus gets the
 * same values as on the no-dialog path, possibly an empty message.
 */
package com.ixtefen.plugin.callback;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.ixtefen.plugin.model.BaseModel;

import org.json.JSONObject;

class DialogServerErrorListener implements OnClickListener {
	final DialogResponseHandler owner;
	final JSONObject jsonObject;
	final String respCode;

	DialogServerErrorListener(DialogResponseHandler owner,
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
