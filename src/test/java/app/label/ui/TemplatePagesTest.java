/*
 * Drives the label home screen (LabelMainActivity) under Robolectric against a local HTTP server
 * whose data folder the helpers write into. Each test seeds store objects or local files, starts
 * the activity with a chosen user, then finds a page fragment and its list views. Work done on
 * other threads only reaches the views when the main looper runs, so every check on loaded rows
 * goes through waitFor, which idles the looper until the condition holds. Rows are matched by
 * their visible texts, clicks go through the list's item-click path, and started activities are
 * read back from the shadow's queue.
 */
package app.label.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.pelveZa.printer.StandIns.putLocal;
import static com.pelveZa.printer.StandIns.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelveZa.printer.R;
import com.pelveZa.printer.StandIns;
import com.pelveZa.printer.views.LabelPrint.LabelMainActivity;
import com.pelveZa.printer.views.LabelPrint.LabelPrintActivity;
import com.pelveZa.printer.views.LabelPrint.Settings.LabelPdfPrintActivity;
import com.pelveZa.printer.views.LabelPrint.Settings.LabelServiceSet;
import com.pelveZa.printer.views.MainInterface.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.http.HttpJsonClient;
import app.util.PrintTask;
import config.AppConfig;
import utils.FileUtils;

/** The home screen's template pages and settings, against the server and store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TemplatePagesTest {

    /**
     * Set by start; every page lookup and opened() reads this activity, so start must run before
     * them.
     */
    private LabelMainActivity home;

    @After
    public void logOut() {
        // The user is a static shared by all tests in the run, so leaving it set would log the
        // next test in.
        AppConfig.username = null;
    }

    /**
     * Builds the text of a current-format label with no elements; filename is the lowercased name,
     * e.g. "Apples" gives "apples", the same shape putLocal writes.
     */
    static String label(String name) {
        return "{\"labelVersion\":\"23\",\"labelName\":\"" + name + "\",\"filename\":\"" + name.toLowerCase()
                + "\",\"thumbnail\":\"\",\"controllerArray\":[]}";
    }

    /**
     * Writes text as the store object ossKey inside the server's data folder, so the next request
     * the app makes sees it; StandIns.server() starts that server on first use, and mkdirs creates
     * the user and category folders the key names.
     */
    static File put(String ossKey, String text) throws Exception {
        File f = new File(StandIns.server(), "oss/examplelabelbucket/" + ossKey);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * Collects, depth first, the text of every TextView that is shown, including those inside
     * nested groups; hidden views are skipped, so a row's texts are what the user would read.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The shown row of the list or grid whose texts include name. */
    static View row(AbsListView list, String name) {
        // Only rows the list currently has as child views are searched, so an item scrolled out of
        // view or not yet laid out gives null.
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        return null;
    }

    static void click(AbsListView list, String name) {
        // The row must exist: a missing name makes row null and the position lookup fails, so
        // tests wait for the row first.
        View row = row(list, name);
        // Goes through performItemClick so the list's own item-click listener runs with the row's
        // adapter position, as a tap would.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /**
     * Builds the body from key/value pairs, e.g. ("username","t4","operation","3") gives
     * {"username":"t4","operation":"3"}; kv must have even length, as an odd one reads past the
     * array.
     */
    static JSONObject post(String path, String... kv) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) body.put(kv[i], kv[i + 1]);
        return new HttpJsonClient().postJson(AppConfig.server + path, body);
    }

    /**
     * Calls the layout's registered refresh listener, read from its private mListener field, which
     * is what a pull gesture ends in.
     */
    static void refresh(SwipeRefreshLayout layout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    /**
     * Takes the next activity the home screen started from the shadow's queue; each call consumes
     * one, so two opens need two calls.
     */
    static Intent opened(LabelMainActivity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Searches the activity's fragments and, for those that are added, their child fragments one
     * level down; the first instance of the type wins and a missing page fails the test with the
     * type's name.
     */
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment c : f.isAdded() ? f.getChildFragmentManager().getFragments() : new ArrayList<Fragment>())
                if (type.isInstance(c)) return type.cast(c);
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * The username must be set before the activity is built, because the pages load during setup;
     * null leaves only a restored login or local templates.
     */
    private void start(String user) {
        AppConfig.username = user;
        home = Robolectric.buildActivity(LabelMainActivity.class).setup().get();
    }

    /**
     * The tab host page's root view, which holds the cloud list (list2), the top bar, the search
     * bar and the tab rows.
     */
    private View tabHost() {
        return page(TabHostFragment.class).getView();
    }

    @Test
    public void homePageListsTheUsersCloudTemplatesRefreshesAndOpensOne() throws Exception {
        // The first load lists Apples beside the scan header; Bananas is written after that load,
        // so it appears only once the grid's refresh runs.
        put("t1/template/apples", label("Apples"));
        start("t1");
        View view = page(TemplateListFragment.class).getView();
        AbsListView grid = view.findViewById(R.id.gridview);
        waitFor(() -> row(grid, "Apples") != null);
        assertTrue(texts(grid).contains(home.getString(R.string.home_scan_header)));

        put("t1/template/bananas", label("Bananas"));
        refresh(view.findViewById(R.id.refresh_grid));
        waitFor(() -> row(grid, "Bananas") != null);

        click(grid, "Apples");
        Intent editor = opened(home);
        assertEquals(LabelPrintActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the store key, not a file path, under LabelUserTemplateMap.
        assertEquals("t1/template/apples", editor.getStringExtra("LabelUserTemplateMap"));
    }

    @Test
    public void homePageListsTheTemplatesOfARestoredLogin() throws Exception {
        put("t9/template/figs", label("Figs"));
        // A saved login for t9 is what the app restores when start passes no user.
        StandIns.saveLogin("t9", "1");
        start(null);
        AbsListView grid = page(TemplateListFragment.class).getView().findViewById(R.id.gridview);
        waitFor(() -> row(grid, "Figs") != null);
    }

    @Test
    public void homePageShowsAnOlderFormatTemplateBesideAnEmptyAndAKeylessOne() throws Exception {
        // An empty array and an array holding one empty object sit beside an array whose first
        // object carries LabelName, the older format; the grid must still list Old.
        put("t5/template/a", "[]");
        put("t5/template/b", "[{}]");
        put("t5/template/c", "[{\"LabelName\":\"Old\",\"Thumbnail\":\"\"}]");
        start("t5");
        AbsListView grid = page(TemplateListFragment.class).getView().findViewById(R.id.gridview);
        waitFor(() -> row(grid, "Old") != null);
    }

    @Test
    public void cloudListsOpenedOfflineAreFilledOnRefreshOnceTheNetworkIsBack() throws Exception {
        put("t6/template/figs", label("Figs"));
        // The page holds its repository and the list page its ossUploader in static fields;
        // clearing them makes both be built again while the network is down.
        ReflectionHelpers.setStaticField(TemplateListFragment.class, "repository", null);
        ReflectionHelpers.setStaticField(LabelListFragment.class, "ossUploader", null);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // With no active network the first loads leave the lists empty, so the next wait checks
        // only that both adapters were set.
        network.setActiveNetworkInfo(null);
        start("t6");
        View view = page(TemplateListFragment.class).getView();
        AbsListView grid = view.findViewById(R.id.gridview);
        AbsListView list = tabHost().findViewById(R.id.list2);
        waitFor(() -> grid.getAdapter() != null && list.getAdapter() != null);

        // Restoring the saved network info and pulling both lists must then fetch Figs into each.
        network.setActiveNetworkInfo(online);
        refresh(view.findViewById(R.id.refresh_grid));
        refresh(tabHost().findViewById(R.id.refreshLayout));
        waitFor(() -> row(grid, "Figs") != null && row(list, "Figs") != null);
    }

    @Test
    public void homePageLoadsMoreAgainAfterALoadOfLocalTemplates() throws Exception {
        putLocal("Apples");
        start(null);
        View view = page(TemplateListFragment.class).getView();
        AbsListView grid = view.findViewById(R.id.gridview);
        waitFor(() -> row(grid, "Apples") != null);

        View refresher = view.findViewById(R.id.refresh_grid);
        // loadMore is private to the refresh view; after a load of local templates the wait passes
        // only once its loading flag is false again.
        ReflectionHelpers.callInstanceMethod(refresher, "loadMore");
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(refresher, "loading"));
    }

    @Test
    public void tabsSelectionModeDeletesEveryTickedCloudLabel() throws Exception {
        File one = put("t2/template/one", label("One"));
        File two = put("t2/template/two", label("Two"));
        start("t2");
        View host = tabHost();
        AbsListView list = host.findViewById(R.id.list2);
        waitFor(() -> row(list, "One") != null && row(list, "Two") != null);
        // tabMenuLayout belongs to the activity, tab_level_two to the tab host; the top bar's
        // right button swaps which one is visible.
        View actions = home.findViewById(R.id.tabMenuLayout);
        View rowTabs = host.findViewById(R.id.tab_level_two);

        ((com.pelveZa.printer.views.CustomView.TopBar) host.findViewById(R.id.topBar)).getRightButton().performClick();
        // Selection mode hides the activity's action row and shows the second tab row.
        assertEquals(View.GONE, actions.getVisibility());
        assertEquals(View.VISIBLE, rowTabs.getVisibility());
        // Ticking rows in selection mode marks them instead of opening the editor; the first child
        // of the second tab row then deletes both store objects and empties the list.
        click(list, "One");
        click(list, "Two");
        ((ViewGroup) rowTabs).getChildAt(0).performClick();
        waitFor(() -> !one.exists() && !two.exists());
        assertEquals(0, list.getAdapter().getCount());

        ((com.pelveZa.printer.views.CustomView.TopBar) host.findViewById(R.id.topBar)).getRightButton().performClick();
        // Leaving selection mode brings the action row back, and the third child of the first tab
        // row moves the pager to page index 2.
        assertEquals(View.VISIBLE, actions.getVisibility());
        ((ViewGroup) host.findViewById(R.id.tab_level_one)).getChildAt(2).performClick();
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) host.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void systemCategoriesAndLabelsAreListedRefreshedAndOpened() throws Exception {
        // System templates live under system/template/<category>/<name>, so these give categories
        // Food and Tools.
        put("system/template/Food/apples", label("Apples"));
        put("system/template/Tools/hammer", label("Hammer"));
        start(null);
        View view = page(LabelTemplateFragment.class).getView();
        AbsListView categories = view.findViewById(R.id.category_list);
        AbsListView labels = view.findViewById(R.id.content_list);
        waitFor(() -> row(categories, "Tools") != null && row(labels, "Apples") != null);
        // templateNames is a static array filled by the category load; Food, with its label
        // Apples, is what the content list shows before any tap.
        assertEquals("Food", LabelTemplateFragment.templateNames[0]);

        click(categories, "Tools");
        waitFor(() -> row(labels, "Hammer") != null);
        put("system/template/Tools/saw", label("Saw"));
        // The category page's refresh layout is R.id.lv; pulling it reloads the selected category,
        // Tools, which now holds Saw.
        refresh(view.findViewById(R.id.lv));
        waitFor(() -> row(labels, "Saw") != null);

        click(labels, "Saw");
        // System labels reach the editor under LabelSystemTemplateMap with their full store key.
        assertEquals("system/template/Tools/saw", opened(home).getStringExtra("LabelSystemTemplateMap"));
    }

    @Test
    public void systemCategoryTapShowsItsLabelsWhenTheFirstCategoryHasNone() throws Exception {
        // An empty object whose name starts with a dot creates category Boxes with no label in it,
        // and the assert below requires Boxes to be first.
        File empty = put("system/template/Boxes/.folder-object", "");
        put("system/template/Tools/hammer", label("Hammer"));
        try {
            start(null);
            View view = page(LabelTemplateFragment.class).getView();
            AbsListView categories = view.findViewById(R.id.category_list);
            AbsListView labels = view.findViewById(R.id.content_list);
            waitFor(() -> row(categories, "Tools") != null);
            assertEquals("Boxes", LabelTemplateFragment.templateNames[0]);
            click(categories, "Tools");
            waitFor(() -> row(labels, "Hammer") != null);
        } finally {
            empty.delete(); // "Food" stays the first category for the other tests
        }
    }

    @Test
    public void systemLabelIsSharedAsQrAndDeletedFromTheStore() throws Exception {
        File pears = put("system/template/Fruit/pears", label("Pears"));
        start(null);
        View view = page(LabelTemplateFragment.class).getView();
        AbsListView categories = view.findViewById(R.id.category_list);
        AbsListView labels = view.findViewById(R.id.content_list);
        waitFor(() -> row(categories, "Fruit") != null);
        click(categories, "Fruit");
        waitFor(() -> row(labels, "Pears") != null);

        row(labels, "Pears").findViewById(R.id.iv_share).performClick();
        // Runs main-looper tasks due within the next 100 ms so the share dialog is shown before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Pears", ((TextView) dialog.findViewById(R.id.textView_1)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.iv_barcode)).getDrawable());
        // Polls the share endpoint until its message equals the label text, meaning the content
        // has been stored on the server; a failed request counts as not yet.
        waitFor(() -> {
            try {
                return label("Pears").equals(post("/LabelServer/ShareLabelTemp.php", "labelFileName", "pears", "labelContent", "", "operation", "0").optString("message"));
            } catch (Exception e) {
                return false;
            }
        });
        dialog.findViewById(R.id.shared_button).performClick();
        // The dialog's share button writes the QR image as Pears.png under the app root's
        // labelapp/share folder.
        assertTrue(new File(AppConfig.rootPath + "/labelapp/share/Pears.png").exists());

        // Deleting from the row removes the store object and the row at once, with no wait.
        row(labels, "Pears").findViewById(R.id.iv_delete).performClick();
        assertFalse(pears.exists());
        assertEquals(0, labels.getAdapter().getCount());
    }

    @Test
    public void userCloudLabelIsSearchedOpenedAndRemovedWithItsRecord() throws Exception {
        File pears = put("t4/template/pears", label("Pears"));
        put("t4/template/plums", label("Plums"));
        // Adds a server record for the pears key before the page loads, so removal must clear both
        // the object and this record.
        post("/LabelServer/addToLabelTable.php", "username", "t4", "labelUrl", "t4/template/pears", "labelName", "Pears", "operation", "0");
        start("t4");
        View host = tabHost();
        AbsListView list = host.findViewById(R.id.list2);
        waitFor(() -> row(list, "Pears") != null && row(list, "Plums") != null);

        ((ViewGroup) host.findViewById(R.id.topBar)).getChildAt(0).performClick();
        ((EditText) host.findViewById(R.id.search_bar)).setText("pea");
        // Tapping the top bar's first child opens search; the query "pea" must keep Pears and drop
        // Plums.
        host.findViewById(R.id.btn_search).performClick();
        waitFor(() -> row(list, "Plums") == null && row(list, "Pears") != null);

        click(list, "Pears");
        assertEquals("t4/template/pears", opened(home).getStringExtra("LabelUserTemplateMap"));

        row(list, "Pears").findViewById(R.id.btnRemove).performClick();
        assertFalse(pears.exists());
        // A query for user t4 with empty url and name returns the user's records as a JSON array
        // in message; after removal it must hold none.
        JSONObject found = post("/LabelServer/addToLabelTable.php", "username", "t4", "labelUrl", "", "labelName", "", "operation", "3");
        assertEquals(0, new JSONArray(found.get("message").toString()).length());
    }

    @Test
    public void localTemplateIsRecordedSearchedOpenedAndDeletedWithItsRecord() throws Exception {
        File apples = putLocal("Apples");
        putLocal("Bananas");
        start(null);
        LocalTemplateFragment local = page(LocalTemplateFragment.class);
        AbsListView list = local.getView().findViewById(R.id.templates);
        waitFor(() -> row(list, "Apples") != null && row(list, "Bananas") != null);
        // PrintTask reads the local records; a record for Apples already exists once the page has
        // listed it.
        PrintTask records = new PrintTask(home);
        assertEquals(1, records.query("Apples").size());

        View host = tabHost();
        ((ViewGroup) host.findViewById(R.id.topBar)).getChildAt(0).performClick();
        ((EditText) host.findViewById(R.id.search_bar)).setText("App");
        host.findViewById(R.id.btn_search).performClick();
        // idleFor advances the looper clock a second and runs tasks due in that time, so search
        // work posted with a delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> row(list, "Bananas") == null && row(list, "Apples") != null);

        click(list, "Apples");
        // Local templates open by file path under LabelLocalTemplateMap.
        assertEquals(apples.getPath(), opened(home).getStringExtra("LabelLocalTemplateMap"));

        // The row's delete removes the file, its record and the row together.
        row(list, "Apples").findViewById(R.id.template_delete).performClick();
        assertFalse(apples.exists());
        assertEquals(0, records.query("Apples").size());
        assertEquals(0, list.getAdapter().getCount());
        // The record handle is closed by the test that opened it.
        records.close();
    }

    @Test
    public void settingsItemsSaveTheirChoicesAndOpenTheirScreens() throws Exception {
        start(null);
        View view = page(SettingsFragment.class).getView();
        assertEquals("1.0", ((TextView) view.findViewById(R.id.version)).getText().toString());

        // The first choice in the barcode menu stores flagOne as true and the first paper-size
        // choice stores savedLocation 0; both land in the settings file read back below, and the
        // barcode item then shows the first yes_no label.
        view.findViewById(R.id.print_with_barcode).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(0);
        view.findViewById(R.id.paper_size).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        JSONObject saved = new JSONObject(FileUtils.readSettings(home));
        assertTrue(saved.getBoolean("flagOne"));
        assertEquals(0, saved.getInt("savedLocation"));
        assertEquals(((TextView) view.findViewById(R.id.print_with_barcode)).getText().toString(), home.getResources().getStringArray(R.array.yes_no)[0]);

        view.findViewById(R.id.service_set).performClick();
        assertEquals(LabelServiceSet.class.getName(), opened(home).getComponent().getClassName());
        view.findViewById(R.id.print_file_pdf).performClick();
        assertEquals(LabelPdfPrintActivity.class.getName(), opened(home).getComponent().getClassName());
        // Logging out starts MainActivity with Labelprintactivity set to 2, the same extra the
        // editor sends when printing without a printer.
        view.findViewById(R.id.logout).performClick();
        Intent printer = opened(home);
        assertEquals(MainActivity.class.getName(), printer.getComponent().getClassName());
        assertEquals(2, printer.getIntExtra("Labelprintactivity", 0));
    }

    /**
     * Writes the update JSON with the given version_code, runs the check on the settings page and
     * waits for the update dialog; returns that dialog's root so tests read its title, content and
     * button.
     */
    private View updateDialog(String versionCode) throws Exception {
        File json = new File(StandIns.server(), "AppUpdate/json/json.txt");
        json.getParentFile().mkdirs();
        Files.write(json.toPath(), ("{\"version_code\":\"" + versionCode + "\",\"new_version\":\"9.9\",\"target_size\":\"\",\"update_log\":\"Faster printing\"}").getBytes(StandardCharsets.UTF_8));
        start(null);
        page(SettingsFragment.class).checkForUpdate();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).getRootView();
    }

    @Test
    public void updateCheckLeavesTheScreenFreeWhileTheServerIsSlow() throws Exception {
        start(null);
        // Port 0 picks a free loopback port; backlog 1 is enough since only one request is made.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread answerLate = new Thread(() -> { // each request is dropped unanswered after 3 s
                while (!slow.isClosed()) {
                    try (Socket client = slow.accept()) {
                        Thread.sleep(3000);
                    } catch (Exception closed) {
                        // the test is over
                    }
                }
            });
            answerLate.setDaemon(true);
            answerLate.start();
            SettingsFragment settings = page(SettingsFragment.class);
            // Points the private updateUrl at this socket so the request hangs for three seconds.
            ReflectionHelpers.setField(settings, "updateUrl", "http://127.0.0.1:" + slow.getLocalPort() + "/AppUpdate/json/json.txt");
            long began = System.nanoTime();
            settings.checkForUpdate();
            // checkForUpdate must return within one second, which the three-second hang allows
            // only if the request runs off the calling thread.
            assertTrue(System.nanoTime() - began < 1_000_000_000L);
        }
    }

    @Test
    public void updateCheckOffersANewerVersion() throws Exception {
        // 999 is above the installed version code, so the dialog offers 9.9 with its log and the
        // OK button opens a VIEW intent.
        View dialog = updateDialog("999");
        assertTrue(((TextView) dialog.findViewById(R.id.title)).getText().toString().endsWith(" 9.9"));
        assertEquals("Faster printing", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(Intent.ACTION_VIEW, opened(home).getAction());
    }

    @Test
    public void updateCheckWithTheInstalledVersionOffersNothing() throws Exception {
        // A version_code equal to the installed one hides the OK button and titles the dialog with
        // no_version.
        View dialog = updateDialog(String.valueOf(utils.PackageUtils.getVersionCode(org.robolectric.RuntimeEnvironment.getApplication())));
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_ok).getVisibility());
        assertEquals(home.getString(R.string.no_version), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
    }
}
