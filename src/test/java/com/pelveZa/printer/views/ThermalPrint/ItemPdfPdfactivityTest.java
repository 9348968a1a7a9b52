package com.pelveZa.printer.views.ThermalPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Environment;

import com.pelveZa.printer.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ItemPdfPdfactivityTest {

    @Test
    public void withoutMountedStorageThePickerSaysSoAndLetsGo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ItemPdfPdfactivity.class).putExtra("fileType", "pdf");
        Robolectric.buildActivity(ItemPdfPdfactivity.class, open).setup();

        StandIns.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("SD卡不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
