/*
 * Home screen offering a choice between the label printing screen and the thermal printing screen,
 * shown full screen. On creation it sets the app's root storage path in AppConfig. If the saved
 * settings say a user is logged in, it also restores the username and user type from the saved
 * account into AppConfig. Pressing back twice within five seconds sends the app home and ends its
 * process. The update check runs only under one fixed package name.
 */
package com.pelveZa.printer.views.MainInterface;

import config.AppConfig;
import com.bumptech.glide.Glide;
import update.UpdateChecker;
import utils.FileUtils;
import utils.PackageUtils;
import utils.SavedAccountStore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.BaseAndPermission;
import com.pelveZa.printer.views.LabelPrint.LabelMainActivity;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelOrThActivity extends BaseAndPermission {
    private Context context = this;
    private ImageView labelPrintButton;
    private ImageView thermalPrintButton;
    private long lastBackPressTime = 0;

    /**
     * A first press shows a hint and records the time; a second press within 5000 ms opens the
     * home screen and kills the process. With presses at t and t + 3000 the app exits. With a
     * second press at t + 6000 the hint shows again and the window restarts.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - lastBackPressTime < 5000) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());//获取PID
            this.finish();
        } else {
            Toast.makeText(context, R.string.back_key, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_label_or_th);
        labelPrintButton = findViewById(R.id.iv_label_printer);
        thermalPrintButton = findViewById(R.id.iv_thermal_printer);
        Glide.with(context).load(R.mipmap.iv_label).into(labelPrintButton);
        Glide.with(context).load(R.mipmap.thermal_printer).into(thermalPrintButton);

        // Root path taken from the parent of the app's external files directory; it is set here,
        // before either print screen can be opened.
        AppConfig.rootPath =getExternalFilesDir(null).getParent();
        labelPrintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context,LabelMainActivity.class));
            }
        });
        thermalPrintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context,MainActivity.class));
            }
        });
        JSONObject jsonObject;
        try {
            String jsonString = FileUtils.readSettings(context);
            if (jsonString != null) {
                jsonObject = new JSONObject(jsonString);
                // The saved account is loaded only when the settings hold userLogin as true. A
                // missing settings file, a missing key or a false value leaves AppConfig
                // untouched.
                if (jsonObject.has("userLogin") && jsonObject.getBoolean("userLogin")) {
                    jsonObject = null;
                    try {
                        jsonObject = SavedAccountStore.load(context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null && jsonObject.has("username")) {
                        try {
                            AppConfig.username = jsonObject.get("username").toString();
                            // userType falls back to 1 when the saved account has no such key.
                            AppConfig.userType = jsonObject.has("userType") ?
                                    Integer.parseInt(jsonObject.get("userType").toString()) : 1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The update check is created only when the running package name equals one fixed value.
        if (Objects.equals(PackageUtils.getPackageName(this), "com.zywell.printer")) {
            new UpdateChecker(this, LabelOrThActivity.this);
        }


    }
}
