/*
 * Shows no screen of its own: onCreate opens the system Wi-Fi settings and finishes at once, so
 * Back returns to the screen that started it.
 */
package com.pelveZa.printer.views.PrinterSet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Wi-Fi set-up of a network printer: opens the system's Wi-Fi settings, where the phone joins
 * the printer's network.
 */
public class FirstWiFiSetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        finish();
    }
}
