/*
 * Wraps a confirm-button listener so that the UcfDialog is dismissed first and the wrapped
 * listener then gets the same View. Both references are set once, and the listener must be
 * non-null.
 */
package com.ixtefen.plugin.utils;

import android.view.View;

import com.ixtefen.plugin.views.UcfDialog;

final class DialogConfirmClickListener implements View.OnClickListener {
    final UcfDialog dialog;
    final View.OnClickListener listener;

    DialogConfirmClickListener(UcfDialog dialog, View.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        this.listener.onClick(view);
    }
}
