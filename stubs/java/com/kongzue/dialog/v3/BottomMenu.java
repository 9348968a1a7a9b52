// Stand-in for the DialogV3 library's BottomMenu, on AppCompat's AlertDialog: a list of items at the
// bottom of the screen and a cancel button; pressing an item calls the listener and closes the menu.
package com.kongzue.dialog.v3;

import android.view.Gravity;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class BottomMenu extends BaseDialog {
    public static BottomMenu show(AppCompatActivity context, String[] menuText, OnMenuItemClickListener listener) {
        BottomMenu m = new BottomMenu();
        AlertDialog alert = new AlertDialog.Builder(context)
                .setItems(menuText, (di, which) -> listener.onClick(menuText[which], which))
                .setNegativeButton(android.R.string.cancel, null).create();
        alert.getWindow().setGravity(Gravity.BOTTOM);
        alert.show();
        m.dialog = alert;
        return m;
    }

    public BottomMenu setCancelButtonText(String text) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setText(text);
        return this;
    }
}
