/*
 * Checks the bitmap command bytes that toPrinterBitmapBytes builds for a small white image with
 * two black pixels.
 */
package app.label.ui;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    @Test
    public void blackPixelsBecomeClearedBitsOfTheBitmapCommand() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(9, 1, Color.BLACK);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // Header fields: x 10, y 20, width 16 pixels as 2 bytes, height 2 rows, then the third
        // argument, 0.
        expected.write("BITMAP 10,20,2,2,0,".getBytes(StandardCharsets.UTF_8));
        // Black clears a bit, most significant first: pixel 0 of row 0 gives 0x7F then 0xFF, and
        // pixel 9 of row 1 is bit 1 of the second byte, so 0xFF then 0xBF.
        expected.write(new byte[]{0x7F, (byte) 0xFF, (byte) 0xFF, (byte) 0xBF, '\n'});

        assertArrayEquals(expected.toByteArray(), ImageUtils.toPrinterBitmapBytes(10, 20, 0, bitmap));
    }
}
