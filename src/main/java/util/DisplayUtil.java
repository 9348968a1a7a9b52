/*
 * Converts between dp, sp, millimetres, mils and pixels using the context's display metrics, and
 * reads or sets screen and view sizes. getViewSize turns each layout-param dimension into a
 * measure spec through spec, then measures the view on the spot, so it gives a size even before
 * the first layout pass.
 */
package util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Screen, view and unit conversions.
 */
public class DisplayUtil {

    /**
     * Rounds to the nearest pixel: at density 1.5, 3dp gives 4.5, which rounds to 5.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Divides by scaledDensity, which also carries the user's font scale, so the same px gives
     * fewer sp when larger text is chosen.
     */
    public static float pxToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Uses the display's xdpi, so 25.4mm gives exactly xdpi pixels.
     */
    public static float mmToPx(Context context, float mm) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, context.getResources().getDisplayMetrics());
    }

    /** Thousandths of an inch to millimetres. */
    public static double milsToMm(int mils) {
        // One mil is 0.0254mm, so 1000 mils give 25.4mm.
        return mils * 0.0254;
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context)[0];
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context)[1];
    }

    public static void setViewSize(View view, int width, int height) {
        // The view must already have layout params; setting them back requests a new layout.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * {width, height} the view takes: a size fixed by its layout params (or its laid-out size under
     * MATCH_PARENT), else the size its content wants. Works before the view is laid out.
     */
    public static int[] getViewSize(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Views without layout params are measured as WRAP_CONTENT. Calling measure overwrites the
        // view's measured size until the next layout pass.
        view.measure(spec(params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width, view.getWidth()),
                spec(params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height, view.getHeight()));
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    private static int spec(int size, int laidOut) {
        // A fixed size such as 200 becomes EXACTLY 200.
        if (size >= 0) {
            return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        }
        // MATCH_PARENT can only be resolved from an earlier layout, so it uses the laid-out size;
        // before layout it falls through and is treated like WRAP_CONTENT.
        if (size == ViewGroup.LayoutParams.MATCH_PARENT && laidOut > 0) {
            return View.MeasureSpec.makeMeasureSpec(laidOut, View.MeasureSpec.EXACTLY);
        }
        // UNSPECIFIED lets the view report the size its content wants.
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}
