package graphics;

import androidx.core.graphics.ColorUtils;

/**
 * Colour arithmetic.
 */
public class ColorHelper {

    public static int setAlpha(int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, alpha);
    }
}
