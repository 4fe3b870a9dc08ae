/*
 * Dialog button handler that dismisses the dialog and reports the stored code and the JSON's
 * respMsg to the owner's callback as a failure. A missing respMsg gives "", and json must not be
 * null, or the click throws.
 */
package com.ixtefen.plugin.callback;

import android.content.DialogInterface;

import com.ixtefen.plugin.model.BaseModel;

import org.json.JSONObject;

class JsonFailureListener implements DialogInterface.OnClickListener {
    final PlainPostResponseHandler owner;
    final String code;
    final JSONObject json;

    JsonFailureListener(PlainPostResponseHandler owner, String code, JSONObject json) {
        this.owner = owner;
        this.code = code;
        this.json = json;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        BaseModel baseModel = new BaseModel();
        baseModel.setRespCode(code);
        baseModel.setRespMsg(json.optString("respMsg"));
        owner.callback.onFailure(baseModel);
    }
}
