/*
 * Dismisses the save dialog it was built with when cancel is tapped, leaving the label unsaved and
 * the editor activity open.
 */
package com.pelveZa.printer.views.LabelPrint;

import android.view.View;

import com.kongzue.dialog.v3.CustomDialog;

class CancelClickListener implements View.OnClickListener {
    final LabelDialogBinder binder;
    final CustomDialog dialog;

    CancelClickListener(LabelDialogBinder binder, CustomDialog dialog) {
        this.binder = binder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.doDismiss();
    }
}
