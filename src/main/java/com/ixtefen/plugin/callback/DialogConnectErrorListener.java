/*
 * Behaves like ConnectErrorDialogListener, but is bound to DialogResponseHandler: a click on its
 * connection-error alert dismisses it and passes code -200 with the qb_connect_error text to that
 * handler's callback.
 */
package com.ixtefen.plugin.callback;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.ixtefen.plugin.model.BaseModel;
import com.ixtefen.plugin.utils.ResourceUtils;

class DialogConnectErrorListener implements OnClickListener {

	final DialogResponseHandler owner;

	DialogConnectErrorListener(DialogResponseHandler owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		BaseModel baseModel = new BaseModel();
		baseModel.setRespCode("-200");
		baseModel.setRespMsg(owner.context.getString(ResourceUtils.getStringId(owner.context, "qb_connect_error")));

        owner.callback.onFailure(baseModel);
	}
}
