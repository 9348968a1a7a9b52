/*
 * Drives the port selection page hosted in MainActivity through network, Bluetooth and USB
 * connections and the Wi-Fi prompt. Connection state lives in static PortSelectFragment fields and
 * in the settings file read by FileUtils, so setUp clears it before each test. A connect click
 * makes the page start PrinterService; startPrinterService finds that intent and runs the service,
 * after which waitFor polls the static connected flag. Data sent through
 * MyApplication.printerBinder is checked where it arrives: at a local printer socket for network,
 * and at the Bluetooth socket's output sink.
 */
package printer.portselect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.pelveZa.printer.StandIns.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelveZa.printer.R;
import com.pelveZa.printer.StandIns;
import com.pelveZa.printer.views.CustomView.TopBar;
import com.pelveZa.printer.views.MainInterface.MainActivity;
import com.pelveZa.printer.views.PrinterSet.FirstWiFiSetActivity;
import com.pelveZa.printer.views.ThermalPrint.PrinterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.UUID;

import app.label.ui.SettingsFragment;
import application.MyApplication;
import callback.PrintCallback;
import model.LabelSettings;
import utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class PortSelectFragmentTest {
    /**
     * Application used as context and for shadow lookups of started services, permissions and
     * bindings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(Looper.getMainLooper()).idle();
        PortSelectFragment.connected = false;
        PortSelectFragment.printerMac = "";
        PortSelectFragment.printerIp = "";
        SettingsFragment.labelSettings = new LabelSettings();
    }

    /**
     * Connects by IP to a local printer socket, sends one command through the binder and waits
     * until the printer has received exactly those bytes. A second click on the connect button
     * disconnects and relabels it.
     */
    @Test
    public void connectsByTypedIpSendsAndDisconnects() throws Exception {
        try (StandIns.Printer printer = new StandIns.Printer()) {
            Activity page = open(new Intent());
            connectByIp(page, printer.port());
            waitFor(() -> PortSelectFragment.connected);
            assertEquals(page.getString(R.string.status_net_connected), topBar(page));
            MyApplication.printerBinder.sendCommands(new Quiet(), () -> Collections.singletonList("CLS\r\n".getBytes()));
            waitFor(() -> printer.text().equals("CLS\r\n"));

            page.findViewById(R.id.btn_fpc_portselect_connect).performClick();
            waitFor(() -> !PortSelectFragment.connected);
            assertEquals(page.getString(R.string.be_not_connected), text(page, R.id.btn_fpc_portselect_connect));
        }
    }

    @Test
    public void failedConnectIsReported() throws Exception {
        int port;
        // Opens and immediately closes a server socket to get a port that nothing listens on, so
        // the connect must fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        Activity page = open(new Intent());
        connectByIp(page, port);
        // Waits for the button to return to its connect label, then checks that the flag stayed
        // false and the top bar shows disconnected.
        waitFor(() -> text(page, R.id.btn_fpc_portselect_connect).equals(page.getString(R.string.connect)));
        assertFalse(PortSelectFragment.connected);
        assertEquals(page.getString(R.string.status_net_disconnected), topBar(page));
    }

    @Test
    public void savedConnectionIsRestoredOnReopening() throws Exception {
        try (StandIns.Printer printer = new StandIns.Printer()) {
            // With Labelprintactivity 2 the page finishes after a successful connect and saves
            // mode 2 with the typed address.
            Activity page = open(new Intent().putExtra("Labelprintactivity", 2));
            connectByIp(page, printer.port());
            waitFor(page::isFinishing);
            LabelSettings saved = new LabelSettings(FileUtils.readSettings(app));
            assertEquals(2, saved.connection.getMode());
            assertEquals("127.0.0.1", saved.connection.getAddress());

            // Clearing the statics ensures the reconnect after reopening can only come from the
            // settings file, and it happens only once the started service is run.
            PortSelectFragment.connected = false;
            PortSelectFragment.printerIp = "";
            Activity again = open(new Intent());
            startPrinterService();
            waitFor(() -> PortSelectFragment.connected);
            assertEquals("127.0.0.1", text(again, R.id.btn_fpc_portselect_src));
            assertEquals(again.getString(R.string.status_net_connected), topBar(again));
        }
    }

    @Test
    public void picksAndConnectsABluetoothPrinter() throws Exception {
        // Sets up an enabled adapter with one bonded device and one found by discovery. The picker
        // lists them in separate lists, each entry as name, newline and address.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(paired).setName("Paired");
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        BluetoothDevice found = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(found).setName("Found");

        Activity page = open(new Intent());
        page.findViewById(R.id.btn_fpc_portselect_src).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The found device arrives as an ACTION_FOUND broadcast; idling delivers it to the picker
        // before the lists are read.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();
        ListView bonded = picker.findViewById(R.id.dialog_lv_bonded);
        ListView discovered = picker.findViewById(R.id.dialog_lv_discovered);
        assertEquals("Paired\n00:11:22:33:44:55", bonded.getItemAtPosition(0));
        assertEquals("Found\n66:77:88:99:AA:BB", discovered.getItemAtPosition(0));
        discovered.performItemClick(null, 0, 0);
        assertFalse(picker.isShowing());
        assertEquals("66:77:88:99:AA:BB", text(page, R.id.btn_fpc_portselect_src));

        page.findViewById(R.id.btn_fpc_portselect_connect).performClick();
        waitFor(() -> PortSelectFragment.connected);
        assertEquals(page.getString(R.string.status_bt_connected), topBar(page));
        BluetoothSocket socket = found.createRfcommSocketToServiceRecord(UUID.randomUUID());
        MyApplication.printerBinder.sendCommands(new Quiet(), () -> Collections.singletonList(new byte[]{'P', '1'}));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // Polls the sink with available() until both bytes are there, then reads them and compares
        // them with what was sent.
        waitFor(() -> available(sink) == 2);
        byte[] sent = new byte[2];
        sink.read(sent);
        assertArrayEquals(new byte[]{'P', '1'}, sent);

        page.findViewById(R.id.btn_fpc_portselect_connect).performClick();
        waitFor(() -> !PortSelectFragment.connected);
        assertFalse(socket.isConnected());
    }

    @Test
    public void bluetoothConnectOfTheLabelFlowIsSavedWhenThePageWasLeftMeanwhile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PortSelectFragment.printerMac = "66:77:88:99:AA:BB";
        ActivityController<MainActivity> page = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("Labelprintactivity", 1)).setup();
        page.get().findViewById(R.id.btn_fpc_portselect_connect).performClick();
        page.pause().stop().destroy();

        waitFor(() -> PortSelectFragment.connected);
        LabelSettings saved = new LabelSettings(FileUtils.readSettings(app));
        assertEquals(0, saved.connection.getMode());
        assertEquals("66:77:88:99:AA:BB", saved.connection.getAddress());
    }

    @Test
    public void picksAndConnectsAUsbPrinter() throws Exception {
        // Builds a USB device with one printer-class interface holding a single bulk endpoint at
        // address 0x01 with 64-byte packets. It is registered with the USB manager as already
        // permitted, so after the USB radio is chosen the picker lists it by product name.
        UsbEndpoint bulkOut = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface intf = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        intf.setEndpoints(new Parcelable[]{bulkOut});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 50);
        config.setInterfaces(new Parcelable[]{intf});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Maker",
                "Label printer", "1.0", new UsbConfiguration[]{config}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);

        Activity page = open(new Intent());
        page.findViewById(R.id.rb_fpc_portselect_usb).performClick();
        page.findViewById(R.id.btn_fpc_portselect_src).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.dialog_lv_bonded);
        assertEquals("Label printer", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        assertFalse(picker.isShowing());
        assertEquals("Label printer", text(page, R.id.btn_fpc_portselect_src));

        page.findViewById(R.id.btn_fpc_portselect_connect).performClick();
        waitFor(() -> PortSelectFragment.connected);
        assertEquals(page.getString(R.string.status_usb_connected), topBar(page));
    }

    @Test
    public void wifiPromptOpensSetupAndCanBeTurnedOff() {
        Activity page = open(new Intent());
        page.findViewById(R.id.rb_fpc_portselect_net).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((CheckBox) prompt.findViewById(R.id.cb_dialog_wifinoprompt_always_decide)).setChecked(true);
        prompt.findViewById(R.id.dialog_btn_first_wifi_setup).performClick();
        Intent setup = shadowOf(page).getNextStartedActivity();
        assertEquals(FirstWiFiSetActivity.class.getName(), setup.getComponent().getClassName());

        page.findViewById(R.id.rb_fpc_portselect_ble).performClick();
        page.findViewById(R.id.rb_fpc_portselect_net).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Activity wifi = Robolectric.buildActivity(FirstWiFiSetActivity.class, setup).setup().get();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(wifi).getNextStartedActivity().getAction());
        assertTrue(wifi.isFinishing());
    }

    /**
     * Builds MainActivity around the given intent, so extras such as Labelprintactivity reach the
     * page.
     */
    private Activity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent.setClass(app, MainActivity.class)).setup().get();
    }

    /**
     * printerPort is set on the static field because the net dialog takes only the address. The
     * connect click is followed by running the service the page started.
     */
    private void connectByIp(Activity page, int port) {
        PortSelectFragment.printerPort = port;
        page.findViewById(R.id.rb_fpc_portselect_net).performClick();
        page.findViewById(R.id.btn_fpc_portselect_src).performClick();
        Dialog net = ShadowDialog.getLatestDialog();
        ((EditText) net.findViewById(R.id.dialog_et_net_ip)).setText("127.0.0.1");
        net.findViewById(R.id.dialog_btn_net_ok).performClick();
        page.findViewById(R.id.btn_fpc_portselect_connect).performClick();
        startPrinterService();
    }

    /**
     * Skips started-service intents until the one for PrinterService, then runs it through create
     * and onStartCommand. getNextStartedService returns null once none are left, so this throws
     * NullPointerException if the page never started the service.
     */
    private void startPrinterService() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(PrinterService.class.getName()));
        Robolectric.buildService(PrinterService.class, intent).create().startCommand(0, 1);
    }

    /**
     * The connection status is read from the text of the top bar's right button.
     */
    private static String topBar(Activity page) {
        return ((TopBar) page.findViewById(R.id.fpc_gv_portselect_topbar)).getRightButton().getText().toString();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Wraps available() for use inside waitFor lambdas, returning -1 on an exception so the
     * predicate stays false and polling continues.
     */
    private static int available(InputStream in) {
        try {
            return in.available();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Callback that ignores both outcomes; the tests check delivery where the data arrives
     * instead.
     */
    private static class Quiet implements PrintCallback {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure() {
        }
    }
}
