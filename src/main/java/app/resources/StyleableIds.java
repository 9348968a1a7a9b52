package app.resources;

import com.pelveZa.printer.R;

/**
 * The styleable attribute arrays that custom views read by index.
 */
public class StyleableIds {
    public static final int[] TopBar = R.styleable.TopBar;
}
