package com.pelveZa.printer.views.LabelPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.pelveZa.printer.R;
import com.pelveZa.printer.StandIns;
import com.pelveZa.printer.views.CustomView.TopBar;

import label.LabelSize;
import printer.portselect.PortSelectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCodePrintTest {

    @Test
    public void qrPdf417AndDataMatrixArePreviewedAndPrinted() throws Exception {
        LabelPrintActivity.labelSize = new LabelSize();
        try (StandIns.Printer printer = new StandIns.Printer().connect()) {
            LabelQRCode a = Robolectric.buildActivity(LabelQRCode.class).setup().get();
            // The top bar's right button must use 18sp converted to pixels with the screen's
            // display metrics, allowing half a pixel either way.
            float barText = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, a.getResources().getDisplayMetrics());
            assertEquals(barText, ((TopBar) a.findViewById(R.id.top_bar_view)).getRightButton().getTextSize(), 0.5f);
            ((EditText) a.findViewById(R.id.qrContent)).setText("abc");
            ImageView preview = a.findViewById(R.id.qr_image);
            Drawable shown = preview.getDrawable();
            // await returns everything received since the connection, so expected keeps every
            // earlier job and each new one is appended to it.
            String expected = "";
            String[] codes = {"QRCODE 80,20,H,8,A,0", "PDF417 80,20,400,200,0,E3", "DMATRIX 80,20,400,400,x12"};
            // Spinner position 1 maps to codes[0], position 2 to codes[1] and position 3 to
            // codes[2]. Position 0 is never selected.
            for (int type = 1; type <= 3; type++) {
                ((Spinner) a.findViewById(R.id.qr_type)).setSelection(type);
                // Idling runs the spinner's selection callback before generate is clicked, so the
                // new type is in effect.
                shadowOf(Looper.getMainLooper()).idle();
                a.findViewById(R.id.qr_generate).performClick();
                // shown is reassigned inside the call, so the next pass compares against this
                // preview.
                assertNotSame(shown, shown = preview.getDrawable());
                a.findViewById(R.id.qr_print).performClick();
                // With a fresh LabelSize, each job opens with a 40 mm by 30 mm size and a 2 mm
                // gap, and prints one copy.
                expected += "SIZE 40 mm,30 mm\r\nGAP 2 mm,0 mm\r\nCLS\r\n" + codes[type - 1] + ",\"abc\"\r\nPRINT 1\r\n";
                assertEquals(expected, printer.await(codes[type - 1] + ",\"abc\"\r\nPRINT 1\r\n"));
            }
        } finally {
            PortSelectFragment.connected = false;
        }
    }
}
