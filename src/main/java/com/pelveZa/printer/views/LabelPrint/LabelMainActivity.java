/*
 * The main label screen: a three-page view pager driven by a tab menu, with a saved login restored
 * into AppConfig at startup. onCreate records the storage root path and builds the pager adapter
 * before initViews hands it to the pager. It then reads the settings file and, when that file
 * marks the user as logged in, loads the stored account's username and user type. The update check
 * runs only under one package name, and a true login intent extra opens the third page. Leaving
 * through the back button takes two presses within five seconds.
 */
package com.pelveZa.printer.views.LabelPrint;

import utils.SavedAccountStore;
import app.util.NetworkChecker;
import utils.PackageUtils;
import utils.FileUtils;

import app.label.ui.SettingsFragment;
import app.label.ui.TabHostFragment;
import app.label.ui.TemplateListFragment;

import update.UpdateChecker;

import config.AppConfig;

import app.imagecache.TabPagerAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelveZa.printer.views.CustomView.BaseAndPermission;
import com.pelveZa.printer.views.CustomView.CustomViewPager;
import com.pelveZa.printer.views.CustomView.TabMenuLayout;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelMainActivity extends BaseAndPermission {
    private CustomViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private TabMenuLayout tabMenu;
    private Context context = this;

    String settingsPath = "/thermalSettings/labelSettings";

    /**
     * Time of the last back press in epoch milliseconds; 0 means no press yet, so the first press
     * always shows the hint.
     */
    private long lastBackPressTime = 0;

    private void initViews() {
        viewPager = findViewById(2131362831);
        viewPager.setAdapter(pagerAdapter);
        // A limit of three keeps up to three pages alive on each side of the current one, which
        // covers all three pages.
        viewPager.setOffscreenPageLimit(3);

        tabMenu = findViewById(2131361882);

        // tabIndexes and tabClasses go to bindViewPager together, with two entries each, paired by
        // position.
        int[] tabIndexes = new int[]{
                2,
                3,
        };

        Class[] tabClasses = new Class[]{
                LabelPrintActivity.class,
                LabelScanActivity.class
        };

        tabMenu.bindViewPager(viewPager, tabIndexes, tabClasses);

        tabMenu.setOnTabMenuChangedListener(new TabMenuLayout.TabMenuChangedListener() {
            @Override
            public void onTabMenuChanged(boolean localFlag, boolean loginFlag, boolean syncFlag, int position) {

            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + intent + "]");
        // For request 1000, a result other than RESULT_OK is only logged, and nothing is retried.
        if (requestCode == 1000 && resultCode != RESULT_OK) {
            Log.e("", "Update flow failed! Result code: " + resultCode);
        }
    }

    @Override
    public void onBackPressed() {
        // A second back press within five seconds leaves the app
        if (System.currentTimeMillis() - lastBackPressTime < 5000) {
            Intent toHome = new Intent(Intent.ACTION_MAIN);
            toHome.addCategory(Intent.CATEGORY_HOME);
            toHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // After the home screen starts, the whole app process is ended rather than only this
            // activity being finished.
            startActivity(toHome);
            android.os.Process.killProcess(android.os.Process.myPid());
            finish();
        } else {
            // A first press, or one more than five seconds after the last, shows a hint and starts
            // a new five-second window.
            Toast.makeText(context, 2131820802, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131558434);
        String path = this.getExternalFilesDir(null).getParent();
        // rootPath is the parent of the app's external files directory.
        AppConfig.rootPath = path;
        Log.e("rootpath:", path);
        // The array order sets pager positions 0, 1 and 2, and setCurrentItem(2) below relies on
        // SettingsFragment being last.
        Fragment[] fragments = new Fragment[3];
        fragments[0] = new TemplateListFragment();
        fragments[1] = new TabHostFragment();
        fragments[2] = new SettingsFragment();
        // The adapter must exist before initViews runs, because initViews hands it to the pager.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        initViews();
        try {
            String fileContent = FileUtils.readSettings(this.context);
            if (fileContent != null) {
                JSONObject jsonObject = new JSONObject(fileContent);
                // has is checked first, so a settings file without userLogin skips the login
                // restore rather than throwing.
                if (jsonObject.has("userLogin") && jsonObject.getBoolean("userLogin")) {
                    JSONObject savedAccount = null;
                    try {
                        // If loading fails, the exception is only logged and savedAccount stays
                        // null, so no account is restored.
                        savedAccount = SavedAccountStore.load(context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (savedAccount != null && savedAccount.has("username")) {

                        try {
                            AppConfig.username = savedAccount.get("username").toString();
                            if (savedAccount.has("userType")) {
                                // userType is read through its string form and parsed as an int,
                                // and a missing key defaults to 1.
                                AppConfig.userType = Integer.parseInt(savedAccount.get("userType").toString());
                            } else {
                                AppConfig.userType = 1;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The update check runs only when the app's package name matches this exact value.
        if (Objects.equals(PackageUtils.getPackageName(this), "com.labelvendor.printer")) {
            new UpdateChecker(this, this);
        }
        if (NetworkChecker.isConnected(context)) {
            if (Objects.equals(PackageUtils.getPackageName(this), "com.labelvendor.printer")) {

            }
        }

        Intent intent = this.getIntent();
        // The flag defaults to false when the extra is absent; true switches the pager to position
        // 2, the settings fragment.
        boolean loggedIn = intent.getBooleanExtra("login", false);
        if (loggedIn) {
            viewPager.setCurrentItem(2);
        }
    }
}
