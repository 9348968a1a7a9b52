/*
 * An AppCompatButton with only the layout-inflation constructor, so it is created from XML; it
 * adds no behavior of its own.
 */
package com.pelveZa.printer.views.CustomView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's styled button.
 */
public class ButtonBgUi extends AppCompatButton {

    public ButtonBgUi(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
