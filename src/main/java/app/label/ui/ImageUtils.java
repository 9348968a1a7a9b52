/*
 * Turns a bitmap into a one-bit-per-pixel printer command. toPrinterBitmapBytes first runs the
 * image through toGrayscale and then toBlackAndWhite, so every pixel ends up pure black or pure
 * white. getPixels then packs the rows into bytes, and the result is wrapped between a text header
 * and a newline. Each step returns a new bitmap, so the caller's source bitmap is never drawn on.
 */
package app.label.ui;

import app.util.JsonHelper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * 图片操作
 */
public abstract class ImageUtils {
    /**
     * 获得灰度化图片
     */
    public static Bitmap toGrayscale(Bitmap source){
        // The result is always ARGB_8888 whatever the source config, and drawing through a
        // zero-saturation color matrix replaces each pixel by its gray value.
        Bitmap bmpGrayscale = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(source, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * 转换成黑白
     */
    public static Bitmap toBlackAndWhite(Bitmap sourceBitmap){
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        // A mutable copy is needed because setPixel below cannot write to an immutable bitmap; the
        // source stays untouched.
        Bitmap bm = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int v = 200;
        for(int i = 0; i < width; i++){
            for(int j = 0; j < height; j++){
                int color = bm.getPixel(i, j); //获得一个像素
                // Alpha is carried over unchanged; only the three color channels are replaced.
                int root = 0xff000000 & color;
                int r = (0x00ff0000 & color) >> 16;
                int g = (0x0000ff00 & color) >> 8;
                int b = 0x000000ff & color;
                // Weighted luma: a pixel with r, g and b all 250 gives 250 and turns white, and
                // one with all 100 gives 100 and turns black. A result of exactly 200 is not above
                // v, so it turns black.
                int x = (int) (0.3 * r + 0.59 * g + 0.11 * b); //对像素处理
                if(x > v){
                    x = 255;
                }else{
                    x = 0;
                }
                color = root | (x << 16) | (x << 8) | x;
                bm.setPixel(i, j, color);
            }
        }
        return bm;
    }

    /**
     * 转成打印的Bitmap数据
     * @param x xPos
     * @param y yPos
     * @param rotation 未使用
     * @param sourceBitmap 原图片
     */
    public static byte[] toPrinterBitmapBytes(int x, int y, int rotation, Bitmap sourceBitmap){
        int mNumColor = 0;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap storeBitmap = toGrayscale(sourceBitmap);
        storeBitmap = toBlackAndWhite(storeBitmap);

        String strInfo;
        byte[] byMap;
        // The header fields are x, y, bytes per row, number of rows and mNumColor. The header ends
        // in a comma so the raw bytes follow it directly, and the newline appended after them ends
        // the command.
        strInfo = "BITMAP " + Integer.toString(x) + ","
                + Integer.toString(y) + ","
                + Integer.toString((storeBitmap.getWidth() + 7) / 8) + ","
                + Integer.toString(storeBitmap.getHeight()) + ","
                + Integer.toString(mNumColor) + ",";

        // Uses one bit per pixel, with each row padded to whole bytes: a width of 10 gives
        // (10+7)/8 = 2 bytes per row, so a 10 by 5 image needs 10 bytes. The header's third field
        // is this byte width, not the pixel width.
        byMap = new byte[((storeBitmap.getWidth() + 7) / 8) * storeBitmap.getHeight()];
        byMap = getPixels(storeBitmap,byMap);
        byte[] byEnter = JsonHelper.getBytes("\n", "utf-8");
        byte[] byTmp = JsonHelper.getBytes(strInfo, "utf-8");
        byTmp = JsonHelper.concat(byTmp, byMap);
        byTmp = JsonHelper.concat(byTmp, byEnter);

        return byTmp;
    }

    private static byte[] getPixels(Bitmap bitmap, byte[] pixels){
        int dataWidth = (bitmap.getWidth() + 7)/8;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // Every bit starts set, so white pixels and the padding bits past the right edge of each
        // row stay 1.
        for (int i = 0; i < dataWidth * bitmapHeight; i++){
            pixels[i] = (byte) 0xFF;
        }

        for (int j = 0; j < bitmapHeight; j ++){
            for (int i = 0; i < bitmapWidth; i ++){
                int color = bitmap.getPixel(i, j);
                int rgb = (Color.red(color) + Color.green(color) + Color.blue(color))/3;
                // Only a fully black pixel clears its bit. After toBlackAndWhite the channel
                // average is always either 0 or 255, so no value falls in between.
                if (rgb == 0){
                    // Flips bit i%8, counted from the most significant end, of byte i/8 in row j.
                    // For example, i = 9 in row j = 3 of a 2-byte-wide image hits byte 7 with mask
                    // 0x80 >> 1 = 0x40, which becomes 0.
                    pixels[j * dataWidth + i / 8] ^= 0x80 >> i % 8;
                }
            }
        }

        return pixels;
    }
}
