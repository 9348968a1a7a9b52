/*
 * A CheckBox made unclickable and unfocusable in its constructor, so its state changes only from
 * code. The two-argument setChecked forwards to the plain one.
 */
package com.pelveZa.printer.views.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check mark of a list row. It takes no touches itself: the row's click handler sets it from
 * the row's data, so the box and the data never disagree.
 */
public class SmoothCheckBox extends CheckBox {

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With clicking and focus off, a tap on the box falls through to the row, whose click
        // handler sets the mark.
        setClickable(false);
        setFocusable(false);
    }

    /**
     * The change shows at once; animate is accepted for the callers' sake.
     */
    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
    }
}
