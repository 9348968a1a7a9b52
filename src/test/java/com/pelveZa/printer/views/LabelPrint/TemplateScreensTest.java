/*
 * Covers two flows: a local template is shared as a QR code and scanned back into the editor, and
 * the three-page template screen. The QR bitmap from the share dialog is turned into camera
 * preview frames by frame and fed into CaptureActivity. Its result goes to LabelScanActivity,
 * which loads the template content into the static scannedContent and starts LabelPrintActivity.
 * ActivityScan starts the scanner screen and checks the capture request it makes, and logOut
 * clears the static username after each test.
 */
package com.pelveZa.printer.views.LabelPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.pelveZa.printer.StandIns.putLocal;
import static com.pelveZa.printer.StandIns.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelveZa.printer.R;
import com.pelveZa.printer.StandIns;
import com.pelveZa.printer.views.ThermalPrint.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.label.ui.LabelTemplateFragment;
import app.label.ui.LocalTemplateFragment;
import config.AppConfig;

/** The scanner of shared templates and the stand-alone template screen. */
@RunWith(RobolectricTestRunner.class)
public class TemplateScreensTest {

    @After
    public void logOut() {
        // AppConfig.username is static, so the login set in templateScreenHostsTheThreePages would
        // otherwise leak into later tests.
        AppConfig.username = null;
    }

    /** An NV21 preview frame of width x height showing the picture, scaled to the frame's height. */
    static byte[] frame(Bitmap picture, int width, int height) {
        // NV21 stores a full-size luma plane of width × height bytes, followed by interleaved
        // chroma at a quarter of that per channel, hence the 3/2.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so the frame is pure grey-scale. Only the luma bytes below are
        // set per pixel.
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Both axes scale by the frame height, so the picture keeps its proportions. For
                // example, a 240-pixel picture in a 480-high frame samples every second pixel, and
                // columns with x ≥ 480 fall off its right edge.
                int px = x * picture.getHeight() / height, py = y * picture.getHeight() / height;
                // A pixel counts as dark when its red channel is below 128. Columns beyond the
                // picture's width are always white.
                boolean dark = px < picture.getWidth() && Color.red(picture.getPixel(px, py)) < 128;
                nv21[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    @Test
    public void sharedLocalTemplateIsScannedFromItsQrAndOpenedInTheEditor() throws Exception {
        StandIns.server();
        File cherries = putLocal("Cherries");
        LabelMainActivity home = Robolectric.buildActivity(LabelMainActivity.class).setup().get();
        // The fragment at index 1 hosts the local template list that putLocal filled.
        Fragment host = home.getSupportFragmentManager().getFragments().get(1);
        ListView list = host.getView().findViewById(R.id.templates);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.template_upload).performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.share_save_parent);
        assertEquals("Cherries", ((TextView) dialog.findViewById(R.id.share_label_name)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.share_label)).getDrawable()).getBitmap();

        ActivityScan scan = new ActivityScan();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.request.intent).setup().get();
        // The camera and the preview size are private fields of CaptureActivity, read by
        // reflection so the frames match what it expects.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        int w = ReflectionHelpers.getField(capture, "previewWidth"), h = ReflectionHelpers.getField(capture, "previewHeight");
        String content = new String(Files.readAllBytes(cherries.toPath()), StandardCharsets.UTF_8);
        LabelScanActivity.scannedContent = null;
        // Feeds a frame every 200 ms until CaptureActivity finishes on a decode, or fails after 60
        // seconds.
        for (long end = System.currentTimeMillis() + 60000; !capture.isFinishing(); Thread.sleep(200)) {
            if (System.currentTimeMillis() > end) fail("no code read");
            shadowOf(camera).invokePreviewCallback(frame(qr, w, h));
        }
        Intent result = shadowOf(capture).getResultIntent();
        // The scanned result is "cherries", while the template shown was named "Cherries".
        assertEquals("cherries", result.getStringExtra("result"));

        // The result is delivered again until LabelScanActivity has loaded the template.
        // scannedContent was nulled beforehand so a stale value can't pass.
        waitFor(() -> {
            scan.shadow.receiveResult(scan.request.intent, Activity.RESULT_OK, result);
            return LabelScanActivity.scannedContent != null;
        });
        assertEquals(content, LabelScanActivity.scannedContent);
        Intent editor = scan.shadow.getNextStartedActivity();
        assertEquals(LabelPrintActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("LabelScanActivity", editor.getStringExtra("LabelScanActivity"));
        assertTrue(scan.activity.isFinishing());
    }

    /** LabelScanActivity started, with the scanner request it makes. */
    static final class ActivityScan {
        final LabelScanActivity activity = Robolectric.buildActivity(LabelScanActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(activity);
        /**
         * The field initializers run before the constructor body, so the activity is already set
         * up and the request recorded when the checks run.
         */
        final ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();

        ActivityScan() {
            // Clears the scanner intent from the plain started-activity record. Later
            // getNextStartedActivity calls then return only what follows it: the editor, or null
            // after a cancel.
            shadow.getNextStartedActivity();
            assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
            assertEquals(111, request.requestCode);
        }
    }

    @Test
    public void scanCancelledClosesTheScanner() {
        ActivityScan scan = new ActivityScan();
        scan.shadow.receiveResult(scan.request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(scan.activity.isFinishing());
        assertEquals(null, scan.shadow.getNextStartedActivity());
    }

    @Test
    public void templateScreenHostsTheThreePages() throws Exception {
        putLocal("Dates");
        AppConfig.username = "t8";
        LabelTemplate screen = Robolectric.buildActivity(LabelTemplate.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        ((ViewGroup) screen.findViewById(R.id.tabMenuLayout)).getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Runs pending main-looper work so the page fragments are attached and their views exist
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        app.imagecache.TabPagerAdapter pages = (app.imagecache.TabPagerAdapter) pager.getAdapter();
        ListView list = pages.getItem(2).getView().findViewById(R.id.templates);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Dates", ((TextView) list.getChildAt(0).findViewById(R.id.template_name)).getText().toString());
        assertTrue(pages.getItem(0) instanceof LabelTemplateFragment);
        assertTrue(pages.getItem(1).isAdded() && pages.getItem(2) instanceof LocalTemplateFragment);
        ((com.pelveZa.printer.views.CustomView.TopBar) screen.findViewById(R.id.topBar)).getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
    }
}
