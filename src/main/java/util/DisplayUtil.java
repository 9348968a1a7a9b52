package util;

import android.content.Context;

/**
 * Screen, view and unit conversions.
 */
public class DisplayUtil {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
