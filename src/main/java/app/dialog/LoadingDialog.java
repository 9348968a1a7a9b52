/*
 * A progress dialog that the user cannot dismiss. The Builder collects the message and the
 * progress mode, and build() creates the dialog, whose constructor inflates the layout, then fills
 * the layout's text and bar from those values. build() does not show the dialog, so the caller
 * must call show().
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelveZa.printer.R;

/**
 * A small dialog with a progress bar and a message, made through its Builder.
 */
public class LoadingDialog extends Dialog {

    /**
     * Private so that dialogs come only from Builder.build(). The content view is set here first,
     * so the findViewById calls in build() find the text and bar; setCancelable(false) means Back
     * cannot close it, only code can.
     */
    private LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
    }

    public static class Builder {
        private final Context context;
        private String content;
        /**
         * A builder that never calls progress() therefore shows a spinner, with max left at 0.
         */
        private boolean indeterminate = true;
        private int max;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder progress(boolean indeterminate, int max) {
            this.indeterminate = indeterminate;
            this.max = max;
            return this;
        }

        public LoadingDialog build() {
            LoadingDialog dialog = new LoadingDialog(context);
            ((TextView) dialog.findViewById(R.id.loading_text)).setText(content);
            ProgressBar bar = dialog.findViewById(R.id.loading_progress);
            bar.setIndeterminate(indeterminate);
            bar.setMax(max);
            return dialog;
        }
    }
}
