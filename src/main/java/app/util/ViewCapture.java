/*
 * Renders a view into a new ARGB bitmap of its current size through one shared instance. The view
 * must already be laid out, because a zero width or height makes createBitmap throw.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a laid-out view into a bitmap.
 */
public class ViewCapture {

    private static final ViewCapture instance = new ViewCapture();

    public static ViewCapture getInstance() {
        return instance;
    }

    public Bitmap capture(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
