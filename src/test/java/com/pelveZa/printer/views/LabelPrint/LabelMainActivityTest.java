/*
 * Robolectric tests that start LabelMainActivity through its launch intent, then drive its tab
 * bar, back handling and language menu. They check the shared static state it writes, such as
 * AppConfig.username and the saved language, along with the views it shows. Every test builds a
 * fresh activity with home(), and reset() clears the static username and label settings first,
 * because that state outlives each activity and would otherwise carry over between tests.
 */
package com.pelveZa.printer.views.LabelPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.pelveZa.printer.R;
import com.pelveZa.printer.StandIns;

import app.label.ui.SettingsFragment;
import app.locale.LanguageManager;
import config.AppConfig;
import model.LabelSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LabelMainActivityTest {

    @Before
    public void reset() {
        AppConfig.username = null;
        SettingsFragment.labelSettings = new LabelSettings();
    }

    private static LabelMainActivity home(boolean login) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LabelMainActivity.class).putExtra("login", login);
        LabelMainActivity home = Robolectric.buildActivity(LabelMainActivity.class, intent).setup().get();
        // Draining the main looper lets work the activity posts during setup finish before any
        // assertion, such as loading the saved login or switching page.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void savedLoginShowsOnTheSettingsPageOpenedAfterLogin() throws Exception {
        StandIns.saveLogin("anna", "1");

        LabelMainActivity home = home(true);
        assertEquals("anna", AppConfig.username);
        // With login=true the pager opens page 2 while tab child 4 is the selected one, so tab
        // indexes and page indexes differ. Tab children 2 and 3 start other activities instead of
        // showing a page.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(((ViewGroup) home.findViewById(R.id.tabMenuLayout)).getChildAt(4).isSelected());
        assertEquals("anna", ((TextView) home.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void unreadableSavedAccountStartsLoggedOut() throws Exception {
        StandIns.saveLogin("anna", "1");
        // Overwriting the stored account with the text "{anna" makes it unparseable. The activity
        // must then leave the username null and stay on page 0 rather than fail.
        RuntimeEnvironment.getApplication().getSharedPreferences("saved_account", 0).edit().putString("account", "{anna").commit();

        LabelMainActivity home = home(false);
        assertEquals(null, AppConfig.username);
        assertEquals(0, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void tabsShowPagesOrOpenEditorAndScannerAndBackTwiceExits() {
        LabelMainActivity home = home(false);
        ViewGroup tabs = home.findViewById(R.id.tabMenuLayout);
        tabs.getChildAt(2).performClick();
        assertEquals(LabelPrintActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tabs.getChildAt(3).performClick();
        assertEquals(LabelScanActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tabs.getChildAt(4).performClick();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());

        // The first back press only shows the toast and leaves the process alive. The second press
        // within the window kills it, which ShadowProcess records instead of ending the test JVM.
        home.onBackPressed();
        assertEquals(home.getString(R.string.press_back_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        home.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void languageChoiceIsSavedAndChangesTheTexts() {
        LabelMainActivity home = home(false);
        ViewGroup tabs = home.findViewById(R.id.tabMenuLayout);
        tabs.getChildAt(4).performClick();
        assertEquals("Settings", ((TextView) tabs.getChildAt(4)).getText().toString());
        home.findViewById(R.id.language).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking item 0 of the language dialog must store "zh", as the next assertion checks.
        shadowOf(menu.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("zh", new LanguageManager(home).loadLanguage(home));
        // A second activity, built after the choice, reads the saved language, so its settings tab
        // shows the Chinese text. The first activity's views are not checked here.
        assertEquals("设置", ((TextView) ((ViewGroup) home(false).findViewById(R.id.tabMenuLayout)).getChildAt(4)).getText().toString());
    }

    @Test
    public void languageCodeFollowsTheSavedLanguage() {
        Context app = RuntimeEnvironment.getApplication();
        LanguageManager manager = new LanguageManager(app);
        manager.setLanguage(app, "en");
        manager.loadLanguage(app);
        // getLanguageCode is static and follows the most recent loadLanguage call: "en" gives 1
        // and "zh" gives 0.
        assertEquals(1, LanguageManager.getLanguageCode());
        manager.setLanguage(app, "zh");
        manager.loadLanguage(app);
        assertEquals(0, LanguageManager.getLanguageCode());
    }
}
