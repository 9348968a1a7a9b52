/*
 * Settings screen for label width, height, gap, print density and print speed, all stored together
 * as one string through FileUtils. onCreate binds the views, fills the spinners, wires the two
 * save buttons and the back button, and then calls loadSettings to copy the stored values into the
 * fields and spinner selections. Both save paths edit the same static cachedSettings and write its
 * whole toString back. Each save therefore also writes the other group's cached values, not what
 * is currently on screen for that group. populateSpinners has to run before loadSettings, because
 * the selections index into the adapters.
 */
package com.pelveZa.printer.views.LabelPrint.Settings;

import utils.FileUtils;
import model.LabelSettings;
import config.AppConfig;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.BaseAndPermission;
import com.pelveZa.printer.views.CustomView.ButtonBgUi;
import com.pelveZa.printer.views.CustomView.TopBar;

import java.util.ArrayList;
import java.util.List;

public class LabelServiceSet extends BaseAndPermission {
    private final String TAG = LabelServiceSet.class.toString();
    ButtonBgUi saveButton;
    ButtonBgUi btnPrinterParams;
    TextView labelSizeView;
    EditText widthEdit;
    EditText heightEdit;
    EditText gapEdit;


    /**
     * Separate from LabelPrinterDiscovery.cachedSettings. It is replaced on every loadSettings
     * call and on a failed size parse, and it is mutated in place by both save methods.
     */
    private static LabelSettings cachedSettings = new LabelSettings();
    private Spinner densitySpinner, speedSpinner;
    private ButtonBgUi saveParamsButton;
    TopBar topBar;


    //填充list的代码
    private void populateSpinners() {
        List<String> densityList = new ArrayList<>();
        // Density values "1" to "15" sit at positions 0 to 14, so position = value - 1.
        // loadSettings and saveDensitySpeed rely on this mapping.
        for (int i = 0; i <= 14; i++) {
            densityList.add(String.valueOf(i + 1)); // 添加 1 到 15
        }

        List<String> speedList = new ArrayList<>();
        // Speed values "1" to "8" sit at positions 0 to 7, using the same value - 1 mapping.
        for (int i = 0; i <= 7; i++) {
            speedList.add(String.valueOf(i + 1)); // 添加 1 到 8
        }

        ArrayAdapter<String> densityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, densityList);
        densityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        densitySpinner.setAdapter(densityAdapter);

        ArrayAdapter<String> speedAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, speedList);
        speedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        speedSpinner.setAdapter(speedAdapter);
    }


    /**
     * Fills the size fields only when the stored width is above zero (otherwise the layout
     * defaults stay); the spinners always show the stored density and speed.
     */
    public void loadSettings() {
        String path = AppConfig.rootPath;
        String labelSettingsString = FileUtils.readSettings(getApplicationContext());
        cachedSettings = new LabelSettings (labelSettingsString);
        Log.e(TAG, "labelSettings: " + cachedSettings);
        if (cachedSettings.width > 0) {
            widthEdit.setText(String.valueOf(cachedSettings.width));
            heightEdit.setText(String.valueOf(cachedSettings.height));
            gapEdit.setText(String.valueOf(cachedSettings.gap));
        }
        // Stored value to spinner position: a density of 3 selects position 2, which shows "3".
        densitySpinner.setSelection(cachedSettings.density - 1);
        Log.e(TAG, "densitySpinner: " + densitySpinner );
        speedSpinner.setSelection(cachedSettings.speed - 1);
        Log.e(TAG, "speedSpinner: " + speedSpinner );
    }

    /**
     * Empty or non-numeric text shows the failure toast and writes nothing; the cache goes back to
     * the saved settings. Density and speed are written back unchanged from the cache.
     */
    public void saveLabelSettings() {
        String path = AppConfig.rootPath;
        try {
            // The three fields are parsed in order and each is assigned as soon as it parses, so a
            // failure can leave earlier fields already changed in the cache.
            cachedSettings.width = Integer.parseInt(widthEdit.getText().toString());
            cachedSettings.height = Integer.parseInt(heightEdit.getText().toString());
            cachedSettings.gap = Integer.parseInt(gapEdit.getText().toString());
        } catch (NumberFormatException e) {
            // Reloading from the file undoes the partial assignment. For example, a width that
            // parsed before an empty gap field would otherwise linger in the cache and reach the
            // next density/speed save.
            cachedSettings = new LabelSettings(FileUtils.readSettings(getApplicationContext()));
            Toast.makeText(getApplicationContext(), R.string.setFailed, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            FileUtils.saveSettings(getApplicationContext(), cachedSettings.toString());
            Toast.makeText(getApplicationContext(), R.string.setSuccess, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.setFailed, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // The read-back serves only the log line; nothing here compares it with what was written.
        String savedSettings = FileUtils.readSettings(getApplicationContext());
        Log.e(TAG, "onBtnHClicked: " + savedSettings);
    }

    public void saveDensitySpeed() {
        // 获取 Spinner 中设置的浓度和速度
        int density = Integer.parseInt(densitySpinner.getSelectedItem().toString());
        int speed = Integer.parseInt(speedSpinner.getSelectedItem().toString());

        // 打印设置的浓度和速度
        System.out.println("density" + density);
        System.out.println("speed" + speed);

        // 更新 LabelSettings 对象的属性
        cachedSettings.density = density;
        cachedSettings.speed = speed;

        // 将 LabelSettings 对象的状态保存到文件中
        try {
            FileUtils.saveSettings(getApplicationContext(), cachedSettings.toString());
            Toast.makeText(getApplicationContext(), R.string.setSuccess, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.setFailed, Toast.LENGTH_SHORT).show();
        }

        // 打印保存后的设置
        String setting = FileUtils.readSettings(getApplicationContext());
        Log.e(TAG, "onPrintParamsClicked: " + setting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_service_set);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        widthEdit = findViewById(R.id.label_w_edit);
        heightEdit = findViewById(R.id.label_h_edit);
        gapEdit = findViewById(R.id.gap_edit);
        labelSizeView = findViewById(R.id.label_size);
        saveButton = findViewById(R.id.save_button);
        topBar = findViewById(R.id.topBar);
        densitySpinner = findViewById(R.id.density_spinner);
        speedSpinner = findViewById(R.id.speed_spinner);
        saveParamsButton = findViewById(R.id.print_params_btn);

        //填充list的方法
        this.populateSpinners();


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLabelSettings();
            }
        });

        saveParamsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDensitySpeed();
            }
        });

        topBar.setOnClickTopBar(new TopBar.OnTopBarClickListener() {
            @Override
            public void onRightClick() {

            }

            @Override
            public void onLeftClick() {
                finish();
            }
        });


        // Runs last because it writes into the views found above and selects positions in the
        // adapters filled above.
        loadSettings();
    }
}
