package colors;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.core.graphics.ColorUtils;

import graphics.ColorHelper;

/**
 * Theme colours and colour blending.
 */
public class ThemeColors {

    public static int getColor(Context context, int attr, int defaultColor) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
        }
        return defaultColor;
    }

    /** Lays overlay, at the given opacity (0 to 1), over an opaque base colour. */
    public static int layer(int base, int overlay, float alpha) {
        int faded = ColorHelper.setAlpha(overlay, Math.round(Color.alpha(overlay) * alpha));
        return ColorUtils.compositeColors(faded, base);
    }
}
