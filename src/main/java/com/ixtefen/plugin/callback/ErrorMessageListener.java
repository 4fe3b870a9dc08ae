/*
 * Dialog button handler that dismisses the dialog and reports the stored code and message to the
 * owner's callback as a failure. The int code becomes text, so 404 is reported as "404".
 */
package com.ixtefen.plugin.callback;

import android.content.DialogInterface;

import com.ixtefen.plugin.model.BaseModel;

class ErrorMessageListener implements DialogInterface.OnClickListener {
    final PlainPostResponseHandler owner;
    final int code;
    final String message;

    ErrorMessageListener(PlainPostResponseHandler owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        BaseModel baseModel = new BaseModel();
        baseModel.setRespCode(code + "");
        baseModel.setRespMsg(message);
        owner.callback.onFailure(baseModel);
    }
}
