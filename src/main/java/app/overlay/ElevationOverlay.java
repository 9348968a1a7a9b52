/*
 * Tints a colour by elevation in Material style, using theme values read once in the constructor.
 * applyElevationOverlay acts only when the overlay is enabled and the colour, taken as opaque,
 * equals the theme surface colour. It then blends in the overlay colour with an alpha that grows
 * logarithmically with elevation and keeps the input's own alpha.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ElevationOverlay {

    private final boolean enabled;
    private final int overlayColor;
    private final int surfaceColor;
    private final float displayDensity;

    public ElevationOverlay(Context context) {
        // The defaults, false and colour 0, apply when the theme lacks the attribute.
        this.enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        this.displayDensity = context.getResources().getDisplayMetrics().density;
    }

    private boolean isSurfaceColor(int color) {
        // The alpha is forced to 255 first, so a translucent surface colour still matches.
        return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
    }

    /**
     * Elevation is divided by density. With density 2 and elevation 8: ln(1+4)≈1.609, times 4.5 is
     * 7.24, plus 2 is 9.24, giving 0.0924. Zero or negative input gives 0.
     */
    public float getAlphaForElevation(float elevation) {
        // Calculate the fraction of the overlay color which should be applied, using a logarithmic
        // scale based off the elevation of the element.
        if (!(displayDensity <= 0) && !(elevation <= 0)) {
            float alphaFraction = (float) Math.log1p(elevation / displayDensity) * 4.5f + 2f;
            alphaFraction /= 100f;
            return Math.min(alphaFraction, 1f);
        }
        return 0f;
    }

    public int compositeOverlay(int baseColor, float elevation) {
        float alphaFraction = getAlphaForElevation(elevation);
        int colorAlpha = Color.alpha(baseColor);

        // Blends on the opaque base and then restores the original alpha, so base alpha 0x80 stays
        // 0x80.
        int overlayOpaque = MaterialColors.layer(ColorUtils.setAlphaComponent(baseColor, 255), overlayColor, alphaFraction);
        return ColorUtils.setAlphaComponent(overlayOpaque, colorAlpha);
    }

    public int applyElevationOverlay(int color,float elevation) {
        if (enabled && isSurfaceColor(color)) {
            color = compositeOverlay(color, elevation);
        }
        return color;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
