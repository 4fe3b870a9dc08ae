/*
 * Closes the connection-error alert that PostResponseHandler shows after a JSON parse failure,
 * then reports that failure to the handler's callback.
 */
package com.ixtefen.plugin.callback;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.ixtefen.plugin.model.BaseModel;
import com.ixtefen.plugin.utils.ResourceUtils;

class ConnectErrorDialogListener implements OnClickListener {

	final PostResponseHandler owner;

	ConnectErrorDialogListener(PostResponseHandler owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		BaseModel baseModel = new BaseModel();
		// The code -200 with the qb_connect_error text is also what DialogResponseHandler reports
		// when it skips the dialog.
		baseModel.setRespCode("-200");
		baseModel.setRespMsg(owner.context.getString(ResourceUtils.getStringId(owner.context, "qb_connect_error")));

        owner.callback.onFailure(baseModel);
	}
}
