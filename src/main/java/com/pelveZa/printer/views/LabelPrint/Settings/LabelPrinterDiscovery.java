/*
 * Publishes one label printer to the Android print framework, with its paper sizes built from the
 * saved label settings. The constructor reads the stored settings into the shared static cache and
 * builds the PrinterInfo up front, so discovery only has to report it. When the saved width is
 * nonzero, the saved size becomes the default medium next to three fixed sizes; otherwise 100x300
 * mm is the default among four fixed sizes. Both branches offer zero margins, one 200x200
 * resolution and monochrome only. The other callbacks do nothing.
 */
package com.pelveZa.printer.views.LabelPrint.Settings;

import utils.FileUtils;
import model.LabelSettings;
import config.AppConfig;

import android.content.Context;

import android.print.PrintAttributes;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.PrinterDiscoverySession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class LabelPrinterDiscovery extends PrinterDiscoverySession {
    private PrinterInfo printerInfo;
    /**
     * Static, so every constructor call replaces the value seen by all code that reads it; the
     * most recently built session wins.
     */
    public static LabelSettings cachedSettings = new LabelSettings();


    /**
     * Reads the saved label settings; when nothing was saved, null is passed to LabelSettings as
     * is.
     */
    LabelPrinterDiscovery(Context context, PrinterInfo capturedPrinter) {
        String labelSettingsString = FileUtils.readSettings(context);
        cachedSettings = new LabelSettings (labelSettingsString);
        // Any nonzero width takes this branch, a negative one included; only 0 falls through to
        // the fixed defaults.
        if (cachedSettings.width != 0) {
            // 保存的标签尺寸（毫米）换算为千分之一英寸，作为默认纸张
            PrinterCapabilitiesInfo.Builder capabilitiesBuilder = new PrinterCapabilitiesInfo.Builder(capturedPrinter.getId());
            // The mm-to-mil factor is 39.37, truncated by the int cast: a saved 40x30 gives the id
            // "40x30mm" and 1574 x 1181. The true flag marks this size as the default.
            capabilitiesBuilder.addMediaSize(new PrintAttributes.MediaSize(cachedSettings.width + "x" + cachedSettings.height + "mm", cachedSettings.width + "mm*" + cachedSettings.height + "mm", (int) (cachedSettings.width * 39.37), (int) (cachedSettings.height * 39.37)), true)
                    .addMediaSize(new PrintAttributes.MediaSize("80x150mm", "80mm*" + "150mm", 3149, 5905), false)
                    .addMediaSize(new PrintAttributes.MediaSize("80x210mm", "80mm*" + "210mm", 3149, 8267), false)
                    .addMediaSize(new PrintAttributes.MediaSize("100x300mm", "100mm*" + "300mm", 3937, 11811), false).setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0)).addResolution(new PrintAttributes.Resolution("1234", "Default", 200, 200), true).setColorModes(PrintAttributes.COLOR_MODE_MONOCHROME, PrintAttributes.COLOR_MODE_MONOCHROME);

            PrinterCapabilitiesInfo capabilities = capabilitiesBuilder.build();
            this.printerInfo = new PrinterInfo.Builder(capturedPrinter).setCapabilities(capabilities).build();
        } else {
            // Without a saved size, the last entry, 100x300 mm, carries the default flag.
            PrinterCapabilitiesInfo capabilities = new PrinterCapabilitiesInfo.Builder(capturedPrinter.getId()).addMediaSize(new PrintAttributes.MediaSize("58x100mm", "58mm*" + "100mm", 2283, 3937), false).addMediaSize(new PrintAttributes.MediaSize("80x150mm", "80mm*" + "150mm", 3149, 5905), false).addMediaSize(new PrintAttributes.MediaSize("80x210mm", "80mm*" + "210mm", 3149, 8267), false).addMediaSize(new PrintAttributes.MediaSize("100x300mm", "100mm*" + "300mm", 3937, 11811), true).setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0)).addResolution(new PrintAttributes.Resolution("1234", "Default", 200, 200), true).setColorModes(PrintAttributes.COLOR_MODE_MONOCHROME, PrintAttributes.COLOR_MODE_MONOCHROME).build();
            this.printerInfo = new PrinterInfo.Builder(capturedPrinter).setCapabilities(capabilities).build();
        }
    }

    @Override
    public void onStartPrinterDiscovery(List<PrinterId> priorityList) {

        List<PrinterInfo> printers = new ArrayList<>();
        // The list always holds exactly the one PrinterInfo built in the constructor; priorityList
        // is not consulted.
        printers.add(printerInfo);

        addPrinters(printers);
    }

    @Override
    public void onValidatePrinters(List<PrinterId> list) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStartPrinterStateTracking(PrinterId id) {

    }

    @Override
    public void onStopPrinterDiscovery() {


    }

    @Override
    public void onStopPrinterStateTracking(PrinterId id) {

    }

}

// 提供打印机发现机制(printservice的内容)
