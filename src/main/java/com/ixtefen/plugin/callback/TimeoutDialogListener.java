/*
 * Click handler for PostResponseHandler's timeout alert: it dismisses the alert, then reports code
 * -100 with the qb_connect_timeout string, looked up again from the owner's context, to the
 * callback.
 */
package com.ixtefen.plugin.callback;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.ixtefen.plugin.model.BaseModel;
import com.ixtefen.plugin.utils.ResourceUtils;

class TimeoutDialogListener implements OnClickListener {
	final PostResponseHandler owner;

	TimeoutDialogListener(PostResponseHandler owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		BaseModel baseModel = new BaseModel();
		baseModel.setRespCode("-100");
		baseModel.setRespMsg(owner.context.getString(ResourceUtils.getStringId(owner.context, "qb_connect_timeout")));

        owner.callback.onFailure(baseModel);
	}
}
