/*
 * Lets the user choose how to reach a printer (Bluetooth, USB or network), pick the target in a
 * mode-specific dialog, and connect or disconnect it. The checked radio index is stored in
 * selectedMode and decides what both the select button and the connect button do. Chosen targets
 * and the connection flag live in public static fields that other classes share. Bluetooth and USB
 * connections go through MyApplication.printerBinder with PrintCallback results. A network
 * connection starts PrinterService and gets its outcome back as a broadcast, which
 * ConnectResultReceiver passes to onConnectStatus. onCreateView binds the views, attaches
 * listeners and registers receivers, then restores the last connection from the settings file or
 * from SettingsFragment.labelSettings.
 */
package printer.portselect;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import application.MyApplication;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.ButtonBgUi;
import com.pelveZa.printer.views.CustomView.TopBar;
import com.pelveZa.printer.views.MainInterface.MainActivity;
import com.pelveZa.printer.views.PrinterSet.FirstWiFiSetActivity;
import com.pelveZa.printer.views.ThermalPrint.PrinterService;

import androidx.core.app.ActivityCompat;
import callback.PrintCallback;
import config.AppConfig;
import device.PrinterDeviceRepo;
import listener.ConnectStatusListener;
import androidx.core.content.ContextCompat;
import app.label.ui.SettingsFragment;
import ui.UiHelper;
import util.BitmapUtil;
import utils.FileUtils;
import utils.PackageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ConnectStatusListener so that ConnectResultReceiver can report network connection
 * results back to onConnectStatus.
 */
public class PortSelectFragment extends Fragment implements ConnectStatusListener {

    private final boolean reconnecting = false;
    /**
     * Bluetooth MAC of the chosen printer. It is static, so it outlives this fragment instance. It
     * is set from a picker row (the last 17 characters), from the settings file or from
     * labelSettings, and connectSelected reads it.
     */
    public static String printerMac = "";
    /**
     * USB device entry from PrinterDeviceRepo.getDevices. toggleConnection passes this to
     * connectUsb, not the display name.
     */
    public static String selectedDeviceName = "";
    /**
     * Display name that matches selectedDeviceName. It is shown again on the select button when
     * the USB radio is re-checked.
     */
    public static String selectedUsbName = "";
    /**
     * Target address for network mode. It is replaced by the NET dialog or restored settings, and
     * sent to PrinterService as the "ip" extra together with printerPort as "port". This class
     * only reads printerPort.
     */
    public static String printerIp = "192.168.3.222";
    public static int printerPort = 9100;
    /**
     * Shared connection flag. Bluetooth and USB success callbacks and onConnectStatus("success")
     * set it, and each connect handler reads it to choose between disconnecting and connecting.
     */
    public static boolean connected = false;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Rows are "name\naddress" strings, so every real row ends with the 17-character MAC that the
     * click handlers cut off the end.
     */
    private ArrayList bondedDevices;
    /**
     * Filled by BluetoothDiscoveryReceiver. It is not cleared between dialog openings, so entries
     * from earlier scans stay in it.
     */
    private ArrayList discoveredDevices;
    /**
     * Parallel to usbNames: the same index in both lists refers to the same device.
     */
    private List usbDevices;
    private List usbNames;
    private ListView bondedListView;
    private ListView discoveredListView;
    private ListView usbListView;
    /**
     * Static so callbacks can update it. The codes used per mode are 1 (0 after a connect) for
     * Bluetooth, 3 (2 after a connect) for USB, 5 (4 after a connect) for network, and 7 for the
     * fourth radio.
     */
    public static TopBar topBar;
    private RadioGroup connectionModeGroup;
    private RadioButton bluetoothRadio;

    private RadioButton usbRadio;
    private RadioButton netRadio;
    private ButtonBgUi selectButton;
    /**
     * Its text reflects the connection state. Connect and disconnect callbacks update it after the
     * click handler has returned.
     */
    public static ButtonBgUi connectButton;
    private ButtonBgUi wifiSetupButton;
    private ImageView logoImage;
    private BluetoothDiscoveryReceiver discoveryReceiver;
    private BroadcastReceiver connectReceiver;
    private View bleDialogView;
    private Button permissionButton;
    private LinearLayout permissionLayout;
    private ArrayAdapter bondedAdapter;
    private ArrayAdapter discoveredAdapter;
    TextView countText;
    private View usbDialogView;
    private ArrayAdapter usbAdapter;
    private View netDialogView;
    /**
     * Holds whichever picker dialog (BLE or NET) was built last. Its click handlers close it
     * through this field, so opening another picker replaces the reference.
     */
    AlertDialog dialog;
    private View wifiDialogView;
    /**
     * Index of the checked child in connectionModeGroup: 0 Bluetooth, 1 USB, 2 network, 3 fourth
     * radio. The select and connect switches act only on 0 to 2, so index 3 does nothing there.
     */
    private int selectedMode = 0;
    private Context appContext = getContext();
    /**
     * Loaded lazily from the "info" preferences by shouldShowWifiSetup and disableWifiSetupPrompt,
     * whichever runs first.
     */
    private static SharedPreferences prefs;
    public static PrinterState printerState = new PrinterState();
    public static final String THERMAL_SETTINGS_PATH = AppConfig.rootPath + "/samplevendor/thermalSettings";

