// Stand-in for the printer SDK's ESC/POS image commands, and the 1-bit bitmap conversion that
// its TSPL builder shares.
package commands;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public final class ImageCommands {
    private static final int BAND = 256;

    private ImageCommands() {
    }

    /** ESC @: initialise the printer. */
    public static byte[] reset() {
        return new byte[]{0x1B, 0x40};
    }

    /**
     * GS v 0 raster of bmp (mode m: 0 normal, 1 double width, 2 double height, 3 both) centred in a
     * page pageWidth dots wide, sent in bands of at most 256 rows.
     */
    public static byte[] image(int m, Bitmap bmp, TscImageOptions.DitherMode mode, TscImageOptions.Alignment align, int pageWidth) {
        int left = (pageWidth - bmp.getWidth()) / 2;
        int rowBytes = (pageWidth + 7) / 8;
        byte[] bits = bits(bmp, mode, left, pageWidth, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int y = 0; y < bmp.getHeight(); y += BAND) {
            int rows = Math.min(BAND, bmp.getHeight() - y);
            out.write(new byte[]{0x1D, 0x76, 0x30, (byte) m, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) rows, (byte) (rows >> 8)}, 0, 8);
            out.write(bits, y * rowBytes, rows * rowBytes);
        }
        return out.toByteArray();
    }

    /**
     * bmp as rows of (width + 7) / 8 bytes, most significant bit first, the image starting left
     * dots in. Black dots are 1 when blackIsOne, else 0 (TSPL BITMAP: 1 = white). Dithering
     * diffuses the grey error (Floyd-Steinberg); Threshold cuts at mid grey. Transparent is white.
     */
    public static byte[] bits(Bitmap bmp, TscImageOptions.DitherMode mode, int left, int width, boolean blackIsOne) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        int[] grey = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int g = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            grey[i] = 255 - Color.alpha(c) * (255 - g) / 255;
        }
        int rowBytes = (width + 7) / 8;
        byte[] out = new byte[rowBytes * h];
        if (!blackIsOne) {
            java.util.Arrays.fill(out, (byte) 0xFF);
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int g = grey[y * w + x];
                boolean black = g < 128;
                if (mode == TscImageOptions.DitherMode.Dithering) {
                    int err = g - (black ? 0 : 255);
                    if (x + 1 < w) grey[y * w + x + 1] += err * 7 / 16;
                    if (y + 1 < h) {
                        if (x > 0) grey[(y + 1) * w + x - 1] += err * 3 / 16;
                        grey[(y + 1) * w + x] += err * 5 / 16;
                        if (x + 1 < w) grey[(y + 1) * w + x + 1] += err / 16;
                    }
                }
                int dx = left + x;
                if (black && dx >= 0 && dx < width) {
                    out[y * rowBytes + dx / 8] ^= 0x80 >> (dx % 8);
                }
            }
        }
        return out;
    }
}
