// Stand-in for the DialogV3 library's CustomDialog, on AppCompat's dialog: shows a layout that the
// caller's OnBindView fills in.
package com.kongzue.dialog.v3;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.kongzue.dialog.util.BaseDialog;

public class CustomDialog extends BaseDialog {
    public interface OnBindView {
        void onBind(CustomDialog dialog, View v);
    }

    public enum ALIGN {
        DEFAULT(Gravity.CENTER);

        final int gravity;

        ALIGN(int gravity) {
            this.gravity = gravity;
        }
    }

    private AppCompatActivity context;
    private int layoutResId;
    private OnBindView onBindView;
    private ALIGN align = ALIGN.DEFAULT;
    private boolean cancelable = true;

    public static CustomDialog build(AppCompatActivity context, int layoutResId, OnBindView onBindView) {
        CustomDialog d = new CustomDialog();
        d.context = context;
        d.layoutResId = layoutResId;
        d.onBindView = onBindView;
        return d;
    }

    public CustomDialog setAlign(ALIGN align) {
        this.align = align;
        return this;
    }

    public CustomDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public CustomDialog show() {
        AppCompatDialog d = new AppCompatDialog(context);
        d.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(context).inflate(layoutResId, null);
        d.setContentView(v);
        d.setCancelable(cancelable);
        d.setCanceledOnTouchOutside(cancelable);
        d.getWindow().setGravity(align.gravity);
        dialog = d;
        onBindView.onBind(this, v);
        d.show();
        return this;
    }
}
