package com.pelveZa.printer.views.CustomView;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;


import com.pelveZa.printer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopBarTest {

    @Test
    public void showsTitleAndButtonTextsFromItsAttributes() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.leftText, "Back")
                .addAttribute(R.attr.rightText, "Print")
                .addAttribute(R.attr.titleText, "Label")
                .build();
        TopBar bar = new TopBar(RuntimeEnvironment.getApplication(), attrs);

        assertEquals("Label", ((android.widget.TextView) bar.getChildAt(2)).getText().toString());
        assertEquals("Back", ((android.widget.TextView) bar.getChildAt(0)).getText().toString());
        assertEquals("Print", bar.getRightButton().getText().toString());
    }
}
