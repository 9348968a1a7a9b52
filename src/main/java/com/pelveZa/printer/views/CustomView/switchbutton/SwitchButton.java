/*
 * Behaves exactly as SwitchCompat; the class only passes the layout attributes on under a type
 * name of its own.
 */
package com.pelveZa.printer.views.CustomView.switchbutton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * On/off switch of the property panels.
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
