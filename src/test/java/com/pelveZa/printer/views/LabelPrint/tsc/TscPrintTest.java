package com.pelveZa.printer.views.LabelPrint.tsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.pelveZa.printer.R;
import com.pelveZa.printer.StandIns;
import com.pelveZa.printer.views.CustomView.TopBar;
import com.pelveZa.printer.views.LabelPrint.LabelPrintActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import label.LabelSize;
import printer.portselect.PortSelectFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TscPrintTest {
    private StandIns.Printer printer;

    @Before
    public void connect() throws Exception {
        LabelPrintActivity.labelSize = new LabelSize();
        printer = new StandIns.Printer().connect();
    }

    @After
    public void close() throws Exception {
        PortSelectFragment.connected = false;
        printer.close();
    }

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Picks the menu's entry and opens the screen it starts. */
    private static Activity fromMenu(int position) {
        TscTemplateActivity menu = open(TscTemplateActivity.class);
        ListView list = menu.findViewById(R.id.templateList);
        list.performItemClick(null, position, position);
        Intent next = shadowOf(menu).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view that opens the input dialog, types text into it and confirms. */
    private static void enter(View opener, int inputId, String text) {
        opener.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(inputId)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void settingsKeepTheSizeAndSendSelfTestAndDensity() throws Exception {
        LabelPrintActivity.labelSize.setSize("100*150");
        TscSettingActivity a = open(TscSettingActivity.class);
        idle();
        assertEquals("100*150", LabelPrintActivity.labelSize.getSize());
        ((Spinner) a.findViewById(R.id.sizeSpinner)).setSelection(2);
        ((Spinner) a.findViewById(R.id.orientationSpinner)).setSelection(1);
        type(a, R.id.gapInput, "3");
        idle();
        assertEquals("60*40", LabelPrintActivity.labelSize.getSize());
        assertFalse(LabelPrintActivity.labelSize.isHorizontal());
        assertEquals(3, LabelPrintActivity.labelSize.getGap());

        a.findViewById(R.id.testPrint).performClick();
        printer.await("SELFTEST\r\n");
        ((Spinner) a.findViewById(R.id.densitySpinner)).setSelection(12);
        a.findViewById(R.id.printButton).performClick();
        assertEquals("SELFTEST\r\nDENSITY 12\r\n", printer.await("DENSITY 12\r\n"));
    }

    @Test
    public void templateOnePrintsTheTitleAndTwoLines() throws Exception {
        Activity a = fromMenu(0);
        type(a, R.id.titleInput, "Title");
        type(a, R.id.line1Input, "Line 1");
        type(a, R.id.line2Input, "Line 2");
        a.findViewById(R.id.printButton).performClick();
        assertEquals("SIZE 40 mm,30 mm\r\nDIRECTION 0\r\nCLS\r\n"
                + "TEXT 100,16,\"TSS24.BF2\",0,2,2,\"Title\"\r\n"
                + "TEXT 8,88,\"TSS24.BF2\",0,1,1,\"Line 1\"\r\n"
                + "TEXT 8,128,\"TSS24.BF2\",0,1,1,\"Line 2\"\r\nPRINT 1\r\n", printer.await("PRINT 1\r\n"));
    }

    @Test
    public void templateTwoPrintsTheTitleAndTheQrCodeFromTheDialog() throws Exception {
        LabelPrintActivity.labelSize.setSize("100*150");
        LabelPrintActivity.labelSize.setHorizontal(false);
        Activity a = fromMenu(1);
        type(a, R.id.titleInput, "QR");
        ImageView preview = a.findViewById(R.id.qrImage);
        enter(preview, R.id.editText, "https://a.b/1");
        assertNotNull(preview.getDrawable());
        a.findViewById(R.id.printButton).performClick();
        assertEquals("SIZE 100 mm,150 mm\r\nDIRECTION 1\r\nCLS\r\n"
                + "TEXT 376,16,\"TSS24.BF2\",0,2,2,\"QR\"\r\n"
                + "QRCODE 100,96,H,4,A,0,\"https://a.b/1\"\r\nPRINT 1\r\n", printer.await("PRINT 1\r\n"));
    }

    @Test
    public void templateThreePrintsTwoLinesAndTheBarcode() throws Exception {
        LabelPrintActivity.labelSize.setSize("100*50");
        Activity a = fromMenu(2);
        type(a, R.id.barcode_line1, "One");
        type(a, R.id.barcode_line2, "Two");
        enter(a.findViewById(R.id.barcode_image), R.id.barcode_dialog_input, "12345");
        a.findViewById(R.id.barcode_print).performClick();
        assertEquals("SIZE 100 mm,50 mm\r\nGAP 2 mm,0 mm\r\nCLS\r\n"
                + "TEXT 10,18,\"TSS24.BF2\",0,1,1,\"One\"\r\n"
                + "TEXT 10,78,\"TSS24.BF2\",0,1,1,\"Two\"\r\n"
                + "BARCODE 100,120,\"128\",100,1,0,2,6,\"12345\"\r\nPRINT 1\r\n", printer.await("PRINT 1\r\n"));
    }

    @Test
    public void templateFourPrintsTheTitleAndFourLines() throws Exception {
        Activity a = fromMenu(3);
        type(a, R.id.titleInput, "T");
        type(a, R.id.line1Input, "a");
        type(a, R.id.line2Input, "b");
        type(a, R.id.line3Input, "c");
        type(a, R.id.line4Input, "d");
        ((TopBar) a.findViewById(R.id.topBar)).getRightButton().performClick();
        assertEquals("SIZE 40 mm,30 mm\r\nDIRECTION 0\r\nCLS\r\n"
                + "TEXT 148,16,\"TSS24.BF2\",0,2,2,\"T\"\r\n"
                + "TEXT 8,88,\"TSS24.BF2\",0,1,1,\"a\"\r\n"
                + "TEXT 8,128,\"TSS24.BF2\",0,1,1,\"b\"\r\n"
                + "TEXT 8,168,\"TSS24.BF2\",0,1,1,\"c\"\r\n"
                + "TEXT 8,208,\"TSS24.BF2\",0,1,1,\"d\"\r\nPRINT 1\r\n", printer.await("PRINT 1\r\n"));
    }

    @Test
    public void printingEmptyOrDisconnectedShowsTheMessageAndSendsNothing() throws Exception {
        Activity a = fromMenu(3);
        a.findViewById(R.id.printButton).performClick();
        assertEquals("打印内容不能为空", ShadowToast.getTextOfLatestToast());
        PortSelectFragment.connected = false;
        type(a, R.id.titleInput, "T");
        a.findViewById(R.id.printButton).performClick();
        Thread.sleep(200);
        idle();
        assertEquals("当前连接已断开,请重新连接打印机！", ShadowToast.getTextOfLatestToast());
        assertEquals("", printer.text());
    }

    @Test
    public void pictureFromTheGalleryPrintsAsThresholdAndDitheredBitmap() throws Exception {
        TscImageActivity a = open(TscImageActivity.class);
        a.findViewById(R.id.gallery_btn).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Bitmap grey = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(100, 100, 100));
        File file = new File(a.getCacheDir(), "grey.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            grey.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        a.findViewById(R.id.print_btn).performClick();
        printer.await("PRINT 1\r\n");
        ((View) a.findViewById(R.id.dither_switch)).performClick();
        a.findViewById(R.id.print_btn).performClick();
        String head = "SIZE 40 mm,30 mm\r\nGAP 2 mm,0 mm\r\nCLS\r\nBITMAP 10,10,1,1,0,";
        // grey 100 is all black by threshold (0 bits); dithering spreads it to 0 1 0 0 1 0 0 1
        assertEquals(head + "\u0000\r\nPRINT 1\r\n" + head + "I\r\nPRINT 1\r\n", printer.await("I\r\nPRINT 1\r\n"));
    }

    @Test
    public void photoFromTheCameraIsShownWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        ActivityController<TscImageActivity> screen = Robolectric.buildActivity(TscImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TscImageActivity.class)).setup();
        screen.get().findViewById(R.id.camera_btn).performClick();
        Uri output = shadowOf(screen.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(ContentResolver.SCHEME_CONTENT, output.getScheme());
        try (OutputStream out = screen.get().getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.recreate();
        shadowOf(screen.get()).callOnActivityResult(100, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) screen.get().findViewById(R.id.image_view)).getDrawable());
    }

    @Test
    public void textRowsPrintWithTheirAlignmentAndSize() throws Exception {
        TscLabelActivity a = open(TscLabelActivity.class);
        ListView rows = a.findViewById(R.id.label_item_list);
        assertEquals(6, rows.getCount());
        View first = rows.getChildAt(0);
        ((EditText) first.findViewById(R.id.row_text)).setText("Hi");
        first.findViewById(R.id.row_align_center).performClick();
        first.findViewById(R.id.row_double).performClick();
        View second = rows.getChildAt(1);
        ((EditText) second.findViewById(R.id.row_text)).setText("Right");
        second.findViewById(R.id.row_align_right).performClick();
        second.findViewById(R.id.row_double).performClick();
        ((TopBar) a.findViewById(R.id.topBar)).getRightButton().performClick();
        assertEquals("SIZE 40 mm,30 mm\r\nGAP 2 mm,0 mm\r\nCLS\r\n"
                + "TEXT 136,16,\"TSS24.BF2\",0,2,2,\"Hi\"\r\n"
                + "TEXT 184,96,\"TSS24.BF2\",0,2,2,\"Right\"\r\n"
                + "TEXT 8,168,\"TSS24.BF2\",0,1,1,\"\"\r\n"
                + "TEXT 8,208,\"TSS24.BF2\",0,1,1,\"\"\r\n"
                + "TEXT 8,248,\"TSS24.BF2\",0,1,1,\"\"\r\n"
                + "TEXT 8,288,\"TSS24.BF2\",0,1,1,\"\"\r\nPRINT 1\r\n", printer.await("PRINT 1\r\n"));
    }
}
