/*
 * Dialog button handler for timeouts on a PlainPostResponseHandler: a click dismisses the dialog
 * and reports respCode "-100" with the qb_connect_timeout string, the same code and text that
 * TimedPostResponseHandler.onTimeout reports.
 */
package com.ixtefen.plugin.callback;

import android.content.DialogInterface;

import com.ixtefen.plugin.model.BaseModel;
import com.ixtefen.plugin.utils.ResourceUtils;

class TimeoutListener implements DialogInterface.OnClickListener {
    final PlainPostResponseHandler owner;

    TimeoutListener(PlainPostResponseHandler owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        BaseModel baseModel = new BaseModel();
        baseModel.setRespCode("-100");
        baseModel.setRespMsg(owner.context.getString(ResourceUtils.getStringId(owner.context, "qb_connect_timeout")));
        owner.callback.onFailure(baseModel);
    }
}
