/*
 * Drives the label PDF screen, the label service settings screen and the label print service end
 * to end against the printer connected before each test, asserting on the raw text and bytes it
 * receives. PDFs are made with PDFBox by writePdf and reach the app in three ways: through the
 * app's own file picker (pick), through an ACTION_SEND intent, or as print jobs handed over by
 * Spooler, which plays the system print spooler over the service's binder. The tests share the
 * saved label settings and the static PortSelectFragment.connected flag. So disconnect must run
 * after every test, and saveLabelSize must run before the screen or service reads the settings.
 */
package com.pelveZa.printer.views.LabelPrint.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.pelveZa.printer.StandIns.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.content.pm.ParceledListSlice;
import android.graphics.drawable.Icon;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrintDocumentInfo;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.IPrintService;
import android.printservice.IPrintServiceClient;
import android.printservice.PrintService;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.pelveZa.printer.R;
import com.pelveZa.printer.StandIns;
import com.pelveZa.printer.views.ThermalPrint.ItemPdfPdfactivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import model.LabelSettings;
import printer.portselect.PortSelectFragment;
import utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelPdfPrintTest {
    /**
     * Receives everything the app sends to the printer. Its text() and bytes() are polled by
     * waitFor because the app prints off the test thread.
     */
    private StandIns.Printer printer;

    @Before
    public void connectPrinter() throws Exception {
        // Marks external storage as mounted, so getExternalCacheDir, which the picker-based tests
        // write into, has a usable directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        printer = new StandIns.Printer().connect();
    }

    @After
    public void disconnect() throws Exception {
        // Clears the static connection flag so a connection from one test never carries into the
        // next. The printer is closed only after that.
        PortSelectFragment.connected = false;
        printer.close();
    }

    /** Saves a 40 x 30 mm label with a 2 mm gap at the given density, as the service settings do. */
    private static void saveLabelSize(int density) throws Exception {
        LabelSettings settings = new LabelSettings();
        settings.width = 40;
        settings.height = 30;
        settings.gap = 2;
        settings.density = density;
        // The saved string is what LabelServiceSet and LabelPrintService read back, so later tests
        // see 40 x 30 mm with a 2 mm gap.
        FileUtils.saveSettings(RuntimeEnvironment.getApplication(), settings.toString());
    }

    @Test
    public void printsAllPagesOfAPickedPdfAsTspl() throws Exception {
        saveLabelSize(8);
        writePdf(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "two.pdf"), 2);

        LabelPdfPrintActivity screen = pick(false, "two.pdf");
        // The indicator shows the current page over the page count, here page 1 of the 2 pages
        // written.
        assertEquals("1/2", ((TextView) screen.findViewById(R.id.pdf_page_indicator)).getText().toString());
        screen.findViewById(R.id.pdf_print_all).performClick();

        // Printing is asynchronous, so the test waits until both pages have produced a PRINT 1
        // before reading the whole output once.
        waitFor(() -> count(printer.text(), "PRINT 1") == 2);
        String sent = printer.text();
        assertEquals(2, count(sent, "BITMAP "));
        // Width, gap and density come from the saved settings. The height asserted is 20 mm, half
        // the 40 mm width, which matches the 2:1 shape of the 144 x 72 point pages rather than the
        // saved 30 mm.
        assertTrue(sent, sent.startsWith("SIZE 40 mm,20 mm\r\nGAP 2 mm,0 mm\r\nDENSITY 8\r\nSPEED 3\r\nCLS\r\n"));
    }

    @Test
    public void opensAPdfSentByAnotherApp() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sent.pdf");
        writePdf(pdf, 3);
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.pelveZa.printer.fileprovider", pdf));
        // The activity is built straight from the send intent, with no picker step, so it must
        // load the stream extra while it is created.
        LabelPdfPrintActivity screen = Robolectric.buildActivity(LabelPdfPrintActivity.class, send).setup().get();
        assertEquals("1/3", ((TextView) screen.findViewById(R.id.pdf_page_indicator)).getText().toString());
    }

    @Test
    public void textModePrintsTheTextFileAsAnEscPosRaster() throws Exception {
        // Text mode lists .txt files in the picker, so the file is written to the same external
        // cache directory the PDF tests use.
        Files.write(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "note.txt").toPath(),
                "Label\\nprinter".getBytes(StandardCharsets.UTF_8));

        LabelPdfPrintActivity screen = pick(true, "note.txt");
        screen.findViewById(R.id.pdf_print_all).performClick();

        // The test waits for this sequence to appear after the start of the output, which signals
        // that the job has finished sending.
        byte[] cut = {0x1d, 0x56, 0x42, 0x00};
        waitFor(() -> indexOf(printer.bytes(), cut) > 0);
        byte[] sent = printer.bytes();
        // The first sequence must open the output at offset 0. The raster sequence must follow
        // right after it at offset 2, with nothing sent between them.
        assertEquals(0, indexOf(sent, new byte[]{0x1b, 0x40}));
        assertEquals(2, indexOf(sent, new byte[]{0x1d, 0x76, 0x30}));
    }

    @Test
    public void savedServiceSettingsReopenWithTheSameValues() {
        LabelServiceSet screen = Robolectric.buildActivity(LabelServiceSet.class).setup().get();
        ((TextView) screen.findViewById(R.id.label_w_edit)).setText("40");
        ((TextView) screen.findViewById(R.id.label_h_edit)).setText("30");
        ((TextView) screen.findViewById(R.id.gap_edit)).setText("2");
        // The first save stores 40, 30 and 2, which is what the reopened screen must show.
        screen.findViewById(R.id.save_button).performClick();
        ((TextView) screen.findViewById(R.id.label_w_edit)).setText("50");
        ((TextView) screen.findViewById(R.id.label_h_edit)).setText("");
        // Saving with an empty height has to fail with the setFailed toast and keep the earlier 40
        // x 30 values. The asserts on the reopened screen prove that 50 was not stored.
        screen.findViewById(R.id.save_button).performClick();
        assertEquals(screen.getString(R.string.setFailed), ShadowToast.getTextOfLatestToast());
        ((Spinner) screen.findViewById(R.id.density_spinner)).setSelection(7);
        ((Spinner) screen.findViewById(R.id.speed_spinner)).setSelection(3);
        // Density and speed are saved through their own button, apart from the size save.
        screen.findViewById(R.id.print_params_btn).performClick();

        LabelServiceSet reopened = Robolectric.buildActivity(LabelServiceSet.class).setup().get();
        assertEquals("40", ((TextView) reopened.findViewById(R.id.label_w_edit)).getText().toString());
        assertEquals("30", ((TextView) reopened.findViewById(R.id.label_h_edit)).getText().toString());
        assertEquals("2", ((TextView) reopened.findViewById(R.id.gap_edit)).getText().toString());
        // Spinner items count from 1, so index 7 shows "8" and index 3 shows "4".
        assertEquals("8", ((Spinner) reopened.findViewById(R.id.density_spinner)).getSelectedItem());
        assertEquals("4", ((Spinner) reopened.findViewById(R.id.speed_spinner)).getSelectedItem());
    }

    @Test
    public void densityAndSpeedSavedWithoutASizeReopen() {
        LabelServiceSet screen = Robolectric.buildActivity(LabelServiceSet.class).setup().get();
        ((Spinner) screen.findViewById(R.id.density_spinner)).setSelection(9);
        screen.findViewById(R.id.print_params_btn).performClick();

        LabelServiceSet reopened = Robolectric.buildActivity(LabelServiceSet.class).setup().get();
        // Density is saved and restored even though no label size was ever saved: index 9 shows
        // "10".
        assertEquals("10", ((Spinner) reopened.findViewById(R.id.density_spinner)).getSelectedItem());
    }

    @Test
    public void printServiceOffersTheSavedSizeAndCompletesAQueuedJob() throws Exception {
        saveLabelSize(7);
        Spooler spooler = new Spooler();
        PrinterInfo labelPrinter = spooler.discover();
        PrintAttributes.MediaSize size = labelPrinter.getCapabilities().getDefaults().getMediaSize();
        // Media sizes are in thousandths of an inch: 40 mm / 25.4 = 1.5748 in gives 1574 mils, and
        // 30 mm gives 1181 mils.
        assertEquals(1574, size.getWidthMils());
        assertEquals(1181, size.getHeightMils());

        PrintJobInfo job = spooler.queue(labelPrinter.getId(), size, 2);
        spooler.service.onPrintJobQueued(job);
        waitFor(() -> job.getState() == PrintJobInfo.STATE_COMPLETED);
        waitFor(() -> count(printer.text(), "PRINT 1") == 2);
        // The job's header is worked back from those mils: 1574 × 0.0254 = 39.9796 mm and 1181 ×
        // 0.0254 = 29.9974 mm. The saved density of 7 is also used.
        assertTrue(printer.text(), printer.text().startsWith("SIZE 39.9796 mm,29.9974 mm\r\nGAP 2 mm,0 mm\r\nDENSITY 7\r\nSPEED 3\r\nCLS\r\n"));
    }

    @Test
    public void printServiceCancelsOneQueuedJobAndPrintsTheOther() throws Exception {
        Spooler spooler = new Spooler();
        PrinterInfo labelPrinter = spooler.discover();
        PrintAttributes.MediaSize size = labelPrinter.getCapabilities().getDefaults().getMediaSize();
        PrintJobInfo cancelled = spooler.queue(labelPrinter.getId(), size, 2);
        PrintJobInfo printed = spooler.queue(labelPrinter.getId(), size, 2);

        spooler.service.onPrintJobQueued(cancelled);
        spooler.service.onPrintJobQueued(printed);
        // The cancel is requested after both jobs are queued. Only the second job's two pages may
        // reach the printer, so the total stays at two PRINT 1 lines.
        spooler.service.requestCancelPrintJob(cancelled);
        waitFor(() -> printed.getState() == PrintJobInfo.STATE_COMPLETED);
        assertEquals(PrintJobInfo.STATE_CANCELED, cancelled.getState());
        assertEquals(2, count(printer.text(), "PRINT 1"));
    }

    @Test
    public void printServiceFailsAJobWhileThePrinterIsNotConnectedOrThePdfHasNoPages() throws Exception {
        // With no connection, the service must fail the job rather than leave it queued.
        PortSelectFragment.connected = false;
        Spooler spooler = new Spooler();
        PrinterInfo labelPrinter = spooler.discover();
        PrintAttributes.MediaSize size = labelPrinter.getCapabilities().getDefaults().getMediaSize();

        PrintJobInfo disconnected = spooler.queue(labelPrinter.getId(), size, 2);
        spooler.service.onPrintJobQueued(disconnected);
        waitFor(() -> disconnected.getState() == PrintJobInfo.STATE_FAILED);

        PortSelectFragment.connected = true;
        // A zero-page PDF must also end in STATE_FAILED, even though the printer is now connected.
        PrintJobInfo empty = spooler.queue(labelPrinter.getId(), size, 0);
        spooler.service.onPrintJobQueued(empty);
        waitFor(() -> empty.getState() == PrintJobInfo.STATE_FAILED);
    }

    /** Opens the PDF screen, picks the file in the app's file picker and returns the screen with it loaded. */
    private static LabelPdfPrintActivity pick(boolean textMode, String name) throws Exception {
        // Text mode is switched on before opening the picker, because the picker intent carries
        // the file type chosen at that moment.
        LabelPdfPrintActivity screen = Robolectric.buildActivity(LabelPdfPrintActivity.class).setup().get();
        if (textMode) {
            screen.findViewById(R.id.pdf_text_mode).performClick();
        }
        screen.findViewById(R.id.pdf_open_file).performClick();
        // The picker is not launched by Robolectric. Its intent is taken from the shadow and used
        // to build ItemPdfPdfactivity by hand.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(textMode ? "txt" : "pdf", open.getStringExtra("fileType"));
        ItemPdfPdfactivity picker = Robolectric.buildActivity(ItemPdfPdfactivity.class, open).setup().get();
        ListView list = picker.findViewById(R.id.list_view);
        // The file list fills in asynchronously, so the test waits before searching it.
        waitFor(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        // If no entry matched the name, the picker never sets RESULT_OK and this assert fails.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Feeds the picker's result back into the PDF screen as if the system had returned it,
        // which makes the screen load the chosen file.
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return screen;
    }

    static void writePdf(File file, int pages) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                // Each page is 144 x 72 points, two units wide for every one high.
                PDPage page = new PDPage(new PDRectangle(144, 72));
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    // The rectangle drops 10 points per page (y = 30, 20, …), so each page draws
                    // something different.
                    content.addRect(10, 30 - 10 * i, 50, 30);
                    content.fill();
                }
            }
            // A zero-page count still saves a document, but one with no pages.
            doc.save(file);
        }
    }

    private static int count(String text, String part) {
        int n = 0;
        // The search restarts one character after each hit, so overlapping matches are counted
        // too, and an absent part gives 0.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    /**
     * Returns the first offset where part occurs in data, or -1. The outer bound stops windows
     * from running past the end of data.
     */
    private static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
    /** Android's print spooler as the print service sees it: it binds, discovers and hands over the jobs it queues. */
    private static final class Spooler extends IPrintServiceClient.Stub {
        /**
         * Filled by onPrintersAdded when the service reports printers. discover waits on it
         * becoming non-empty.
         */
        final List<PrinterInfo> printers = new ArrayList<>();
        /**
         * Insertion order keeps getPrintJobInfos in queue order. The values are the same objects
         * queue returns, so state changes made by the service are visible to the tests' waitFor
         * calls.
         */
        final Map<PrintJobId, PrintJobInfo> jobs = new LinkedHashMap<>();

        /**
         * Set by discover, so discover must be called before any job is passed to the service.
         */
        IPrintService service;

        /** Binds the print service, starts printer discovery and returns the printer it offers. */
        PrinterInfo discover() throws Exception {
            LabelPrintService created = Robolectric.buildService(LabelPrintService.class).create().get();
            // Binds the way the system does, with the print service interface action, and wraps
            // the binder so the calls go through the AIDL interface.
            service = IPrintService.Stub.asInterface(created.onBind(new Intent(PrintService.SERVICE_INTERFACE)));
            service.setClient(this);
            service.createPrinterDiscoverySession();
            // Passing null gives no list of priority printers. Discovery reports its printers back
            // through onPrintersAdded on this client.
            service.startPrinterDiscovery(null);
            waitFor(() -> !printers.isEmpty());
            return printers.get(0);
        }

        /** A queued job of a PDF with that many pages. */
        PrintJobInfo queue(PrinterId printerId, PrintAttributes.MediaSize size, int pages) throws Exception {
            PrintJobInfo job = new PrintJobInfo();
            job.setId(new PrintJobId());
            // The PDF is written under the job id before the job is returned, so writePrintJobData
            // can serve it whenever the service asks.
            writePdf(pdf(job.getId()), pages);
            jobs.put(job.getId(), job);
            job.setPrinterId(printerId);
            job.setState(PrintJobInfo.STATE_QUEUED);
            job.setCopies(1);
            // Only the media size is set. It is the size the service offered, so the job's header
            // is built from those mils.
            job.setAttributes(new PrintAttributes.Builder().setMediaSize(size).build());
            job.setDocumentInfo(new PrintDocumentInfo.Builder("labels.pdf").setPageCount(pages).build());
            return job;
        }

        private static File pdf(PrintJobId id) {
            // queue and writePrintJobData both build this path from the flattened id, so they
            // always agree on the file.
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), id.flattenToString() + ".pdf");
        }

        @Override
        public List<PrintJobInfo> getPrintJobInfos() {
            return new ArrayList<>(jobs.values());
        }

        @Override
        public PrintJobInfo getPrintJobInfo(PrintJobId id) {
            return jobs.get(id);
        }

        @Override
        public boolean setPrintJobState(PrintJobId id, int state, String error) {
            // Changes the test's own PrintJobInfo object; the tests observe every state change
            // here. An id that was never queued causes a NullPointerException.
            jobs.get(id).setState(state);
            return true;
        }

        @Override
        public boolean setPrintJobTag(PrintJobId id, String tag) {
            return true;
        }

        @Override
        public void writePrintJobData(ParcelFileDescriptor fd, PrintJobId id) {
            try {
                // Copies the whole job PDF into the descriptor the service reads from. The stream
                // is flushed but left open, so the descriptor stays under the caller's control.
                FileOutputStream out = new FileOutputStream(fd.getFileDescriptor());
                out.write(Files.readAllBytes(pdf(id).toPath()));
                out.flush();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void setProgress(PrintJobId id, float progress) {
        }

        @Override
        public void setStatus(PrintJobId id, CharSequence status) {
        }

        @Override
        public void setStatusRes(PrintJobId id, int res, CharSequence appPackageName) {
        }

        @Override
        public void onPrintersAdded(ParceledListSlice added) {
            // The print service delivers added printers in a parceled slice, and this unwraps it
            // into the list.
            printers.addAll(added.getList());
        }

        @Override
        public void onPrintersRemoved(ParceledListSlice removed) {
        }

        @Override
        public void onCustomPrinterIconLoaded(PrinterId id, Icon icon) {
        }
    }
}
