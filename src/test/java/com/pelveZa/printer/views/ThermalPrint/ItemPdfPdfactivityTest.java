/*
 * Exercises the file picker opened with fileType pdf in two storage states. The result is not
 * ready when setup returns, so both tests poll with StandIns.waitFor for the toast or for the
 * dialog to close.
 */
package com.pelveZa.printer.views.ThermalPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.pelveZa.printer.R;
import com.pelveZa.printer.StandIns;

import java.io.File;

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
        // With external storage reported as removed, the picker must show its literal message and
        // its latest dialog must end up closed rather than left showing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ItemPdfPdfactivity.class).putExtra("fileType", "pdf");
        Robolectric.buildActivity(ItemPdfPdfactivity.class, open).setup();

        StandIns.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("SD卡不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The remembered folder under preference key pdf does not exist, so the listing must come from
     * the external cache directory, where the single file created here is the only entry.
     */
    @Test
    public void aRememberedFolderThatIsGoneFallsBackToTheCacheFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        new File(app.getExternalCacheDir(), "label.pdf").createNewFile();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pdf", new File(app.getExternalCacheDir(), "gone").getPath()).commit();
        Intent open = new Intent(app, ItemPdfPdfactivity.class).putExtra("fileType", "pdf");
        ListView list = Robolectric.buildActivity(ItemPdfPdfactivity.class, open).setup().get().findViewById(R.id.list_view);

        // The dialog closing marks the listing as done; only after that is the list's count
        // meaningful.
        StandIns.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list.getCount());
        assertEquals("label.pdf", list.getItemAtPosition(0));
    }
}
