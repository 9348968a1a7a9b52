/*
 * Turns NumberPicker's index range into decimal labels: indexes 0 to 45 show 0.5 to 5.0.
 * getSelectedNumber returns the shown text rather than the index. The nested PickerDialog puts a
 * picker from the dialog_number_picker layout into a Dialog and forwards its two buttons to
 * listeners. Its setters return the dialog so calls can be chained.
 */
package picker;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.pelveZa.printer.R;

/**
 * Number wheel offering 0.5 to 5.0 in steps of 0.1, and the dialog that shows it.
 */
public class ScrollerNumberPicker extends NumberPicker {

    public interface CloseListener {
        void onCloseClick();
    }

    public interface ScrollerNumberPickerListener {
        void onNumberSelected(String number);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] values = new String[46];
        for (int i = 0; i < values.length; i++) {
            // Index i shows (5 + i) / 10: i = 0 gives 0.5 and i = 45 gives 5.0.
            values[i] = String.valueOf((5 + i) / 10f);
        }
        setDisplayedValues(values);
        setMinValue(0);
        setMaxValue(values.length - 1);
        // Index 5, shown as 1.0, is the starting choice.
        setValue(5);
        // Stops at 0.5 and 5.0 instead of wrapping around.
        setWrapSelectorWheel(false);
        // Keeps the picker's input field from taking focus, so the value changes by scrolling
        // only.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public String getSelectedNumber() {
        return getDisplayedValues()[getValue()];
    }

    /**
     * The wheel in a dialog: OK reports the number, the bottom button reports a close.
     */
    public static class PickerDialog {
        private final Dialog dialog;
        private final ScrollerNumberPicker picker;
        private CloseListener closeListener;
        private ScrollerNumberPickerListener numberListener;

        public PickerDialog(Context context, int theme) {
            dialog = new Dialog(context, theme);
            // Inflated with the dialog's own context so the theme passed in applies to the layout.
            View view = LayoutInflater.from(dialog.getContext()).inflate(R.layout.dialog_number_picker, null);
            picker = view.findViewById(R.id.number_picker);
            view.findViewById(R.id.number_picker_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Neither button dismisses the dialog. Both listeners must be set before a
                    // click, since they are called without a check.
                    numberListener.onNumberSelected(picker.getSelectedNumber());
                }
            });
            view.findViewById(R.id.number_picker_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeListener.onCloseClick();
                }
            });
            dialog.setContentView(view);
        }

        public PickerDialog setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public PickerDialog setCloseListener(CloseListener listener) {
            closeListener = listener;
            return this;
        }

        public PickerDialog setNumberPickerListener(ScrollerNumberPickerListener listener) {
            numberListener = listener;
            return this;
        }

        public void show() {
            dialog.show();
        }

        public void dismiss() {
            dialog.dismiss();
        }
    }
}
