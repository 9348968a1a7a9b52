package attrs;

import com.pelveZa.printer.R;

/**
 * The theme attributes that ElevationOverlay reads.
 */
public class ThemeAttrs {
    public static final int elevationOverlayEnabled = R.attr.elevationOverlayEnabled;
    public static final int elevationOverlayColor = R.attr.elevationOverlayColor;
    public static final int colorSurface = R.attr.colorSurface;
}
