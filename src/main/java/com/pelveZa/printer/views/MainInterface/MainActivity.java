/*
 * Hosts a pager of fragments, currently only the port selection fragment, under a tab menu. Its
 * static flags tell other code how it was opened, and every creation resets them before reading
 * the Labelprintactivity extra. Value 1 hides the tab menu and locks paging for label printing;
 * value 2 does the same and also turns on automatic reconnection. A nonzero num extra selects the
 * starting page.
 */
package com.pelveZa.printer.views.MainInterface;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import config.AppConfig;
import app.imagecache.TabPagerAdapter;
import printer.portselect.PortSelectFragment;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.BaseAndPermission;
import com.pelveZa.printer.views.CustomView.CustomViewPager;
import com.pelveZa.printer.views.CustomView.TabMenuLayout;
import com.pelveZa.printer.views.LabelPrint.LabelMainActivity;

public class MainActivity extends BaseAndPermission {
    private CustomViewPager viewPager;
    private TabMenuLayout tabMenu;
    private TabPagerAdapter pagerAdapter;

    /**
     * Static, so these flags outlive this activity and other classes can read them; onCreate
     * resets all three before reading the intent.
     */
    public static boolean isPagingLocked = false;

    public static boolean isAutoReconnect = false;

    public static boolean isLabelPrint = false;

    private Context context = this;
    private String updateUrl = AppConfig.server + "/AppUpdate/json/json.txt";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Fragment[] fragments = {
                new PortSelectFragment()
        };
        // The adapter must exist before initViews, which attaches it to the pager.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        initViews();
        isPagingLocked = false;
        isAutoReconnect = false;
        isLabelPrint = false;
        Intent intent = getIntent();
        // 0 is both the default and the first page, so only a nonzero num moves the pager.
        if (intent.getIntExtra("num", 0) != 0) {
            viewPager.setCurrentItem(intent.getIntExtra("num", 0));
        }
        // Value 1 means label mode with paging locked and tabs hidden. Any value other than 1 or
        // 2, or no extra at all, leaves normal mode.
        if (intent.hasExtra("Labelprintactivity") && intent.getIntExtra("Labelprintactivity", 0) == 1) {
            isLabelPrint = true;
            tabMenu.setVisibility(View.GONE);
            viewPager.setPagingEnabled(false);
            isPagingLocked = true;
        }
        if (intent.hasExtra("Labelprintactivity") && intent.getIntExtra("Labelprintactivity", 0) == 2) {
            isLabelPrint = true;
            tabMenu.setVisibility(View.GONE);
            viewPager.setPagingEnabled(false);
            isPagingLocked = true;
            isAutoReconnect = true;
        }

    }
    private void initViews() {
        viewPager = findViewById(R.id.main_vp);
        viewPager.setAdapter(pagerAdapter);
        tabMenu = findViewById(R.id.main_tab_menu);
        // The change listener registered just below ignores every tab change.
        tabMenu.bindViewPager(viewPager,null,new Class[]{LabelMainActivity.class});
        tabMenu.setOnTabMenuChangedListener(new TabMenuLayout.TabMenuChangedListener() {
            @Override
            public void onTabMenuChanged(boolean isPrintDataActivity, boolean isPrintSettingsActivity, boolean isPrinterActivity, int itemNumber ) {
            }
        });
    }
}
