/*
 * Launch screen that restarts a launcher animation after 500 ms. After 4000 ms it moves on to the
 * guide on first use, or to the label printing screen otherwise, and then finishes itself. Before
 * leaving it checks whether the installed version code has grown since the last launch. If so and
 * the previously stored code was below 53, it copies a folder from shared external storage into
 * the app's own external area and deletes the original.
 */
package com.pelveZa.printer.views.MainInterface;

import utils.FileUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.LabelPrint.LabelMainActivity;
import com.pelveZa.printer.views.launcher.LauncherView;

import java.io.File;

public class startActivity extends AppCompatActivity {
    private Context context = this;

    /**
     * Version code stored before the current launch; it is set only as a side effect of
     * isVersionUpdated.
     */
    private int savedVersionCode = 0;


    /**
     * Compares the installed version code with the one in the default preferences, stores the new
     * code when it is higher, and returns true. A first launch reads 0, so it returns true. A
     * second call in the same run returns false because the code is already saved.
     */
    public boolean isVersionUpdated() {
        try {
            int curVersionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;

            SharedPreferences sp = PreferenceManager.
                    getDefaultSharedPreferences(this);
            savedVersionCode = sp.getInt("VERSION_CODE", 0);
            if (curVersionCode > savedVersionCode) {
                sp.edit().putInt("VERSION_CODE", curVersionCode).apply();
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sp);
        final LauncherView launcher = findViewById(R.id.launcher_view);
        // The animation restarts 500 ms after creation, well before the 4000 ms navigation below.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                launcher.restart();
            }
        }, 500);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // isVersionUpdated runs first and loads savedVersionCode, so the test against 53
                // sees the previous version. A fresh install with saved 0 runs the migration; an
                // upgrade from a saved 60 does not.
                if (isVersionUpdated() && savedVersionCode < 53) {
                    String lcp = context.getExternalFilesDir(null).getParent() + "/zywell";
                    File fileLc = new File(lcp);
                    File fileSd = new File(Environment.getExternalStorageDirectory() + "/zywell");
                    FileUtils.copyDir(fileSd, fileLc);
                    FileUtils.deleteDirectory(fileSd);
                }
                // isFirstTime defaults to true, so the guide shows until GuideActivity writes
                // false into the same info2 preferences.
                Intent newIntent = new Intent(startActivity.this, getSharedPreferences("info2", MODE_PRIVATE)
                        .getBoolean(GuideActivity.PREF_IS_FIRST_TIME, true) ? GuideActivity.class : LabelMainActivity.class);
                startActivity(newIntent);

                // Finishing removes the launch screen from the back stack, so back does not return
                // to it.
                finish();
            }
        }, 4000);
    }
}