    /**
     * Creates the Bluetooth lists and the discovery receiver before onCreateView. Each newly built
     * picker adapter then wraps these same list objects. The USB lists are assigned later by
     * showUsbDevices.
     */
    public PortSelectFragment() {
        bondedDevices = new ArrayList();
        discoveredDevices = new ArrayList();
        discoveryReceiver = new BluetoothDiscoveryReceiver();
    }

    /**
     * Network-mode toggle, and a no-op when printerIp is empty. When connected, it disconnects
     * through the binder. Otherwise it starts PrinterService with the address. The connected flag
     * is left for onConnectStatus to set once the service broadcasts its result.
     */
    private void connectPrinter() {
        if (!printerIp.equals("")) {
            if (connected) {
                MyApplication.printerBinder.disconnect(
                        new PrintCallback() {
                            @Override
                            public void onSuccess() {
                                connected = false;
                                // The callback can arrive after the fragment has left its
                                // activity, and getString would then throw. The null check skips
                                // all UI work in that case.
                                if (getActivity() != null) {
                                    connectButton.setText(getString(R.string.be_not_connected));
                                    Toast.makeText(getActivity().getApplicationContext(), R.string.disconnect_ok, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure() {
                                // A failed disconnect leaves connected as it was, so the next tap
                                // tries to disconnect again.
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity().getApplicationContext(), R.string.be_in_action, Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
            } else {
                if (printerIp.equals("")) {
                    Toast.makeText(getActivity(), "IP地址不能为空", Toast.LENGTH_SHORT).show();
                    System.out.println("进来了前台服务");
                } else {

                    Intent intent = new Intent(getActivity(), PrinterService.class);
                    intent.putExtra("ip", printerIp);
                    intent.putExtra("port", printerPort);
                    getActivity().startService(intent);
                    // The button shows "connected" as soon as the service is started, before any
                    // result. onConnectStatus later sets the final text.
                    connectButton.setText(getString(R.string.connected));
                }
            }
        }
    }

    /**
     * USB-mode toggle. It disconnects when connected, otherwise it calls connectUsb with
     * selectedDeviceName. A successful connect sets top bar status 2 and a failed one sets 3.
     */
    private void toggleConnection() {
        if (connected) {
            MyApplication.printerBinder.disconnect(
                    new PrintCallback() {
                        @Override
                        public void onSuccess() {
                            connected = false;
                            if (getActivity() != null) {
                                connectButton.setText(getString(R.string.be_not_connected));
                                Toast.makeText(getActivity().getApplicationContext(), R.string.disconnect_ok, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure() {
                            // A failed disconnect keeps the flag true, so the button still means
                            // "disconnect".
                            connected = true;
                            if (getActivity() != null) {
                                Toast.makeText(getActivity().getApplicationContext(), R.string.be_in_action, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            MyApplication.printerBinder.connectUsb(getActivity(), selectedDeviceName, new PrintCallback() {
                @Override
                public void onSuccess() {
                    connected = true;
                    if (getActivity() != null) {
                        connectButton.setText(getString(R.string.connected));
                        topBar.setRightButtonStatus(2);
                        Toast.makeText(getActivity().getApplicationContext(), R.string.wifi_connected, Toast.LENGTH_SHORT).show();
                    }
                    // Runs even when the fragment is detached, because it needs no activity.
                    checkPrinter();
                }

                @Override
                public void onFailure() {

                    connected = false;
                    if (getActivity() != null) {
                        topBar.setRightButtonStatus(3);
                        connectButton.setText(getString(R.string.connect));
                        Toast.makeText(getActivity().getApplicationContext(), R.string.wifi_disconnected, Toast.LENGTH_SHORT).show();
                    }


                }
            });
        }
    }

    /**
     * Rebuilds bondedDevices from the adapter's paired set each time it is called. An empty set
     * becomes a single placeholder row. It needs bluetoothAdapter and bondedAdapter, which exist
     * when showBluetoothDialog calls it last.
     */
    private void loadBondedDevices() {
        // Android 12+ 需要 BLUETOOTH_CONNECT 才能枚举已配对设备
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(getActivity(), "android.permission.BLUETOOTH_CONNECT")
                != PackageManager.PERMISSION_GRANTED) {
            // Without the permission, the list keeps whatever it held before.
            return;
        }

        Set pairedDevices = bluetoothAdapter.getBondedDevices();
        bondedDevices.clear();
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bondedAdapter.notifyDataSetChanged();
        }

        if (pairedDevices.size() > 0) {
            Iterator iterator = pairedDevices.iterator();

            while (iterator.hasNext()) {
                BluetoothDevice bluetoothDevice = (BluetoothDevice) iterator.next();
                // For example, "Printer" with "00:11:22:33:44:55" becomes a 25-character row whose
                // last 17 characters are the MAC.
                bondedDevices.add(bluetoothDevice.getName() + "\n" + bluetoothDevice.getAddress());
                bondedAdapter.notifyDataSetChanged();
            }
        } else {
            bondedDevices.add("No can be matched to use bluetooth");
            bondedAdapter.notifyDataSetChanged();
        }

    }

    /**
     * onCreateView calls this on every API level; below 26 the receiver is registered without flags.
     */
    private void registerConnectReceiver() {
        System.out.println("注册过滤器");
        // The lambda adapts this fragment to the listener, so the static receiver class holds no
        // direct reference to the fragment type.
        connectReceiver = new ConnectResultReceiver(
                status -> PortSelectFragment.this.onConnectStatus(status)
        );
        // Only broadcasts with this exact action reach onConnectStatus, through their "status"
        // extra.
        IntentFilter filter = new IntentFilter("com.example.printerservice.CONNECT_RESULT");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // RECEIVER_NOT_EXPORTED accepts broadcasts only from within this app.
            getActivity().registerReceiver(connectReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(connectReceiver, filter);
        }

    }

    /**
     * Requests both Bluetooth permissions together when either one is missing. The result is
     * delivered to the host activity under request code 1024, the same code the location request
     * uses.
     */
    private void requestBluetoothPermissions() {
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(getActivity(), "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"},
                    1024 // 请求的权限代码
            );
        }
    }

    /**
     * Builds a new USB picker each time it is called. Devices and names come from
     * PrinterDeviceRepo. If the name list is missing or its length differs, usbNames is pointed at
     * usbDevices, so both lists stay index-aligned. For example, 2 devices with 1 name shows the 2
     * device entries and a count of 2.
     */
    private void showUsbDevices() {
        usbDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_usbpicker, null);
        countText = usbDialogView.findViewById(R.id.dialog_tv_usb_countText);
        usbListView = usbDialogView.findViewById(R.id.dialog_lv_bonded);
        topBar.setRightButtonStatus(3);
        usbDevices = PrinterDeviceRepo.getDevices(getActivity());
        usbNames = PrinterDeviceRepo.getNames(getActivity());

        // A null device list becomes empty, so the dialog shows a count of 0 and no rows.
        if (usbDevices == null) {
            usbDevices = new ArrayList<String>();
        }
        AlertDialog usbDialog = null;
        // Without a name for each device the paths are listed and stand for the names.
        if (usbNames != null && usbNames.size() == usbDevices.size()) {
            countText.setText(getString(R.string.decvices_found_count) + usbNames.size());
            usbAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, usbNames);
            usbListView.setAdapter(usbAdapter);
             usbDialog = new AlertDialog.Builder(getActivity())
                    .setView(usbDialogView)
                    .create();
            usbDialog.show();
        } else {
            usbNames = usbDevices;
            countText.setText(getString(R.string.decvices_found_count) + usbDevices.size());
            usbAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, usbDevices);
            usbListView.setAdapter(usbAdapter);
         usbDialog = new AlertDialog.Builder(getActivity())
                    .setView(usbDialogView)
                    .create();
            usbDialog.show();
        }


        // The listener is attached after show(). It keeps this dialog instance so that a click can
        // dismiss it.
        setUsbItemClickListener(usbDialog);

    }

    /**
     * position indexes both usbDevices and usbNames. This works because showUsbDevices makes them
     * the same length, or the same list.
     */
    private void setUsbItemClickListener(AlertDialog usbDialog) {
        usbListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The device entry goes to connectUsb, and the name goes to the select button and
                // selectedUsbName.
                selectedDeviceName = (String) usbDevices.get(position);
                selectedUsbName = (String) usbNames.get(position);
                selectButton.setText((CharSequence) usbNames.get(position));
                usbDialog.dismiss();
                Log.i("set_lv_usb_listener", selectedDeviceName);
            }

        });
    }

    /**
     * Opens the BLE picker directly when Bluetooth is on. Otherwise it asks the system to turn
     * Bluetooth on with request code 1, and onActivityResult then handles only the paging-locked
     * reconnect.
     */
    private void enableBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        topBar.setRightButtonStatus(1);
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            startActivityForResult(enableBtIntent, 1);
        } else {
            showBluetoothDialog();
        }
    }

    /**
     * Binds handlers to the views of the BLE dialog that is currently open. It must run after
     * showBluetoothDialog has inflated them, because the fields are null before that.
     */
    private void setPickerListeners() {

        permissionButton.setOnClickListener(new View.OnClickListener() {// Request or grant permission
            public void onClick(View v) {
                // When location is denied and no rationale may be shown (first request, or the
                // user said "don't ask again"), the picker closes and an explanation dialog offers
                // the request. In every case the permission layout is then shown.
                if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_DENIED &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.ACCESS_FINE_LOCATION")) {
                    dialog.dismiss();
                    new android.app.AlertDialog.Builder(getActivity()).setTitle(getString(R.string.mRequestPermission))
                            .setMessage(getString(R.string.mPermissionMessageL))
                            .setPositiveButton(getString(R.string.mOpenPermission), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1024);
                                }
                            }).show();
                }
                permissionLayout.setVisibility(View.VISIBLE);
            }
        });
        bondedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    // On Android 12 and later, without scan permission, the click is ignored and
                    // the picker stays open.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            && ContextCompat.checkSelfPermission(getActivity(), "android.permission.BLUETOOTH_SCAN")
                            != PackageManager.PERMISSION_GRANTED
                    ) {
                        return;
                    }
                    // Stops the scan that showBluetoothDialog started once a device has been
                    // picked.
                    if (PortSelectFragment.this.bluetoothAdapter != null && PortSelectFragment.this.bluetoothAdapter.isDiscovering()) {
                        PortSelectFragment.this.bluetoothAdapter.cancelDiscovery();
                    }
                    String row = (String) PortSelectFragment.this.bondedDevices.get(position);
                    // The MAC is the last 17 characters. For a 25-character row such as
                    // "Printer\n00:11:22:33:44:55", substring(8) returns it.
                    PortSelectFragment.printerMac = row.substring(row.length() - 17);
                    row.substring(0, row.length() - 18);
                    dialog.cancel();
                    selectButton.setText(printerMac);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Same flow as a bonded row, but it reads from the discovered list and logs the chosen
        // MAC.
        discoveredListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            && ContextCompat.checkSelfPermission(getActivity(), "android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    if (PortSelectFragment.this.bluetoothAdapter != null && PortSelectFragment.this.bluetoothAdapter.isDiscovering()) {
                        PortSelectFragment.this.bluetoothAdapter.cancelDiscovery();
                    }
                    String row = (String) PortSelectFragment.this.discoveredDevices.get(position);
                    printerMac = row.substring(row.length() - 17);
                    row.substring(0, row.length() - 18);
                    dialog.cancel();
                    selectButton.setText(printerMac);
                    Log.i("TAG", "mac=" + printerMac);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Shows a prompt that opens the system battery-optimization settings list. The negative button
     * just closes the dialog.
     */
    private void requestIgnoreBatteryOptimization() {
        new AlertDialog.Builder(getActivity()).setTitle("忽略电池优化")
                .setMessage("为了确保应用的正常运行，请允许忽略电池优化。")
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The NET dialog is prefilled with the current printerIp. OK stores the text exactly as typed,
     * with no format check. An empty entry makes printerIp empty, and connectPrinter then does
     * nothing.
     */
    private void showNetSettings() {

        netDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_netpicker, null);
        Button okButton = netDialogView.findViewById(R.id.dialog_btn_net_ok);
        topBar.setRightButtonStatus(5);
        EditText ipEditText = netDialogView.findViewById(R.id.dialog_et_net_ip);
        ipEditText.setText(printerIp);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printerIp = ipEditText.getText().toString();
                selectButton.setText(printerIp);
                dialog.cancel();
            }
        });

        // Stored in the shared dialog field so the OK handler's dialog.cancel() closes this
        // dialog.
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle("NET Settings")
                .setView(netDialogView)
                .create();
        dialog.show();
    }

    /**
     * Bluetooth-mode toggle, posted with zero delay to run after the current message on the
     * calling thread's looper. The connect button stays unclickable until a callback makes it
     * clickable again, so taps in the meantime start no second request.
     */
    public void connectSelected() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                connectButton.setClickable(false);
                if (connected) {
                    MyApplication.printerBinder.disconnect(
                            new PrintCallback() {
                                @Override
                                public void onSuccess() {
                                    connected = false;
                                    connectButton.setClickable(true);
                                    if (getActivity() != null) {
                                        connectButton.setText(getString(R.string.be_not_connected));
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.disconnect_ok, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    connectButton.setClickable(true);
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.be_in_action, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                } else {
                    System.out.println("mac" + printerMac);
                    // Connects to printerMac as it stands, which is the empty string when nothing
                    // has been picked or restored.
                    MyApplication.printerBinder.connectBluetooth(getActivity(), printerMac, new PrintCallback() {
                        @Override
                        public void onSuccess() {
                            System.out.println("mac连接成功" + printerMac);
                            connected = true;
                            connectButton.setClickable(true);
                            if (getActivity() != null) {
                                topBar.setRightButtonStatus(0);
                                connectButton.setText(getString(R.string.connected));
                                Toast.makeText(getActivity().getApplicationContext(), R.string.wifi_connected, Toast.LENGTH_SHORT).show();
                            }
                            checkPrinter();
                            // In the paging-locked flow, a successful connect saves mode 0 and the
                            // MAC into the label settings file and then leaves the page.
                            if (MainActivity.isPagingLocked) {
                                SettingsFragment.labelSettings.connection.setMode(0);
                                SettingsFragment.labelSettings.connection.setAddress(printerMac);
                                try {
                                    FileUtils.saveSettings(appContext, SettingsFragment.labelSettings.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (getActivity() != null) getActivity().onBackPressed();
                            }
                        }

                        @Override
                        public void onFailure() {
                            // Calls the disconnect hook, which is empty in this class.
                            onDisconnect();
                            connectButton.setClickable(true);
                            connected = false;
                            if (getActivity() != null) {
                                connectButton.setText(getActivity().getApplicationContext().getString(R.string.connect));
                                topBar.setRightButtonStatus(1);
                                Toast.makeText(getActivity().getApplicationContext(), R.string.wifi_disconnected, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
            }
        }, 0);
    }

    /**
     * On Android 12 and later it returns without scan permission. Otherwise it starts discovery,
     * whose results BluetoothDiscoveryReceiver adds to discoveredDevices. It then builds fresh
     * views and adapters over the persistent lists, shows the dialog, binds the listeners and
     * loads the paired devices.
     */
    private void showBluetoothDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(getActivity(), "android.permission.BLUETOOTH_SCAN")
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Starts a scan only if none is running, so reopening the picker during a scan does not
        // restart it.
        if (!bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.startDiscovery();
        }
        bleDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_blepicker, null);
        bondedAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, bondedDevices);
        bondedListView = bleDialogView.findViewById(R.id.dialog_lv_bonded);
        permissionButton = bleDialogView.findViewById(R.id.dialog_btn_permission);
        permissionLayout = bleDialogView.findViewById(R.id.dialog_layout_permission);
        discoveredListView = bleDialogView.findViewById(R.id.dialog_lv_discovered);
        discoveredAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, discoveredDevices);

        bondedListView.setAdapter(bondedAdapter);
        discoveredListView.setAdapter(discoveredAdapter);

        dialog = new AlertDialog.Builder(getActivity())
                .setTitle("BLE")
                .setView(bleDialogView)
                .create();

        dialog.show();
        setPickerListeners();
        loadBondedDevices();
    }

    /**
     * Wires the radio group, select, WiFi-setup and connect buttons. The top-bar callbacks are
     * empty. The two switches here share selectedMode, which only the radio listener and the
     * restore code in onCreateView set.
     */
    private void initListeners() {
        topBar.setOnClickTopBar(new TopBar.OnTopBarClickListener() {
            @Override
            public void onRightClick() {

            }

            @Override
            public void onLeftClick() {

            }
        });
        UiHelper uiHelper = new UiHelper(getContext());


        connectionModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                // The index comes from the child's position, so the radio buttons must be the
                // group's direct children in mode order.
                selectedMode = group.indexOfChild(group.findViewById(checkId));
                switch (selectedMode) {
                    case 0:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {// 版本号 >=12
                            requestBluetoothPermissions();
                        }
                        topBar.setRightButtonStatus(1);
                        wifiSetupButton.setVisibility(View.GONE);
                        // Shows the target kept in the static fields, or "not selected" when it is
                        // empty.
                        if (printerMac != null && !printerMac.equals("")) {
                            selectButton.setText(printerMac);
                        } else {
                            selectButton.setText(R.string.not_selected);
                        }

                        break;
                    case 1:
                        topBar.setRightButtonStatus(3);
                        wifiSetupButton.setVisibility(View.GONE);
                        if (selectedUsbName != null && !selectedUsbName.equals("")) {
                            selectButton.setText(selectedUsbName);
                        } else {
                            selectButton.setText(R.string.not_selected);
                        }
                        break;
                    // Network mode shows the WiFi-setup button and, unless the KISPT preference is
                    // false, a prompt offering first-time WiFi setup.
                    case 2:
                        topBar.setRightButtonStatus(5);
                        wifiSetupButton.setVisibility(View.VISIBLE);

                        if (printerIp != null && !printerIp.equals("")) {
                            selectButton.setText(printerIp);
                        } else {
                            selectButton.setText(R.string.not_selected);
                        }


                        LayoutInflater inflater = LayoutInflater.from(PortSelectFragment.this.getActivity());
                        wifiDialogView = inflater.inflate(R.layout.dialog_wifinoprompt, null);
                        TextView okButton = wifiDialogView.findViewById(R.id.dialog_btn_first_wifi_setup);
                        TextView cancelButton = wifiDialogView.findViewById(R.id.dialog_btn_first_wifi_cancel);
                        CheckBox alwaysDecideCheckBox = wifiDialogView.findViewById(R.id.cb_dialog_wifinoprompt_always_decide);

                        AlertDialog wifiDialog = new AlertDialog.Builder(getActivity())
                                .setView(wifiDialogView)
                                .create();
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With the checkbox ticked, either button turns the prompt off for
                                // good through disableWifiSetupPrompt.
                                if (alwaysDecideCheckBox.isChecked()) {
                                    disableWifiSetupPrompt();
                                }
                                wifiDialog.dismiss();

                                startActivity(new Intent(getActivity(), FirstWiFiSetActivity.class));

                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (alwaysDecideCheckBox.isChecked()) {
                                    disableWifiSetupPrompt();
                                }
                                wifiDialog.dismiss();
                            }
                        });
                        if (shouldShowWifiSetup()) {
                            wifiDialog.show();
                        }
                        break;
                    // The fourth radio only changes the top bar, because the select and connect
                    // handlers have no case 3.
                    case 3:
                        topBar.setRightButtonStatus(7);
                        break;
                }
            }
        });


        // Opens the picker for the current mode. In Bluetooth mode the permission request runs
        // first, and enableBluetooth may instead ask to turn the adapter on.
        selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                switch (selectedMode) {
                    case 0:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {// 版本号 >=12
                            requestBluetoothPermissions();
                        }
                        enableBluetooth();
                        break;
                    case 1:
                        showUsbDevices();
                        break;
                    case 2:
                        showNetSettings();
                        break;
                }
            }
        });
        wifiSetupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), FirstWiFiSetActivity.class));
            }
        });


        // Routes the tap to the toggle for the current mode: Bluetooth to connectSelected, USB to
        // toggleConnection, network to connectPrinter.
        connectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                switch (selectedMode) {
                    case 0:
                        connectSelected();
                        break;
                    case 1:
                        toggleConnection();
                        break;
                    case 2:
                        connectPrinter();
                        break;
                }
            }
        });
    }

    /**
     * Returns true when KISPT has never been written, so the WiFi prompt shows until the user
     * turns it off.
     */
    public boolean shouldShowWifiSetup() {
        if (prefs == null) {
            prefs = getActivity().getSharedPreferences("info", Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("KISPT", true);
    }

    /**
     * Stores KISPT=false with a synchronous commit and returns whether the write succeeded. Both
     * callers ignore the result.
     */
    public boolean disableWifiSetupPrompt() {
        if (prefs == null) {
            prefs = getActivity().getSharedPreferences(
                    "info",
                    Context.MODE_PRIVATE
            );
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("KISPT", false);
        return edit.commit();
    }

    /**
     * Hook called when a Bluetooth connect fails. It does nothing here.
     */
    public void onDisconnect() {
    }

    /**
     * Receives the "status" extra from ConnectResultReceiver. Only "success" and "failure" are
     * acted on, and any other value, including null, is ignored. On success in the paging-locked
     * flow it saves mode 2 and the IP and goes back before updating the UI.
     */
    @Override
    public void onConnectStatus(String status) {
        if ("success".equals(status)) {
            connected = true;
            topBar.setRightButtonStatus(4);
            System.out.println("获取状态成功");
            if (MainActivity.isPagingLocked) {
                System.out.println("网口连接成功并设置网口信息");
                SettingsFragment.labelSettings.connection.setMode(2);
                SettingsFragment.labelSettings.connection.setAddress(printerIp);
                try {
                    FileUtils.saveSettings(getContext(), SettingsFragment.labelSettings.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getActivity().onBackPressed();

            }
            // appContext is assigned in onCreateView, so before that the flag and top bar still
            // change but text and toast are skipped.
            if (appContext == null) {
                return;
            }
            connectButton.setText(appContext.getString(R.string.connected));
            Toast.makeText(appContext.getApplicationContext(), R.string.wifi_connected, Toast.LENGTH_SHORT).show();


        } else if ("failure".equals(status)) {
            // 处理失败逻辑
            connected = false;
            topBar.setRightButtonStatus(5);
            if (appContext == null) {
                return;
            }
            connectButton.setText(appContext.getString(R.string.connect));
            Toast.makeText(appContext.getApplicationContext(), R.string.wifi_disconnected, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * With paging locked, any RESULT_OK retries the Bluetooth connect. The enable-Bluetooth
     * requests in this class use request code 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (MainActivity.isPagingLocked && resultCode == Activity.RESULT_OK) {
            //蓝牙打开了
            connectSelected();
        }
        Log.e("", "onActivityResult: " + requestCode + resultCode);
        // For request code 1001 on Android 6 and later, prompts for the battery-optimization
        // exemption if the app does not have it yet.
        if (requestCode == 1001 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getActivity().getSystemService(
                    Context.POWER_SERVICE
            );
            if (powerManager != null && !powerManager.
                    isIgnoringBatteryOptimizations(getActivity().getPackageName())) {
                requestIgnoreBatteryOptimization();
            }

        }
    }

    /**
     * The order matters. Receivers and views must exist before initListeners, and the listeners
     * must exist before the restore code checks radios, because setChecked fires the group
     * listener. In network mode that can also show the WiFi prompt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_portselect, container, false);
        // Saved for callbacks that run after the fragment may have left its activity.
        appContext = getContext();

        // 注册广播接收器BluetoothDevice.ACTION_FOUND广播，用于接收发现的设备
// 和BluetoothAdapter.ACTION_DISCOVERY_FINISHED广播，用于处理蓝牙设备搜索完成的事件
        IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        IntentFilter discoveryFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Both filters use one receiver instance, and the single unregisterReceiver call in
        // onDestroy removes both registrations.
        getActivity().registerReceiver(discoveryReceiver, foundFilter);
        getActivity().registerReceiver(discoveryReceiver, discoveryFilter);

        // This binds the views now, because initListeners and the restore code need them. The
        // framework calls onViewCreated again after onCreateView returns, so everything in it,
        // including setRightButtonStatus(1), runs twice.
        onViewCreated(view, savedInstanceState);
        initListeners();
        registerConnectReceiver();

        Log.e("title", "进来了PortSelectFra");
        // Outside the paging-locked flow, the last connection is restored from the label
        // settings file. In the paging-locked label flow, it comes from
        // SettingsFragment.labelSettings below.
        if (!MainActivity.isPagingLocked) {
            try {
                String str = FileUtils.readSettings(getContext());
                System.out.println(str + "获取成功string");
                if (str != null) {
                    JSONObject json = new JSONObject(str);
                    if (json.has("printerInfo")) {
                        // A missing "port" or "printerKey" throws JSONException, which the catch
                        // below handles by skipping the rest of the restore.
                        int printerInfoMode = json.getJSONObject("printerInfo").getInt("port");
                        String address = json.getJSONObject("printerInfo").getString("printerKey");
                        if (json.getJSONObject("printerInfo").has("mac"))
                            printerMac = json.getJSONObject("printerInfo").getString("mac");
                        if (json.getJSONObject("printerInfo").has("ip"))
                            printerIp = json.getJSONObject("printerInfo").getString("ip");
                        ((RadioButton) connectionModeGroup.getChildAt(printerInfoMode)).setChecked(true);
                        selectedMode = printerInfoMode;
                        switch (printerInfoMode) {
                            case 0:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    requestBluetoothPermissions();
                                }
                                if (address != null) {
                                    printerMac = address;
                                    selectButton.setText(address);
                                    // If already connected, the restored MAC is only displayed.
                                    // Otherwise Bluetooth is turned on first or the connect starts
                                    // at once.
                                    if (!connected) {
                                        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                        if (!bluetoothAdapter.isEnabled()) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                                ContextCompat.checkSelfPermission(getActivity(), "android.permission.BLUETOOTH_CONNECT");
                                            }
                                            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
                                        } else {
                                            connectSelected();
                                        }
                                    }
                                }
                                break;
                            case 2:
                                if (address != null) {
                                    printerIp = address;
                                    selectButton.setText(address);
                                    if (!PortSelectFragment.connected) {
                                        connectPrinter();
                                    }
                                }
                                break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        System.out.println("没有自动重连");
        // The paging-locked auto-reconnect takes mode and address from labelSettings instead of
        // the file. Bluetooth and network follow the same paths as the restore above.
        if (MainActivity.isPagingLocked && MainActivity.isAutoReconnect) {
            System.out.println("自动重连");
            selectedMode = SettingsFragment.labelSettings.connection.getMode();
            ((RadioButton) connectionModeGroup.getChildAt(SettingsFragment.labelSettings.connection.getMode())).setChecked(true);
            ((RadioButton) connectionModeGroup.getChildAt(selectedMode)).setChecked(true);
            System.out.println(SettingsFragment.labelSettings.connection.getMode() + "端口");
            switch (SettingsFragment.labelSettings.connection.getMode()) {
                case 0:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        requestBluetoothPermissions();
                    }
                    if (!PortSelectFragment.connected) {
                        if (SettingsFragment.labelSettings.connection.getAddress() != null) {
                            printerMac = SettingsFragment.labelSettings.connection.getAddress();
                            selectButton.setText(printerMac);
                            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            if (!bluetoothAdapter.isEnabled()) {
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enableBtIntent, 1);
                            } else {
                                connectSelected();
                            }
                        }
                    }
                    break;
                case 2:
                    if (!PortSelectFragment.connected) {
                        if (SettingsFragment.labelSettings.connection.getAddress() != null) {
                            printerIp = SettingsFragment.labelSettings.connection.getAddress();
                            selectButton.setText(printerIp);
                            connectPrinter();
                        }
                    }
                    break;
            }

        }
        return view;
    }

    /**
     * Unregisters the discovery receiver. It disconnects the printer unless
     * MainActivity.isLabelPrint keeps the connection for label printing, and the callback changes
     * only the flag, since the UI is going away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(discoveryReceiver);
        if (connected && !MainActivity.isLabelPrint) {
            MyApplication.printerBinder.disconnect(new PrintCallback() {
                @Override
                public void onSuccess() {
                    connected = false;
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * 退出页面的时候调用
     */

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (connectReceiver != null) {
            getActivity().unregisterReceiver(connectReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds every view field and resets the top bar to status 1. The logo is replaced unless the
     * package channel equals the one named in the comparison.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topBar = view.findViewById(R.id.fpc_gv_portselect_topbar);
        connectionModeGroup = view.findViewById(R.id.fpc_rg_portselect_radios);
        bluetoothRadio = view.findViewById(R.id.rb_fpc_portselect_ble);
        usbRadio = view.findViewById(R.id.rb_fpc_portselect_usb);
        netRadio = view.findViewById(R.id.rb_fpc_portselect_net);
        selectButton = view.findViewById(R.id.btn_fpc_portselect_src);
        connectButton = view.findViewById(R.id.btn_fpc_portselect_connect);
        wifiSetupButton = view.findViewById(R.id.btn_fpc_portselect_wifi);
        topBar.setRightButtonStatus(1);
        logoImage = view.findViewById(R.id.iv_logo);
        Log.e("onViewCreated: ", PackageUtils.getChannel(getContext()));
        if (!Objects.equals(PackageUtils.getChannel(getContext()), "SampleBrandLabel")) {
            logoImage.setImageBitmap(BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.logo_vix)));
        }


    }

    /**
     * Keeps discoveredDevices up to date during a scan. Found devices that are not bonded are
     * added in the same "name\naddress" form, and bonded devices are skipped because the bonded
     * list already shows them.
     */
    private class BluetoothDiscoveryReceiver extends BroadcastReceiver {
        private BluetoothDiscoveryReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("android.bluetooth.device.action.FOUND".equals(action)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        ContextCompat.checkSelfPermission(getActivity(),
                                "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // The contains check stops a device that is reported more than once in a scan from
                // appearing twice.
                if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED && !PortSelectFragment.this.discoveredDevices.contains(bluetoothDevice.getName() + "\n" + bluetoothDevice.getAddress())) {
                    PortSelectFragment.this.discoveredDevices.add(bluetoothDevice.getName() + "\n" + bluetoothDevice.getAddress());
                    // discoveredAdapter exists only after the BLE dialog has been built. A failed
                    // refresh is printed, and the row stays in the list for the next adapter.
                    try {
                        PortSelectFragment.this.discoveredAdapter.notifyDataSetChanged();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            } else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action) && PortSelectFragment.this.discoveredListView != null && PortSelectFragment.this.discoveredListView.getCount() == 0) {
                PortSelectFragment.this.discoveredDevices.add("No can be matched to use bluetooth");
                try {
                    PortSelectFragment.this.discoveredAdapter.notifyDataSetChanged();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

        }
    }

    /**
     * Static receiver that passes the "status" string extra to the listener it was given. With a
     * null listener it does nothing.
     */
    public static class ConnectResultReceiver extends BroadcastReceiver {
        private ConnectStatusListener listener;

        public ConnectResultReceiver(ConnectStatusListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            System.out.println("收到消息");
            if (listener != null) {
                listener.onConnectStatus(status);
            }
        }
    }

    /**
     * Called after a successful USB or Bluetooth connect. Here it only logs.
     */
    public void checkPrinter() {
        System.out.println("进来了checkPrinter");
    }
}
