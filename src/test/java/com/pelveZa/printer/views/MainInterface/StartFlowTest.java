/*
 * Checks the launch sequence. The splash screen animates logos and then routes either to the guide
 * or to the label home. The guide pages lead to login, and the chooser restores a saved login
 * before opening either printer home. launch() watches the splash by listening for child views
 * added to its container while the paused main looper clock is advanced. Whether launch routes to
 * the guide depends on the checkbox from an earlier finishGuide, so reset clears
 * GuideActivity.prefs and the static user name before each test.
 */
package com.pelveZa.printer.views.MainInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.pelveZa.printer.R;
import com.pelveZa.printer.StandIns;
import com.pelveZa.printer.views.LabelPrint.LabelMainActivity;
import com.pelveZa.printer.views.LoginAndRegister.LoginActivity;

import application.MyApplication;
import config.AppConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Before
    public void reset() {
        GuideActivity.prefs = null;
        AppConfig.username = null;
    }

    /**
     * Advances the paused main looper clock by the given time, running any delayed tasks that fall
     * due within it.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The listener is attached after setup but before idling, so it records the logos the splash
     * adds during its delayed animation. The 4100 ms must cover the whole sequence: four logos
     * added, the first one moved vertically, and the splash finishing. Returns the class name of
     * the activity it started.
     */
    private static String launch() {
        Activity splash = Robolectric.buildActivity(startActivity.class).setup().get();
        List<View> logos = new ArrayList<>();
        ((ViewGroup) splash.findViewById(R.id.launcher_view)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                logos.add(child);
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        idle(4100);
        assertEquals(4, logos.size());
        // A delta of 0 makes this fail only when translationY is exactly 0.
        assertNotEquals(0f, logos.get(0).getTranslationY(), 0f);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    /** Guide pages with their dots; on the last page, start (with the box ticked or not) opens login. */
    private static GuideActivity finishGuide(boolean dontShowAgain) {
        // Five indicator dots match five pages: moving four pages past the current one reaches the
        // last page, where the start button becomes visible.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewGroup dots = guide.findViewById(R.id.main_indicators);
        View start = guide.findViewById(R.id.start_main);
        assertEquals(5, dots.getChildCount());
        assertEquals(View.GONE, start.getVisibility());
        ViewPager pager = guide.findViewById(R.id.guide_vp);
        pager.setCurrentItem(pager.getCurrentItem() + 4);
        assertEquals(View.VISIBLE, start.getVisibility());
        ((CheckBox) guide.findViewById(R.id.guide_cb)).setChecked(dontShowAgain);
        start.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        return guide;
    }

    /**
     * Starting the splash must also set MyApplication.printerBinder. Once the guide is finished
     * with the box ticked, a second launch skips the guide and goes to the label home.
     */
    @Test
    public void launcherOpensTheGuideOnFirstRunAndHomeOnceTheGuideIsDone() {
        assertEquals(GuideActivity.class.getName(), launch());
        assertNotNull(MyApplication.printerBinder);
        finishGuide(true);
        assertEquals(LabelMainActivity.class.getName(), launch());
    }

    /**
     * With the box unticked the guide still opens login, but the next launch shows the guide
     * again.
     */
    @Test
    public void guideStartOpensLoginAndKeepsTheGuideUnlessTicked() {
        finishGuide(false);
        assertEquals(GuideActivity.class.getName(), launch());
    }

    /**
     * Building the chooser must read the login saved by StandIns.saveLogin into AppConfig. The
     * label printer image is clicked only after waitFor sees its drawable loaded. Clicking it
     * opens LabelMainActivity, and the thermal image opens MainActivity.
     */
    @Test
    public void chooserRestoresTheSavedLoginAndOpensHomeAndConnection() throws Exception {
        StandIns.saveLogin("anna", "0");
        Activity chooser = Robolectric.buildActivity(LabelOrThActivity.class).setup().get();
        assertEquals("anna", AppConfig.username);
        assertEquals(0, AppConfig.userType);
        StandIns.waitFor(() -> ((ImageView) chooser.findViewById(R.id.iv_label_printer)).getDrawable() != null);
        chooser.findViewById(R.id.iv_label_printer).performClick();
        assertEquals(LabelMainActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        chooser.findViewById(R.id.iv_thermal_printer).performClick();
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
