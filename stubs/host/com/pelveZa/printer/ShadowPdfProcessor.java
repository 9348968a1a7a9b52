// Stand-in for Android's PDF engine (pdfium, a native library Robolectric lacks): PdfRenderer's
// PdfProcessor reads, measures and draws pages with PDFBox. Registered in robolectric.properties.
package com.pelveZa.printer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.RenderDestination;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
public class ShadowPdfProcessor {
    private PDDocument document;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        // LoadParams is ignored here, so the password of an encrypted file never reaches PDFBox;
        // the platform opens such a file with the password it carries.
        document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected int getNumPages() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected int getPageWidth(int page) {
        return Math.round(box(page).getWidth());
    }

    @Implementation
    protected int getPageHeight(int page) {
        return Math.round(box(page).getHeight());
    }

    /** Draws the page over the bitmap: scaled to fill it, or placed by the transform; inside the clip. */
    @Implementation
    protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean unused)
            throws IOException {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        BufferedImage drawn = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = drawn.createGraphics();
        g.setBackground(new Color(0, true));
        if (transform != null) {
            float[] m = new float[9];
            transform.getValues(m);
            g.transform(new AffineTransform(m[0], m[3], m[1], m[4], m[2], m[5]));
        } else {
            g.scale(w / box(page).getWidth(), h / box(page).getHeight());
        }
        RenderDestination to = params.getRenderMode() == RenderParams.RENDER_MODE_FOR_PRINT
                ? RenderDestination.PRINT : RenderDestination.VIEW;
        new PDFRenderer(document).renderPageToGraphics(page, g, 1, 1, to);
        g.dispose();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        g = image.createGraphics();
        if (clip != null) {
            g.clipRect(clip.left, clip.top, clip.width(), clip.height());
        }
        g.drawImage(drawn, 0, 0, null);
        g.dispose();
        image.getRGB(0, 0, w, h, pixels, 0, w);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    @Implementation
    protected void retainPage(int page) {
    }

    @Implementation
    protected void releasePage(int page) {
    }

    @Implementation
    protected void ensurePdfDestroyed() throws IOException {
        if (document != null) {
            document.close();
            document = null;
        }
    }

    private PDRectangle box(int page) {
        return document.getPage(page).getCropBox();
    }
}
