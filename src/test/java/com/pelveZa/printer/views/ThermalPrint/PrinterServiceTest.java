/*
 * Tests the printer service. Starting it with an ip and port must put it in the foreground and
 * broadcast a connect result. A restart with a null intent must return START_STICKY, and the
 * application must keep exactly one bound service connection after low-memory calls.
 */
package com.pelveZa.printer.views.ThermalPrint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.pelveZa.printer.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrinterServiceTest {

    @Test
    public void runsInTheForegroundAndReportsTheConnectToTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        // try-with-resources closes the printer after the test whether or not the assertions pass.
        try (StandIns.Printer printer = new StandIns.Printer()) {
            Intent start = new Intent(app, PrinterService.class).putExtra("ip", "127.0.0.1").putExtra("port", printer.port());
            // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1.
            PrinterService service = Robolectric.buildService(PrinterService.class, start).create().startCommand(0, 1).get();
            Notification notification = shadowOf(service).getLastForegroundNotification();
            assertEquals("连接打印机", notification.extras.getString(Notification.EXTRA_TITLE));

            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // waitFor polls until at least one broadcast is recorded. The first one must be the
            // connect result, addressed to this app's package.
            StandIns.waitFor(() -> !sent.isEmpty());
            Intent result = sent.get(0);
            assertEquals("com.example.printerservice.CONNECT_RESULT", result.getAction());
            assertEquals("success", result.getStringExtra("status"));
            assertEquals(app.getPackageName(), result.getPackage());
        }
    }

    /**
     * Calls onStartCommand directly with a null intent, as the system does on a sticky restart; it
     * must not throw and must ask to stay sticky.
     */
    @Test
    public void aStickyRestartWithoutAnIntentKeepsRunning() {
        PrinterService service = Robolectric.buildService(PrinterService.class).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
    }

    /**
     * Two low-memory calls in a row must still leave exactly one connection, neither dropping the
     * binding nor binding twice.
     */
    @Test
    public void theAppStaysBoundToThePrinterServiceAfterLowMemory() {
        Application app = RuntimeEnvironment.getApplication();
        app.onLowMemory();
        app.onLowMemory();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }
}
