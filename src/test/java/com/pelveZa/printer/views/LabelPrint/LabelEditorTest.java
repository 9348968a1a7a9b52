/*
 * Exercises the label editor activity (LabelPrintActivity) under Robolectric on a 480x800 dp
 * screen. Each test opens the editor with an intent (empty for a new label sized through a dialog,
 * or a local path, store key or scanned content for a template), then drives the canvas (DragView)
 * and its LabelElementView items through touches, toolbar buttons and property controls. Printing
 * goes to a StandIns.Printer socket and is read back as TSPL text; cloud saves go to the local
 * server through OssUploader and HttpJsonClient. Much editor state is static (label size, selected
 * category, settings, connection flag, user), so tearDown resets it after each test.
 */
package com.pelveZa.printer.views.LabelPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import app.data.OssUploader;
import app.http.HttpJsonClient;
import app.imagecache.ImageCache;
import app.label.ui.SettingsFragment;
import config.AppConfig;
import model.LabelSettings;

import org.json.JSONObject;
import printer.portselect.PortSelectFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class LabelEditorTest {

    /**
     * The editor most recently opened; open replaces it, and text() and the button lookups read
     * this one.
     */
    private LabelPrintActivity activity;

    @After
    public void tearDown() {
        // Static state outlives the activity, so each test starts disconnected, logged out, with
        // user type 1, no categories and default settings.
        PortSelectFragment.connected = false;
        AppConfig.username = null;
        AppConfig.userType = 1;
        app.label.ui.LabelTemplateFragment.templateNames = null;
        SettingsFragment.labelSettings = new LabelSettings();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends one event at view-local coordinates straight to the view.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * A single move from the start point to the end point; the element moves or resizes depending
     * on where the press starts.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
        idle();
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
        // An intent with no template opens a blank label and shows the size dialog at once.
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
        // Named by the JSON's hash code, so the same text always writes the same file in the cache
        // folder.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "t" + json.hashCode() + ".json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * A text element; the first %s is its content and the second appends extra fields, such as a
     * serializa object.
     */
    private static final String TEXT = "{\"controllerType\":2,\"left\":10,\"top\":10,\"width\":300,\"height\":130,\"content\":\"%s\","
            + "\"rotation\":0,\"horGravity\":false,\"verGravity\":false,\"fontType\":\"\",\"textSize\":15,\"lesp\":0,"
            + "\"lnspMulti\":1,\"lnspExactly\":0,\"alignment\":0,\"bold\":false,\"italic\":false,\"underline\":false,\"strikethrough\":false%s}";
    private static final String QR = "{\"controllerType\":1,\"left\":200,\"top\":150,\"width\":150,\"height\":150,\"content\":\"QR1\","
            + "\"rotation\":0,\"horGravity\":false,\"verGravity\":false}";

    /**
     * A current-format 40 by 30 label named Shelf holding the given elements.
     */
    private static String v23(String... controllers) {
        return "{\"labelWidth\":40,\"labelHeight\":30,\"labelName\":\"Shelf\",\"thumbnail\":\"\",\"filename\":\"shelf\",\"labelVersion\":\"23\","
                + "\"controllerArray\":[" + String.join(",", controllers) + "]}";
    }

    @Test
    public void newLabelAsksForItsSizeAndSizesTheCanvasToIt() {
        String current = LabelPrintActivity.labelSize.getSize();
        // An empty width is refused: the size menu and the static label size keep their old value.
        newLabel("", "25");
        assertTrue(text(R.id.tv_size_menu).endsWith(current + "mm"));
        assertEquals(current, LabelPrintActivity.labelSize.getSize());

        DragView canvas = newLabel("50", "25");

        assertTrue(text(R.id.tv_size_menu).endsWith("50*25mm"));
        assertEquals("50*25", LabelPrintActivity.labelSize.getSize());
        assertEquals(50, canvas.labelWidth);
        // A 50 by 25 label gives a canvas twice as wide as tall, within 0.02.
        assertEquals(2.0, (double) canvas.getWidth() / canvas.getHeight(), 0.02);
    }

    /**
     * Opens a dialog list with the button and picks entry which through the list's item-click
     * path.
     */
    private void chooseFrom(int opener, int which) {
        activity.findViewById(opener).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        idle();
    }

    private void pickImage(int button, File png) {
        activity.findViewById(button).performClick();
        idle();
        // The picker request is read back and answered with a file URI, as a gallery would.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
    }

    @Test
    public void toolbarAddsEachKindOfElement() throws Exception {
        // Image picks need read access to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        DragView canvas = newLabel("40", "30");
        assertEquals("Barcode", ((TextView) ((android.view.ViewGroup) activity.findViewById(R.id.barcode_button)).getChildAt(1)).getText().toString());
        // Each button adds one element: barcode, QR code, text, line and date.
        for (int id : new int[]{R.id.barcode_button, R.id.qrcode_button, R.id.text_button, R.id.line_button, R.id.date_button}) {
            activity.findViewById(id).performClick();
        }
        chooseFrom(R.id.shape_button, 0);
        chooseFrom(R.id.shape_button, 1);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Of the two picks one adds an image element and the other sets the canvas background, as
        // the asserts below show.
        pickImage(R.id.setting_button, png);
        pickImage(R.id.connect_button, png);

        // Expected element types in insertion order: the five buttons, the two shapes and one
        // image.
        int[] types = {0, 1, 2, 4, 6, 5, 5, 3};
        assertEquals(types.length, canvas.getItems().size());
        // The canvas has one child besides its items.
        assertEquals(types.length + 1, canvas.getChildCount());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], item(canvas, i).getType());
        }
        // A new QR code starts with content 12345678.
        assertEquals("12345678", item(canvas, 1).content);
        assertEquals(GradientDrawable.RECTANGLE, ((GradientDrawable) item(canvas, 5).getImageView().getDrawable()).getShape());
        assertEquals(GradientDrawable.OVAL, ((GradientDrawable) item(canvas, 6).getImageView().getDrawable()).getShape());
        // The 40-pixel picture is shown as a 1000-pixel-wide bitmap in the image element, while
        // the background keeps its 40-pixel width.
        assertEquals(1000, ((BitmapDrawable) item(canvas, 7).getImageView().getDrawable()).getBitmap().getWidth());
        assertEquals(40, ((BitmapDrawable) canvas.getBackground()).getBitmap().getWidth());
    }

    @Test
    public void pdfButtonAddsTheFirstPageOfThePickedPdf() throws Exception {
        DragView canvas = newLabel("40", "30");
        // The first page is 144 by 72 points (2:1) and the second square, so the aspect check
        // shows which page was used.
        File pdf = localTemplate("%PDF-1.1\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                + "2 0 obj<</Type/Pages/Kids[3 0 R 4 0 R]/Count 2>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 144 72]>>endobj\n"
                + "4 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 72 72]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n");
        File notPdf = localTemplate("not a PDF");
        // Three replies: one with no data_return, one naming a file that is not a PDF, and one
        // naming the two-page PDF; only the last may add an element.
        for (Intent reply : new Intent[]{new Intent(), new Intent().putExtra("data_return", notPdf.getPath()),
                new Intent().putExtra("data_return", pdf.getPath())}) {
            activity.findViewById(R.id.pdf_button).performClick();
            idle();
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("pdf", pick.getStringExtra("fileType"));
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, reply);
            idle();
        }

        assertEquals(1, canvas.getItems().size());
        LabelElementView page = item(canvas, 0);
        assertEquals(3, page.getType());
        Bitmap shown = ((BitmapDrawable) page.getImageView().getDrawable()).getBitmap();
        assertEquals(2.0, (double) shown.getWidth() / shown.getHeight(), 0.05);
        // The page bitmap is scaled to the canvas width.
        assertEquals(canvas.getWidth(), shown.getWidth());
    }

    @Test
    public void elementsAreSelectedDraggedResizedEditedAndDeleted() throws Exception {
        File file = localTemplate(v23(String.format(TEXT, "Text", ""), QR));
        DragView canvas = open(new Intent().putExtra("LabelLocalTemplateMap", file.getPath()));
        LabelElementView text = item(canvas, 0);
        // onDeleteMove(-1) clears the selection, so the tap below starts with none selected.
        canvas.onDeleteMove(-1);
        assertEquals(-1, canvas.getSelectedID());

        // A tap inside the text element selects it (index 0) and shows panel child 2 while child 1
        // stays hidden.
        tap(text, 150, 65);
        assertEquals(0, canvas.getSelectedID());
        assertEquals(View.VISIBLE, AppConfig.controllerLayout.getChildAt(2).getVisibility());
        assertEquals(View.GONE, AppConfig.controllerLayout.getChildAt(1).getVisibility());

        // Dragging from the middle by (40, 20) moves the element from (10, 10) to (50, 30).
        drag(text, 150, 65, 190, 85);
        assertEquals(50, text.getLeft());
        assertEquals(30, text.getTop());

        // A press at x=295, near the right edge of the 300-wide element, resizes instead: moving
        // 80 left gives width 220 and leaves height 130.
        drag(text, 295, 65, 215, 65);
        assertEquals(220, text.getWidth());
        assertEquals(130, text.getHeight());

        // A second tap on the selected element opens the text editor; confirming writes the new
        // text into the element.
        tap(text, 100, 65);
        tap(text, 100, 65);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_editor).getVisibility());
        ((EditText) activity.findViewById(R.id.text_editor_input)).setText("Hello");
        activity.findViewById(R.id.text_editor_confirm).performClick();
        idle();
        assertEquals("Hello", text.getTextString());

        tap(item(canvas, 1), 75, 75);
        assertEquals(1, canvas.getSelectedID());
        // clear_button deletes the selected QR code, leaving only the text element.
        activity.findViewById(R.id.clear_button).performClick();
        idle();
        assertEquals(1, canvas.getItems().size());
        assertEquals(2, item(canvas, 0).getType());
    }

    @Test
    public void propertyPanelControlsChangeTheSelectedElement() throws Exception {
        DragView canvas = newLabel("40", "30");
        for (int id : new int[]{R.id.barcode_button, R.id.text_button, R.id.date_button}) {
            activity.findViewById(id).performClick();
        }
        idle();
        LabelElementView barcode = item(canvas, 0);
        LabelElementView text = item(canvas, 1);
        LabelElementView date = item(canvas, 2);

        tap(barcode, 10, 10);
        // Barcode properties are panel child 0.
        assertEquals(View.VISIBLE, AppConfig.controllerLayout.getChildAt(0).getVisibility());
        ((android.widget.RadioGroup) activity.findViewById(R.id.angleGroup)).check(R.id.rbFontRotation90);
        // Checking the 90 degree button sets rotation at once through the group's listener.
        assertEquals(90, barcode.rotation);
        activity.findViewById(R.id.x0).performClick();
        idle();
        // x0 centres the element: left becomes (canvas width minus element width) / 2.
        assertEquals((canvas.getWidth() - barcode.getWidth()) / 2, barcode.getLeft());
        int height = barcode.getHeight();
        // A press on heightLeftBtn shrinks the height by one pixel; the label shows millimetres
        // computed from the height before the press times 30 mm over the canvas height, with two
        // decimals.
        touch(activity.findViewById(R.id.heightLeftBtn), MotionEvent.ACTION_DOWN, 1, 1);
        idle();
        assertEquals(height - 1, barcode.getHeight());
        assertEquals(String.format(java.util.Locale.ROOT, "%.2fmm", height * 30f / canvas.getHeight()), text(R.id.heightTxtValue));

        tap(text, 10, 10);
        assertEquals(View.VISIBLE, AppConfig.controllerLayout.getChildAt(2).getVisibility());
        // One step up on the text size gives 16, shown in heightLabelValue.
        activity.findViewById(R.id.labelHeightRightBtn).performClick();
        assertEquals(16, text.textSize);
        assertEquals("16", text(R.id.heightLabelValue));
        ((android.widget.RadioGroup) activity.findViewById(R.id.labelReverseColourGroup)).check(R.id.rbDateTimeAlignmentRight);
        ((android.widget.CompoundButton) activity.findViewById(R.id.switchYear)).setChecked(true);
        ((android.widget.CompoundButton) activity.findViewById(R.id.switchTime)).setChecked(true);
        // On the text panel the group check sets alignment 2 and the two switches turn on bold and
        // strikethrough; italic stays off.
        assertEquals(2, text.alignment);
        assertTrue(text.isBold);
        assertTrue(text.isStrikethrough);
        assertFalse(text.isItalic);

        tap(date, 10, 10);
        assertEquals(View.VISIBLE, AppConfig.controllerLayout.getChildAt(6).getVisibility());
        // Counts live Timer threads before the every-second switch is toggled on and off; the wait
        // passes once the count is back to that number.
        long clocks = timerThreads();
        android.widget.CompoundButton everySecond = activity.findViewById(R.id.switchDateDelay);
        everySecond.setChecked(true);
        everySecond.setChecked(false);
        StandIns.waitFor(() -> timerThreads() <= clocks);
        // Picks entry 0 of the date/time choice and entry 3 of the date choice, which must show
        // today's date as yyyy/MM/dd.
        chooseFrom(R.id.dateTimeSelect, 0);
        chooseFrom(R.id.dateSelect, 3);
        String shown = date.getTextString();
        assertEquals(new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date()), shown.trim());
    }

    private static long timerThreads() {
        // java.util.Timer threads are named with the Timer- prefix, so this counts those alive
        // now.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
    }

    /**
     * Presses the top bar's right button, the print action, and waits for the printer to receive
     * text ending with end.
     */
    private String print(StandIns.Printer printer, String end) throws Exception {
        ((TopBar) activity.findViewById(R.id.top_bar)).getRightButton().performClick();
        return printer.await(end);
    }

    @Test
    public void printSendsTheLabelAsTsplToThePrinter() throws Exception {
        newLabel("40", "30");
        activity.findViewById(R.id.text_button).performClick();
        activity.findViewById(R.id.qrcode_button).performClick();
        ((EditText) activity.findViewById(R.id.copiesText)).setText("2");
        java.util.concurrent.atomic.AtomicReference<Bitmap> shot = new java.util.concurrent.atomic.AtomicReference<>();
        // captureLabel runs on its own thread while waitFor keeps idling the main looper until it
        // ends; the capture must be as wide as the canvas.
        Thread capture = new Thread(() -> shot.set(activity.captureLabel()));
        capture.start();
        StandIns.waitFor(() -> !capture.isAlive());
        assertEquals(activity.findViewById(R.id.drag_view).getWidth(), shot.get().getWidth());
        try (StandIns.Printer printer = new StandIns.Printer().connect()) {
            // Copies set to 2 make the job end with PRINT 2.
            String sent = print(printer, "PRINT 2\r\n");

            assertTrue(sent, sent.startsWith("SIZE 40 mm,30 mm\r\nGAP 3 mm,0 mm\r\nCLS\r\nBITMAP 0,0,40,240,0,"));
            assertTrue(sent.endsWith("\nPRINT 2\r\n"));
            // Total bytes = everything before BITMAP, the header, 40 * 240 = 9600 raw bitmap bytes
            // and the closing newline and PRINT line, so nothing else follows the bitmap.
            assertEquals(sent.indexOf("BITMAP") + "BITMAP 0,0,40,240,0,".length() + 40 * 240 + "\nPRINT 2\r\n".length(),
                    printer.bytes().length);
        }
    }

    @Test
    public void printWithoutAPrinterOpensTheConnectionScreen() {
        newLabel("40", "30");
        ((TopBar) activity.findViewById(R.id.top_bar)).getRightButton().performClick();

        // With no printer connected, printing starts MainActivity with Labelprintactivity 2
        // instead of sending.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("Labelprintactivity", 0));
    }

    private void serialize(LabelElementView element, int rule, String step, String end) {
        // Selects the element, opens the serial dialog, sets rule, step, end and 4 digits, and
        // confirms with the positive button.
        tap(element, 10, 65);
        activity.findViewById(R.id.labelSerialization).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.RadioGroup) dialog.findViewById(R.id.radioGroupRule)).check(rule);
        ((EditText) dialog.findViewById(R.id.editTextStep)).setText(step);
        ((EditText) dialog.findViewById(R.id.editTextEnd)).setText(end);
        ((EditText) dialog.findViewById(R.id.editTextDigits)).setText("4");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void serialNumbersStepByTheirRuleAfterPrinting() throws Exception {
        File file = localTemplate(v23(String.format(TEXT, "9A99", ""), String.format(TEXT, "B20", ""), String.format(TEXT, "C5", "")));
        DragView canvas = open(new Intent().putExtra("LabelLocalTemplateMap", file.getPath()));
        // Worked numbers: 9A99 plus 1 gives 9A100 (end 100); B20 minus 12 gives B08; the custom
        // rule leaves C5 as it is.
        serialize(item(canvas, 0), R.id.radioTypePlus, "1", "100");
        serialize(item(canvas, 1), R.id.radioTypeMinus, "12", "9999");
        serialize(item(canvas, 2), R.id.radioTypeCustom, "1", "9999");
        try (StandIns.Printer printer = new StandIns.Printer().connect()) {
            print(printer, "PRINT 1\r\n");
            assertEquals("9A100", item(canvas, 0).getTextString());
            assertEquals("B08", item(canvas, 1).getTextString());
            assertEquals("C5", item(canvas, 2).getTextString());
            int sent = printer.bytes().length;
            ((TopBar) activity.findViewById(R.id.top_bar)).getRightButton().performClick();
            // A second print must send more bytes and end with PRINT 1 again.
            StandIns.waitFor(() -> printer.bytes().length > sent && printer.text().endsWith("PRINT 1\r\n"));
        }

        // 9A100 has reached its end of 100, so the second print leaves it there.
        assertEquals("9A100", item(canvas, 0).getTextString());
        tap(item(canvas, 1), 10, 65);
        activity.findViewById(R.id.labelSerialization).performClick();
        idle();
        // Reopening the dialog for the second element shows its minus rule still checked.
        assertTrue(((android.widget.RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radioTypeMinus)).isChecked());
    }

    private void saveAs(String name) {
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.inputLine)).setText(name);
        save.findViewById(R.id.button_ok).performClick();
        idle();
    }

    private DragView labelWithFourElements() {
        DragView canvas = newLabel("40", "30");
        for (int id : new int[]{R.id.barcode_button, R.id.qrcode_button, R.id.text_button}) {
            activity.findViewById(id).performClick();
        }
        // Shape entry 1 gives the circle shape checked after reopening; the QR content and a 180
        // degree barcode rotation give the saved file non-default values to compare.
        chooseFrom(R.id.shape_button, 1);
        item(canvas, 1).setContent("QR-7", 1, null);
        tap(item(canvas, 0), 10, 10);
        ((android.widget.RadioGroup) activity.findViewById(R.id.angleGroup)).check(R.id.rbFontRotation180);
        return canvas;
    }

    /**
     * Compares elements by index: type, content, shape subtype, left edge and rotation.
     */
    private static void assertSameElements(DragView expected, DragView actual) {
        assertEquals(expected.getItems().size(), actual.getItems().size());
        for (int i = 0; i < expected.getItems().size(); i++) {
            LabelElementView a = (LabelElementView) expected.getItems().get(i);
            LabelElementView b = (LabelElementView) actual.getItems().get(i);
            assertEquals(a.getType(), b.getType());
            assertEquals(a.content, b.content);
            assertEquals(a.childType, b.childType);
            assertEquals(a.getLeft(), b.getLeft());
            assertEquals(a.rotation, b.rotation);
        }
    }

    @Test
    public void savedLabelIsRecordedAndReopensWithTheSameElements() throws Exception {
        DragView canvas = labelWithFourElements();
        activity.findViewById(R.id.template_button).performClick();
        idle();
        // template_button opens the save dialog; saving locally writes one file into the first
        // template folder.
        saveAs("Bob's shelf");

        File[] saved = new File(AppConfig.rootPath + LabelPrintFragment.templateFolders[0]).listFiles();
        assertEquals(1, saved.length);
        List<app.label.ui.TemplateEntry> records = new app.util.PrintTask(activity).query("Bob's shelf");
        // The record found by name holds the saved file's name as its local path.
        assertEquals(saved[0].getName(), records.get(0).readLocalPath());
        LabelPrintActivity editor = activity;
        DragView reopened = open(new Intent().putExtra("LabelLocalTemplateMap", saved[0].getPath()));
        assertSameElements(canvas, reopened);
        assertEquals("Bob's shelf", LabelPrintActivity.templateJson.getString("labelName"));
        assertEquals(LabelElementView.ShapeType.CIRCLE_LABEL.ordinal(), item(reopened, 3).childType);
        assertTrue(text(R.id.tv_size_menu).endsWith("40*30mm"));
        // Opening the saved file starts a new editor; the first one is not finished by it.
        assertFalse(editor.isFinishing());
    }

    private AlertDialog pressBack() {
        // A back key press on the editor shows a dialog with three buttons.
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void backKeyDialogPrintsSavesOrLeaves() {
        newLabel("40", "30");
        activity.findViewById(R.id.text_button).performClick();

        // Positive prints, which with no printer opens MainActivity and keeps the editor open.
        pressBack().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // Negative opens the save dialog; saving then finishes the editor.
        pressBack().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        saveAs("Back saved");
        assertEquals(1, new File(AppConfig.rootPath + LabelPrintFragment.templateFolders[0]).listFiles().length);
        assertTrue(activity.isFinishing());

        newLabel("40", "30");
        // Neutral leaves without saving.
        pressBack().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /** Puts the store object's text in the template cache, as the template lists do when they show it. */
    private void showInTemplateList(OssUploader store, String key) throws Exception {
        // The thumbnail's tag must equal the key; ImageCache fills the name view once the object
        // is loaded.
        android.widget.ImageView thumbnail = new android.widget.ImageView(activity);
        TextView name = new TextView(activity);
        thumbnail.setTag(key);
        new ImageCache(activity, store).load(thumbnail, name, key);
        StandIns.waitFor(() -> name.getText().length() > 0);
    }

    /**
     * The active network saved by online(false); online(true) puts it back, so calls must start
     * with false.
     */
    private static android.net.NetworkInfo network;

    private static void online(boolean on) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (!on) network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(on ? network : null);
    }

    @Test
    public void loggedInUserSavesToTheCloudStoreWithAServerRecordAndReopensIt() throws Exception {
        File server = StandIns.server();
        AppConfig.username = "ann";
        // savedLocation 1 sends saves to the user's cloud folder.
        SettingsFragment.labelSettings.setSavedLocation(1);
        // The label is built with no network and the network returns before saving.
        online(false);
        DragView canvas = labelWithFourElements();
        online(true);
        activity.findViewById(R.id.template_button).performClick();
        idle();
        saveAs("Cloud A");

        File[] saved = new File(server, "oss/examplelabelbucket/ann/template").listFiles();
        assertEquals(1, saved.length);
        // No local template folder is created for a cloud save.
        assertFalse(new File(AppConfig.rootPath + LabelPrintFragment.templateFolders[0]).exists());
        String key = "ann/template/" + saved[0].getName();
        // The query with user ann and name Cloud must return the saved object's key as the first
        // record's labelUrl.
        JSONObject query = new JSONObject().put("username", "ann").put("labelName", "Cloud").put("operation", "3");
        JSONObject found = new HttpJsonClient().postJson(AppConfig.server + "/LabelServer/addToLabelTable.php", query);
        assertEquals(key, found.getJSONArray("message").getJSONObject(0).getString("labelUrl"));

        // Loads the saved object through the template cache before opening it by user key, as the
        // lists do.
        showInTemplateList(new OssUploader(activity, activity), key);
        assertSameElements(canvas, open(new Intent().putExtra("LabelUserTemplateMap", key)));
    }

    @Test
    public void cloudSaveWithoutANetworkSaysSoAndKeepsTheLabel() throws Exception {
        AppConfig.username = "cara";
        SettingsFragment.labelSettings.setSavedLocation(1);
        // The message shown when a cloud save cannot sync.
        String notSaved = RuntimeEnvironment.getApplication().getString(R.string.label_save_sync_error);
        newLabel("40", "30");
        online(false);
        pressBack().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        saveAs("Offline");
        // Without a network the save fails with that toast, keeps the save dialog open and keeps
        // the editor.
        assertEquals(notSaved, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        online(true);
        // The same holds for a label opened from a local template.
        open(new Intent().putExtra("LabelLocalTemplateMap", localTemplate(v23(QR)).getPath()));
        online(false);
        org.robolectric.shadows.ShadowToast.reset();
        pressBack().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(notSaved, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void modeTwoSavesIntoTheSelectedSystemCategory() throws Exception {
        File server = StandIns.server();
        AppConfig.username = "dan";
        // savedLocation 2 saves into the system category chosen on the category page, here Shelves
        // at index 0.
        SettingsFragment.labelSettings.setSavedLocation(2);
        app.label.ui.LabelTemplateFragment.templateNames = new String[]{"Shelves"};
        app.label.ui.LabelTemplateFragment.selectedCategoryIndex = 0;
        newLabel("40", "30");
        activity.findViewById(R.id.text_button).performClick();
        activity.findViewById(R.id.template_button).performClick();
        idle();
        saveAs("Sys A");
        assertEquals(1, new File(server, "oss/examplelabelbucket/system/template/Shelves").listFiles().length);
        // A successful save closes its dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With userType 0 and no categories the same save fails with setFailed and the dialog
        // stays open.
        AppConfig.userType = 0;
        app.label.ui.LabelTemplateFragment.templateNames = null;
        newLabel("40", "30");
        activity.findViewById(R.id.template_button).performClick();
        idle();
        saveAs("Sys B");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.setFailed),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The older format: a JSON array whose first object holds the name and the 50 by 30 size and
     * each later one an element with X, Y, W, H, content C and type T, all as strings.
     */
    private static final String OLD = "[{\"LabelName\":\"Old\",\"Thumbnail\":\"\",\"DragWidth\":\"50\",\"DragHeight\":\"30\"},"
            + "{\"X\":\"10\",\"Y\":\"10\",\"W\":\"200\",\"H\":\"60\",\"C\":\"4006381333931\",\"T\":\"0\"},"
            + "{\"X\":\"10\",\"Y\":\"100\",\"W\":\"120\",\"H\":\"120\",\"C\":\"QR-OLD\",\"T\":\"1\"},"
            + "{\"X\":\"150\",\"Y\":\"100\",\"W\":\"200\",\"H\":\"130\",\"C\":\"Hello\",\"T\":\"2\"}]";

    /**
     * Checks the size menu ends with size plus mm and that the items read, in order, as "type
     * content", e.g. "1 QR1".
     */
    private void assertOpened(DragView canvas, String size, String... typeAndContent) {
        assertTrue(text(R.id.tv_size_menu).endsWith(size + "mm"));
        assertEquals(typeAndContent.length, canvas.getItems().size());
        for (int i = 0; i < typeAndContent.length; i++) {
            assertEquals(typeAndContent[i], item(canvas, i).getType() + " " + item(canvas, i).content);
        }
    }

    @Test
    public void templatesOpenInBothFormatsFromEachSource() throws Exception {
        StandIns.server();
        // An older-format local file opens with its three elements and their positions, e.g. the
        // barcode at left 10.
        DragView canvas = open(new Intent().putExtra("LabelLocalTemplateMap", localTemplate(OLD).getPath()));
        assertOpened(canvas, "50*30", "0 4006381333931", "1 QR-OLD", "2 Hello");
        assertEquals(10, item(canvas, 0).getLeft());

        OssUploader store = new OssUploader(activity, activity);
        // Writes both formats to the store; the system one carries a serializa object with step 2,
        // which must survive opening.
        store.writeFile("system/template/Food/apple", v23(String.format(TEXT, "Apple", ",\"serializa\":{\"rule\":\"1\",\"step\":2,\"end\":99,\"digits\":2}"), QR));
        store.writeFile("bob/template/old", OLD);
        showInTemplateList(store, "system/template/Food/apple");
        showInTemplateList(store, "bob/template/old");
        canvas = open(new Intent().putExtra("LabelSystemTemplateMap", "system/template/Food/apple"));
        assertOpened(canvas, "40*30", "2 Apple", "1 QR1");
        assertEquals(2, item(canvas, 0).getSerializer().getStep());
        assertOpened(open(new Intent().putExtra("LabelUserTemplateMap", "bob/template/old")), "50*30", "0 4006381333931", "1 QR-OLD", "2 Hello");

        // Scanned content is read from a static field when the intent names LabelScanActivity;
        // both formats open from it.
        LabelScanActivity.scannedContent = v23(QR);
        assertOpened(open(new Intent().putExtra("LabelScanActivity", "LabelScanActivity")), "40*30", "1 QR1");
        LabelScanActivity.scannedContent = OLD;
        assertOpened(open(new Intent().putExtra("LabelScanActivity", "LabelScanActivity")), "50*30", "0 4006381333931", "1 QR-OLD", "2 Hello");

        // A QR code with empty content opens as "1 ", and setContent with an empty string keeps it
        // empty.
        LabelScanActivity.scannedContent = v23(QR.replace("QR1", ""));
        canvas = open(new Intent().putExtra("LabelScanActivity", "LabelScanActivity"));
        assertOpened(canvas, "40*30", "1 ");
        item(canvas, 0).setContent("", 1, null);
        assertEquals("", item(canvas, 0).content);
        // A system key with no object opens no elements and falls back to the size dialog.
        assertEquals(0, open(new Intent().putExtra("LabelSystemTemplateMap", "system/template/Food/unseen")).getItems().size());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.input_first) != null);
    }
}
