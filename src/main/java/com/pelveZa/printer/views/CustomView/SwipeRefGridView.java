/*
 * Adds nothing to SwipeRefListView, whose scan hooks any AbsListView child, so a grid gets the
 * same refresh and load-more handling.
 */
package com.pelveZa.printer.views.CustomView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * SwipeRefListView around a grid: refresh on pull, load more at the grid's end.
 */
public class SwipeRefGridView extends SwipeRefListView {

    public SwipeRefGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
