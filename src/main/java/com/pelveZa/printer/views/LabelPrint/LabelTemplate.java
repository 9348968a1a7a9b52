/*
 * Shows three label fragments as tabs in a ViewPager under a top bar whose left button closes the
 * screen. onCreate creates the adapter before initViews, because initViews attaches it to the
 * pager and binds the tab menu to that pager. setupTopBar must run after initViews, because topBar
 * is looked up there.
 */
package com.pelveZa.printer.views.LabelPrint;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.imagecache.TabPagerAdapter;
import app.label.ui.LabelListFragment;
import app.label.ui.LabelTemplateFragment;
import app.label.ui.LocalTemplateFragment;

import com.pelveZa.printer.views.CustomView.TabMenuLayout;
import com.pelveZa.printer.views.CustomView.TopBar;

public class LabelTemplate extends AppCompatActivity {
    private TabMenuLayout tabMenu;
    private TabPagerAdapter adapter;

    private TopBar topBar;


    private void setupTopBar(){
        topBar.setOnClickTopBar(new TopBar.OnTopBarClickListener() {
            @Override
            public void onRightClick() {

            }

            @Override
            public void onLeftClick() {
                LabelTemplate.this.finish();
            }
        });


    }

    public void initViews(){
        viewPager=findViewById(2131362831);
        viewPager.setAdapter(adapter);
        tabMenu=findViewById(2131361882);
        tabMenu.bindViewPager(viewPager,null,null);
        topBar=findViewById(2131362760);

    }

    /**
     * Static, so it is shared by all instances; each onCreate replaces it with that activity's
     * pager.
     */
    public static ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558439);
        // Array order fixes the tab positions: template fragment at 0, list at 1, local templates
        // at 2.
        Fragment[] fragments = {new LabelTemplateFragment(), new LabelListFragment(), new LocalTemplateFragment()};
        adapter=new TabPagerAdapter(getSupportFragmentManager(),fragments);
        initViews();
        setupTopBar();

    }
}
