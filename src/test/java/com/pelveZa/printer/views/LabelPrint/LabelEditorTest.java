package com.pelveZa.printer.views.LabelPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelveZa.printer.R;
import com.pelveZa.printer.StandIns;
import com.pelveZa.printer.views.CustomView.TopBar;
import com.pelveZa.printer.views.MainInterface.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import application.MyApplication;
import callback.PrintCallback;
import config.AppConfig;
import printer.portselect.PortSelectFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class LabelEditorTest {

    private LabelPrintActivity activity;

    @After
    public void tearDown() {
        PortSelectFragment.connected = false;
        AppConfig.username = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private DragView open(Intent intent) {
        activity = Robolectric.buildActivity(LabelPrintActivity.class, intent).setup().get();
        idle();
        return activity.findViewById(R.id.drag_view);
    }

    /** A new label through the size dialog, as the home screen's editor tab opens it. */
    private DragView newLabel(String width, String height) {
        DragView canvas = open(new Intent());
        Dialog size = ShadowDialog.getLatestDialog();
        ((EditText) size.findViewById(R.id.input_first)).setText(width);
        ((EditText) size.findViewById(R.id.input_second)).setText(height);
        size.findViewById(R.id.input_confirm).performClick();
        idle();
        return canvas;
    }

    private LabelElementView item(DragView canvas, int i) {
        return (LabelElementView) canvas.getItems().get(i);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private File localTemplate(String json) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "t" + json.hashCode() + ".json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void newLabelAsksForItsSizeAndSizesTheCanvasToIt() {
        DragView canvas = newLabel("50", "25");

        assertTrue(text(R.id.tv_size_menu).endsWith("50*25mm"));
        assertEquals("50*25", LabelPrintActivity.labelSize.getSize());
        assertEquals(50, canvas.labelWidth);
        assertEquals(2.0, (double) canvas.getWidth() / canvas.getHeight(), 0.02);
    }

    private void pickShape(int which) {
        activity.findViewById(R.id.shape_button).performClick();
        idle();
        AlertDialog shapes = (AlertDialog) ShadowDialog.getLatestDialog();
        shapes.getListView().performItemClick(null, which, which);
        idle();
    }

    private void pickImage(int button, File png) {
        activity.findViewById(button).performClick();
        idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
    }

    @Test
    public void toolbarAddsEachKindOfElement() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        DragView canvas = newLabel("40", "30");
        for (int id : new int[]{R.id.barcode_button, R.id.qrcode_button, R.id.text_button, R.id.line_button, R.id.date_button}) {
            activity.findViewById(id).performClick();
        }
        pickShape(0);
        pickShape(1);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickImage(R.id.setting_button, png);
        pickImage(R.id.connect_button, png);

        int[] types = {0, 1, 2, 4, 6, 5, 5, 3};
        assertEquals(types.length, canvas.getItems().size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], item(canvas, i).getType());
        }
        assertEquals("12345678", item(canvas, 1).content);
        assertEquals(GradientDrawable.RECTANGLE, ((GradientDrawable) item(canvas, 5).getImageView().getDrawable()).getShape());
        assertEquals(GradientDrawable.OVAL, ((GradientDrawable) item(canvas, 6).getImageView().getDrawable()).getShape());
        assertEquals(1000, ((BitmapDrawable) item(canvas, 7).getImageView().getDrawable()).getBitmap().getWidth());
        assertEquals(40, ((BitmapDrawable) canvas.getBackground()).getBitmap().getWidth());
    }

    @Test
    @Config(shadows = {StandIns.Pdf.class, StandIns.PdfPage.class})
    public void pdfButtonAddsTheFirstPageOfThePickedPdf() throws Exception {
        DragView canvas = newLabel("40", "30");
        File pdf = localTemplate("%PDF-1.1\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                + "2 0 obj<</Type/Pages/Kids[3 0 R 4 0 R]/Count 2>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 144 72]>>endobj\n"
                + "4 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 72 72]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n");
        activity.findViewById(R.id.pdf_button).performClick();
        idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("pdf", pick.getStringExtra("fileType"));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data_return", pdf.getPath()));
        idle();

        assertEquals(1, canvas.getItems().size());
        LabelElementView page = item(canvas, 0);
        assertEquals(3, page.getType());
        Bitmap shown = ((BitmapDrawable) page.getImageView().getDrawable()).getBitmap();
        assertEquals(2.0, (double) shown.getWidth() / shown.getHeight(), 0.05);
    }
}
