/*
 * Shows a list of label templates and opens the screen for whichever row is tapped. onCreate
 * inflates the layout, then initViews finds the top bar and list and attaches a
 * TemplateGridAdapter, and only after that bindListeners attaches the click handlers, since it
 * needs both views already found.
 */
package com.pelveZa.printer.views.LabelPrint.tsc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.imagecache.TemplateGridAdapter;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.TopBar;
import com.pelveZa.printer.views.LabelPrint.LabelBarcode;

public class TscTemplateActivity extends AppCompatActivity {
    private TopBar topBar;
    private ListView listView;
    private TemplateGridAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tsc_template);
        initViews();
        this.bindListeners();
    }

    private void bindListeners() {
        // The list position alone picks the screen: rows 0, 1 and 3 open TscTemp1Activity,
        // TscTemp2Activity and TscTemp4Activity, while row 2 opens LabelBarcode. Any other
        // position falls through the switch and does nothing, so a fifth row from the adapter
        // needs a new case here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                //判断选中的item
                switch (position){
                    case 0:
                        startActivity(new Intent(TscTemplateActivity.this, TscTemp1Activity.class));
                        break;
                    case 1:
                        startActivity(new Intent(TscTemplateActivity.this, TscTemp2Activity.class));
                        break;
                    case 2:
                        startActivity(new Intent(TscTemplateActivity.this, LabelBarcode.class));
                        break;
                    case 3:
                        startActivity(new Intent(TscTemplateActivity.this, TscTemp4Activity.class));
                        break;
                }
            }
        });
        //放回顶部栏
        topBar.setOnClickTopBar(new TopBar.OnTopBarClickListener() {
            @Override
            public void onLeftClick() {
                // The left button closes this screen and returns to whatever started it; the right
                // button has no action.
                finish();
            }
            @Override
            public void onRightClick() {
            }
        });
    }

    private void initViews(){
        topBar = findViewById(R.id.topBar);
        listView = findViewById(R.id.templateList);
        //绑定适配器
        adapter = new TemplateGridAdapter(this);
        listView.setAdapter(adapter);
    }
}
