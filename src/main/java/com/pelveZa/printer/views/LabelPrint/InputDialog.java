/*
 * A two-field input dialog whose Builder keeps its options in static fields, then creates, shows
 * and tracks a single dialog instance. onCreate applies the stored title, hint and button texts,
 * giving both fields the same hint. It wires the confirm button to pass both field texts to the
 * confirm listener and the cancel button to call the cancel listener. Neither button closes the
 * dialog; Builder.dismiss does, by hiding the keyboard for both fields that onCreate stored and
 * then dismissing. When the dialog is not cancelable, onKeyDown swallows the back key.
 */
package com.pelveZa.printer.views.LabelPrint;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Every setting lives in a static field shared by all Builders, so a value set once stays in
 * effect for later dialogs until it is set again; the listeners only until Builder.dismiss.
 */
public class InputDialog extends Dialog {

    /**
     * Receives the first and then the second field's text; an untouched field gives an empty
     * string.
     */
    public interface ConfirmListener {
        void onConfirm(String firstText, String secondText);
    }
    public interface CancelListener {
        void onCancel();
    }

    /**
     * Only Builder.create constructs the dialog, so every shown instance is also stored in the
     * static instance field.
     */
    private InputDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private static String title, confirmText, cancelText, hint;
    /**
     * Assigned in onCreate and read by the confirm click and by Builder.dismiss; null before the
     * first show and again after dismiss.
     */
    private static EditText firstEditText, secondEditText;

    /**
     * Read by create for touches outside the dialog and read live by onKeyDown, so changing it
     * also changes back-key handling of a dialog already showing.
     */
    private static boolean cancelable = true;

    private static ConfirmListener confirmListener;

    private static CancelListener cancelListener;

    /**
     * Holds the dialog from the latest create call; dismiss acts only on this one.
     */
    private static InputDialog instance;

    public static class Builder {
        private Context context;
        private int theme;


        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        /**
         * Does nothing when no dialog was created; otherwise both fields must already be bound,
         * which happens once show() has run onCreate.
         */
        public void dismiss(){
            if(instance!=null) {
                InputMethodManager imm2 = (InputMethodManager) firstEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm2 != null) {
                    imm2.hideSoftInputFromWindow(firstEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                InputMethodManager imm1 = (InputMethodManager) secondEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm1 != null) {
                    imm1.hideSoftInputFromWindow(secondEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                instance.dismiss();
                // Lets go of the dialog, its views and the listeners, which hold the activity.
                instance = null;
                firstEditText = secondEditText = null;
                confirmListener = null;
                cancelListener = null;
            }
        }

        /**
         * Returns the builder so settings can be chained before create.
         */
        public Builder setCancelable(boolean isTrue) {
            cancelable = isTrue;
            return this;
        }

        public Builder setConfirmListener(ConfirmListener listener) {
            confirmListener = listener;

            return this;
        }
        public Builder setCancelListener(CancelListener listener) {
            cancelListener = listener;
            return this;
        }



        /**
         * show() runs onCreate on the first show, so the returned dialog already has its views and
         * buttons bound.
         */
        public InputDialog create() {
           instance= new InputDialog(context, theme);
            instance.setCanceledOnTouchOutside(cancelable);
            instance.show();
            return instance;
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558526);
        TextView tvTitle =  findViewById(2131362244);
        // An empty or null title leaves the text from the layout in place.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        firstEditText = findViewById(2131362243);
        if (!TextUtils.isEmpty(hint)) {
            firstEditText.setHint(hint);
        }
        secondEditText = findViewById(2131362242);
        if (!TextUtils.isEmpty(hint)) {
            secondEditText.setHint(hint);
        }

        TextView tvConfirm =  findViewById(2131362239);
        TextView tvCancel =  findViewById(2131362238);
        if (!TextUtils.isEmpty(confirmText)) {
            tvConfirm.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            tvCancel.setText(cancelText);
        }
        // The click does not close the dialog; the listener has to call Builder.dismiss itself.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null)
                    cancelListener.onCancel();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null)
                    confirmListener.onConfirm(firstEditText.getText().toString(),secondEditText.getText().toString());
            }

        });
    }

    /**
     * Returning true consumes the back key so a non-cancelable dialog stays open; every other case
     * falls through to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!cancelable) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
