/*
 * Thin entry points for the label's images that hand straight to BarcodeEncoder, fixing the format
 * to CODE 128 for the barcode and QR for the square code. A null from the encoder is passed
 * through unchanged.
 */
package app.barcode;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;

import barcode.BarcodeEncoder;

/**
 * The label's barcode and QR code images; null when the content cannot be encoded.
 */
public class BarcodeBitmapFactory {

    /** A CODE 128 barcode of width x height, with the content written under it when showText. */
    public static Bitmap createBarcode(Context context, String content, int width, int height, boolean showText) {
        return BarcodeEncoder.createBarcodeBitmap(context, content, BarcodeFormat.CODE_128, width, height, showText);
    }

    /**
     * size serves as both width and height, so the QR image is requested square.
     */
    public static Bitmap createQrCode(String content, int size) {
        return BarcodeEncoder.createBarcode(content, BarcodeFormat.QR_CODE, size);
    }
}
