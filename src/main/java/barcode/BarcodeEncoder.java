/*
 * Turns text into barcode images with ZXing. Every public call ends in encode, which asks
 * MultiFormatWriter for a bit matrix and paints it pixel by pixel into a bitmap.
 * createBarcodeBitmap can reserve a strip under the bars for the content as text, taking that
 * strip out of the requested height. Encoding errors become null instead of exceptions.
 */
package barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Barcode and 2-D code images drawn with ZXing. Each returns null when the content cannot be
 * encoded in the format or the size is unusable.
 */
public class BarcodeEncoder {

    /** A size x size image of the content in the format. */
    public static Bitmap createBarcode(String content, BarcodeFormat format, int size) {
        return encode(content, format, size, size);
    }

    /** A width x height barcode; with showText the content is written under the bars. */
    public static Bitmap createBarcodeBitmap(Context context, String content, BarcodeFormat format, int width, int height, boolean showText) {
        if (!showText) {
            return encode(content, format, width, height);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        // 14sp is converted to pixels using the screen density, so the caption keeps the same
        // apparent size on every screen.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
        // Rounding the line spacing up ensures the strip is never shorter than one text line; for
        // example, a spacing of 32.4 px reserves 33 px.
        int textHeight = (int) Math.ceil(paint.getFontSpacing());
        // The bars get what is left of the height, so bars plus caption come to about the
        // requested height.
        Bitmap bars = encode(content, format, width, height - textHeight);
        if (bars == null) {
            return null;
        }
        // Uses the bars' actual size, which can differ from what was requested, so the caption
        // strip always sits directly under them.
        Bitmap bitmap = Bitmap.createBitmap(bars.getWidth(), bars.getHeight() + textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bars, 0, 0, null);
        // ascent() is negative, so subtracting it puts the baseline one ascent below the bars and
        // the top of the text right under them; with CENTER alignment, x is the midpoint.
        canvas.drawText(content, bitmap.getWidth() / 2f, bars.getHeight() - paint.ascent(), paint);
        return bitmap;
    }

    private static Bitmap encode(String content, BarcodeFormat format, int width, int height) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A one-unit margin, smaller than ZXing's default, leaves a narrow quiet zone around the
        // code.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // The matrix may be larger than requested, so the bitmap size is read from the matrix
            // and not from the arguments.
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Row-major layout: with w = 100, the cell at (3, 2) goes to index 2 * 100 + 3
                    // = 203.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
