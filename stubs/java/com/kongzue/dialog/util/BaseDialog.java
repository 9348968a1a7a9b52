// Stand-in for the DialogV3 library's BaseDialog: the shown AppCompat dialog behind each v3 dialog.
package com.kongzue.dialog.util;

import android.app.Dialog;

public abstract class BaseDialog {
    protected Dialog dialog;

    public void doDismiss() {
        dialog.dismiss();
    }
}
