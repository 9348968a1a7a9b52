/*
 * Static helpers with no shared state apart from AppConfig.rootPath, under which saveBitmap
 * writes. Images become one-line Base64 PNG text and come back through decodeBitmap. Drawables are
 * first drawn into a bitmap by render, which restores their bounds afterwards. loadPdfPages
 * renders every page of a file at 150 dpi.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import config.AppConfig;

/**
 * Bitmap functions: scaling, drawables, Base64 strings for the label JSON, PDF pages, saving and
 * sharing pictures.
 */
public class BitmapUtil {

    /** Writes the bitmap as AppConfig.rootPath + folder + "/" + name + ".png". */
    public static void saveBitmap(Context context, Bitmap bitmap, String folder, String name) {
        // No separator is added, so folder should start with "/": folder "/img" and name "a" give
        // rootPath/img/a.png.
        File dir = new File(AppConfig.rootPath + folder);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A content Uri of the file that other apps may read, served by the app's FileProvider. */
    public static Uri getFileUri(Context context, File file) {
        // The authority must match the FileProvider declared for this package.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap, not a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Needs a positive intrinsic size; drawables without one report -1.
        return render(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /** The drawable drawn at width x height, as a Base64 PNG; "" when there is no drawable. */
    public static String encodeDrawable(Drawable drawable, int width, int height) {
        return drawable == null ? "" : encodeBitmap(render(drawable, width, height));
    }

    /** The drawable at its own size, as a Base64 PNG. */
    public static String encodeDrawable(Drawable drawable) {
        return encodeBitmap(drawableToBitmap(drawable));
    }

    /** The bitmap as a one-line Base64 PNG, as decodeBitmap reads it back. */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** A Base64 image string decoded, or null when it holds no image. */
    public static Bitmap decodeBitmap(String data) {
        // DEFAULT also accepts text with line breaks, so both NO_WRAP and wrapped strings decode.
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float factor) {
        // Sides are rounded: 100 x 50 at 0.5 gives 50 x 25. A factor that rounds a side to 0 makes
        // createScaledBitmap throw.
        return scaleBitmap(bitmap, Math.round(bitmap.getWidth() * factor), Math.round(bitmap.getHeight() * factor));
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Each page of the PDF at 150 dpi on white; the pages read so far when the file fails. */
    public static ArrayList<Bitmap> loadPdfPages(File pdf, Context context) {
        ArrayList<Bitmap> pages = new ArrayList<>();
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY))) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // Each page is closed before the next one opens, as PdfRenderer allows only one
                // open page at a time.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // PDF sizes are in points, 72 per inch. An A4 page of 595 x 842 points becomes
                    // 1239 x 1754 pixels, with integer division truncating.
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 150 / 72, page.getHeight() * 150 / 72, Bitmap.Config.ARGB_8888);
                    // Pages without a background would render onto transparent pixels; white
                    // paints them as paper.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                    pages.add(bitmap);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pages;
    }

    private static Bitmap render(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The drawable's bounds are saved and put back, so drawing here does not move it where it
        // is shown.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }
}
