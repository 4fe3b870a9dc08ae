/*
 * Turns a red-dot request result into a ResultReceiver code plus an optional "msg" entry in the
 * bundle. Mode 0 reports whether a red dot exists, and any other mode reports a save. The codes
 * are 0 for yes or success, -1 for no, failure or an unknown save result, and -2 when the request
 * itself failed.
 */
package com.ixtefen.plugin.utils;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.ixtefen.plugin.callback.RequestCallback;
import com.ixtefen.plugin.model.BaseModel;
import com.ixtefen.plugin.model.RedDotModel;

final class RedDotCallback extends RequestCallback {
    final int mode;
    // 0:检查小红点;1:保存小红点
    final ResultReceiver receiver;

    /**
     * receiver must not be null, because every reply path calls send on it.
     */
    RedDotCallback(int mode, ResultReceiver receiver) {
        this.mode = mode;
        this.receiver = receiver;
    }

    @Override
    public <T> void onModel(T m) {
        // A null model sends nothing, so the receiver gets no reply in that case.
        if (m != null) {
            // The model must be a RedDotModel; any other type throws ClassCastException.
            RedDotModel model = (RedDotModel) m;
            model.getRespCode();
            Bundle bundle = new Bundle();

            // "msg" is added only when the response message is non-empty, in both modes.
            if (!WalletUtils.isNullOrEmpty(model.getRespMsg())) {
                bundle.putString("msg", model.getRespMsg());
            }

            if (mode == 0) {
                if (model.hasRedPoint) {
                    receiver.send(0, bundle);
                } else {
                    receiver.send(-1, bundle);
                }
            } else {
                if ("S".equals(model.saveResult)) {
                    receiver.send(0, bundle);
                } else if ("E".equals(model.saveResult)) {
                    receiver.send(-1, bundle);
                } else {
                    // 未知类型 按失败处理
                    receiver.send(-1, bundle);
                }
            }
        }
    }

    @Override
    public void onFailure(BaseModel model) {
        LogUtils.logWithTag("ouou","红点返回onFailure："+model);
        Bundle bundle = new Bundle();
        if (!WalletUtils.isNullOrEmpty(model.getRespMsg())) {
            bundle.putString("msg", model.getRespMsg());
        }
        receiver.send(-2, bundle);
    }
}
