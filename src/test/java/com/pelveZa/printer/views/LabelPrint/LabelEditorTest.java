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
}
