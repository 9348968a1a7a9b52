// Stand-in for the DialogV3 library's MessageDialog, on AppCompat's AlertDialog: title, message and
// ok / cancel / other buttons, each calling its listener and then closing unless the listener returns true.
package com.kongzue.dialog.v3;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class MessageDialog extends BaseDialog {
    private static final int[] BUTTONS = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
    private final OnDialogButtonClickListener[] listeners = new OnDialogButtonClickListener[3];

    public static MessageDialog show(AppCompatActivity context, String title, String message, String okButton,
                                     String cancelButton, String otherButton) {
        MessageDialog d = new MessageDialog();
        AlertDialog alert = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(okButton, null).setNegativeButton(cancelButton, null)
                .setNeutralButton(otherButton, null).show();
        d.dialog = alert;
        for (int i = 0; i < 3; i++) {
            OnDialogButtonClickListener[] l = d.listeners;
            int k = i;
            alert.getButton(BUTTONS[i]).setOnClickListener(v -> {
                if (l[k] == null || !l[k].onClick(d, v)) d.doDismiss();
            });
        }
        return d;
    }

    public MessageDialog setButtonOrientation(int orientation) {
        ((LinearLayout) ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getParent()).setOrientation(orientation);
        return this;
    }

    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        listeners[0] = listener;
        return this;
    }

    public MessageDialog setOnCancelButtonClickListener(OnDialogButtonClickListener listener) {
        listeners[1] = listener;
        return this;
    }

    public MessageDialog setOnOtherButtonClickListener(OnDialogButtonClickListener listener) {
        listeners[2] = listener;
        return this;
    }
}
