/*
 * Builds its content in code: a 24 dp icon over a 12 sp label, centred in a vertical column.
 * Marking the view selected passes the state down to the label, whose colour state list then
 * changes the text colour. TabMenuLayout.select relies on this.
 */
package com.pelveZa.printer.views.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelveZa.printer.R;

/**
 * A tab or toolbar item: an icon over a label, from the menuIcon and menuText attributes. The
 * label takes the selected colour while the item is selected.
 */
public class TabMenuView extends LinearLayout {

    public TabMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabMenuView);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(a.getDrawable(R.styleable.TabMenuView_menuIcon));
        // 24 dp in pixels for this display; at density 2.0 this is 48 px, used for both sides.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        addView(icon, new LayoutParams(size, size));
        TextView label = new TextView(context);
        label.setText(a.getText(R.styleable.TabMenuView_menuText));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setTextColor(getResources().getColorStateList(R.color.tab_menu_text));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Returned after both attributes are read; the TypedArray is not used again.
        a.recycle();
    }
}
