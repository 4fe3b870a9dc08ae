/*
 * Dialog button handler for connection errors: a click dismisses the dialog and reports respCode
 * "-200" with the qb_connect_error string, read through the owner's context, to the owner's
 * callback as a failure.
 */
package com.ixtefen.plugin.callback;

import android.content.DialogInterface;

import com.ixtefen.plugin.model.BaseModel;
import com.ixtefen.plugin.utils.ResourceUtils;

class ConnectErrorListener implements DialogInterface.OnClickListener {
    final PlainPostResponseHandler owner;

    ConnectErrorListener(PlainPostResponseHandler owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        BaseModel baseModel = new BaseModel();
        baseModel.setRespCode("-200");
        baseModel.setRespMsg(owner.context.getString(ResourceUtils.getStringId(owner.context, "qb_connect_error")));
        owner.callback.onFailure(baseModel);
    }
}
